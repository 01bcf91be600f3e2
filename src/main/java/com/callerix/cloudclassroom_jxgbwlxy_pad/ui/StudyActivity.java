/*
 * Shows lecture-split courseware, with a list of lectures and the selected lecture's PDF pages in
 * a pager. onCreate resolves the course directory and uses data.xml there if present; otherwise it
 * downloads data.zip, unzips it and then reads the file. showData builds the list and opens the
 * lecture last recorded, and showEntry swaps the pager to one lecture's PDF. index holds the
 * selected lecture and is what onStop saves through the StudyRecorder.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.adapter.OtherPdfAdapter;
import com.callerix.cloudclassroom_jxgbwlxy_pad.adapter.ViewPagerPdfAdapter;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.CourseNavchild;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Scorm;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.UIs;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.ZipUtil;
import com.callerix.pdf.MuPDFCore;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.List;

/**
 * 分讲课件（类型 3）：条目目录里的 data.xml（来自解压的 data.zip，没下载时先取来解压）列出各讲，
 * 每讲是同目录下的一个 PDF，页面在右边翻看。index 为当前一讲，也是记录的学习位置。
 */
public class StudyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Defaults to 0, so leaving before any lecture is shown saves position 0.
	 */
	public int index;
	private String dir;
	private List<CourseNavchild> list;
	private OtherPdfAdapter adapter;
	private ViewPager vp_pdf;
	private TextView tv_page;
	private StudyRecorder recorder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study);
		Course course = (Course) getIntent().getSerializableExtra("course");
		Scorm scorm = (Scorm) getIntent().getSerializableExtra("scrom");
		((TextView) findViewById(R.id.tv_title)).setText(scorm.getSco_name());
		findViewById(R.id.iv_back).setOnClickListener(this);
		vp_pdf = (ViewPager) findViewById(R.id.vp_pdf);
		tv_page = (TextView) findViewById(R.id.tv_pdf_page);
		// Keeps the counter in step while swiping; showEntry sets the counter for the first page
		// of a new adapter.
		vp_pdf.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int position) {
				tv_page.setText((position + 1) + "/" + vp_pdf.getAdapter().getCount());
			}
		});
		recorder = new StudyRecorder(dbHelper, scorm, getIntent().getIntExtra("user_course_id", -1));

		// Only the first path segment names the folder, so "unit1/index.html" gives "unit1"; a
		// sco_url with no slash is used whole.
		String scoDir = scorm.getSco_url().split("/")[0];
		dir = MyApplication.getCoursePathDir(course.getCourse_no(), scoDir);
		if (new File(dir, "data.xml").exists()) {
			showData();
		} else if (netWorkUtil.isNetworkAvailable()) {
			final String zip = MyApplication.getDataSavePath(course.getCourse_no(), scoDir);
			netWorkUtil.getHttp().download(Course.course_url + course.getCourse_no() + "/" + scoDir + "/data.zip", zip,
					new RequestCallBack<File>() {
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							try {
								// An unzip failure is routed to onFailure with a null error, so it
								// ends in the same hidden spinner and error toast as a failed
								// download.
								ZipUtil.unZip(zip);
								showData();
							} catch (Exception e) {
								onFailure(null, e.getMessage());
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							findViewById(R.id.ll_loading).setVisibility(View.GONE);
							UIs.showToast_bottom(ctx, R.string.getdata_err);
						}
					});
		} else {
			findViewById(R.id.ll_loading).setVisibility(View.GONE);
			UIs.showToast_bottom(ctx, R.string.network_not_available);
		}
	}

	private void showData() {
		findViewById(R.id.ll_loading).setVisibility(View.GONE);
		// The entries are parsed from the extracted folder, and each one names a PDF in that same
		// directory.
		list = parse.getCourseNavchilds(dir + "/data.xml");
		adapter = new OtherPdfAdapter(this, list);
		ListView lv = (ListView) findViewById(R.id.lv_navchild);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		if (list.size() > 0) {
			// Clamps the saved lecture to the list, so a saved 7 with 5 lectures opens index 4; an
			// empty list shows no lecture.
			showEntry(Math.min(recorder.lastPosition(), list.size() - 1));
		}
	}

	/** 显示一讲：列表里高亮，它的 PDF 页面放进翻页器 */
	private void showEntry(int position) {
		// index is set before the file opens, so the highlight moves even if the PDF then fails to
		// open.
		index = position;
		adapter.notifyDataSetChanged();
		try {
			MuPDFCore core = new MuPDFCore(this, dir + "/" + list.get(position).getFile());
			vp_pdf.setAdapter(new ViewPagerPdfAdapter(mInflater, core));
			// Set directly, because a freshly set pager adapter does not report its first page
			// through onPageSelected.
			tv_page.setText("1/" + core.countPages());
		} catch (Exception e) {
			// On failure the pager keeps the previous lecture's pages.
			UIs.showToast_bottom(ctx, R.string.pdf_open_err);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showEntry(position);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pending records go out here, before onStop writes the current lecture, so that position
		// is sent on a later sync.
		StudyRecorder.sync(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		recorder.leave(index);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		recorder.resume();
	}
}
