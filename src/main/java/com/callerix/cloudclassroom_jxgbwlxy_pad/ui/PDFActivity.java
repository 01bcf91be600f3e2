/*
 * Shows one PDF as a vertical list of rendered pages with a page counter. A local path is opened
 * at once, while an http URL is first downloaded into the user cache and then opened; offline with
 * a URL, nothing opens. The StudyRecorder made in onCreate restores the last page once the adapter
 * is set and saves the first visible page in onStop, so the position it stores is a zero-based
 * page index.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.adapter.PdfListViewAdapter;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Scorm;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.UIs;
import com.callerix.pdf.MuPDFCore;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * PDF 课件（类型 2）：PDFStr 是已下载的文件，或课件的网址（先下载到缓存再打开）。
 * 页面竖排，右下角显示页码；有条目（scrom）时记录学习，位置为页码。
 */
public class PDFActivity extends BaseActivity implements View.OnClickListener {

	private ListView mListView;
	private TextView tv_page;
	private LinearLayout ll_loading;
	private StudyRecorder recorder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("scoName"));
		findViewById(R.id.iv_back).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.lv_pdf);
		tv_page = (TextView) findViewById(R.id.tv_pdf_page);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		// The recorder is built before any file opens, so lastPosition is ready when the page list
		// is laid out. A missing "scrom" extra gives a recorder that records nothing and restores
		// page 0.
		recorder = new StudyRecorder(dbHelper, (Scorm) getIntent().getSerializableExtra("scrom"),
				getIntent().getIntExtra("user_course_id", -1));

		String path = getIntent().getStringExtra("PDFStr");
		if (!path.startsWith("http")) {
			openPdf(path);
		} else if (netWorkUtil.isNetworkAvailable()) {
			// The cache name comes from the URL's hashCode, so the same URL always maps to the
			// same file; a negative hash simply yields a name like "-42.pdf".
			final String target = MyApplication.getUserJsonDir() + "/" + path.hashCode() + ".pdf";
			netWorkUtil.getHttp().download(path, target, new RequestCallBack<File>() {
				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					openPdf(target);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// The target is still opened on failure, so a copy left by an earlier download
					// of the same URL is used.
					openPdf(target);
				}
			});
		} else {
			ll_loading.setVisibility(View.GONE);
			UIs.showToast_bottom(ctx, R.string.network_not_available);
		}
	}

	private void openPdf(String path) {
		final MuPDFCore core;
		try {
			core = new MuPDFCore(this, path);
		} catch (Exception e) {
			ll_loading.setVisibility(View.GONE);
			UIs.showToast_bottom(ctx, R.string.pdf_open_err);
			return;
		}
		// 页面按列表宽度渲染，所以等列表排好后再设适配器
		mListView.post(new Runnable() {
			public void run() {
				mListView.setAdapter(new PdfListViewAdapter(core, mListView, ctx, ll_loading));
				mListView.setSelection(recorder.lastPosition());
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Shows the one-based current page over the total; with page index 4 first on
				// screen out of 20 rows, this reads "5/20".
				tv_page.setText((firstVisibleItem + 1) + "/" + totalItemCount);
			}
		});
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Uploads pending records. The position that leave writes in onStop comes after this, so
		// it is uploaded on a later sync.
		StudyRecorder.sync(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The first visible row is the page index that lastPosition feeds back to setSelection
		// next time.
		recorder.leave(mListView.getFirstVisiblePosition());
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Restarts the per-second timer that leave stopped, now that the screen is back.
		recorder.resume();
	}
}
