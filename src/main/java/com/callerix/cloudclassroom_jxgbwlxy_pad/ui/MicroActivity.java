/*
 * Shows the micro-course subjects as a grid and opens a subject's course list on tap. onCreate
 * first tries to download the subject JSON into the user cache file at jsonPath. Whether that
 * download succeeds, fails or is skipped for lack of network, showSubjects then reads whatever
 * that file holds, so an earlier copy is shown when fresh data cannot be fetched. The adapter
 * starts empty and only showSubjects fills it.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_jxgbwlxy_pad.HttpUrls;
import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.adapter.SubjectListAdapter;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Subject;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.SubjectBean;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.FileUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;

/**
 * 微课：微课程专题的格子，点开专题的课程列表
 */
public class MicroActivity extends BaseActivity {
	/**
	 * Starts with an empty list so the grid can be bound before any data exists; showSubjects
	 * replaces its contents.
	 */
	private SubjectListAdapter adapter;
	// 与分类页"微课程"分类（id 0）共用缓存
	private String jsonPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_micro);
		((TextView) findViewById(R.id.tv_title)).setText("微课");
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		GridView gridView = (GridView) findViewById(R.id.gview);
		adapter = new SubjectListAdapter(ctx, new ArrayList<Subject>());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Subject item = (Subject) adapter.getItem(position);
				Intent intent = new Intent(ctx, CourseListActivity.class);
				// The course list is opened with type 8 plus the tapped subject's id and name.
				intent.putExtra("type", 8);
				intent.putExtra("subject_id", item.getId());
				intent.putExtra("name", item.getName());
				startActivity(intent);
			}
		});
		// This one path is both the download target and the file showSubjects reads, so the two
		// must stay the same.
		jsonPath = MyApplication.getUserJsonDir() + "/0_subject.json";
		if (netWorkUtil.isNetworkAvailable()) {
			dialog_loading.show();
			RequestParams params = new RequestParams();
			// user_id comes from this screen's own intent extra.
			params.addBodyParameter("user_id", getIntent().getStringExtra("user_id"));
			netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST,
					HttpUrls.MICRO_URL, jsonPath, params, false,
					new RequestCallBack<File>() {
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							dialog_loading.dismiss();
							showSubjects();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							dialog_loading.dismiss();
							// A failed download still falls back to the file left by an earlier
							// successful one.
							showSubjects();
						}
					});
		} else {
			showSubjects();
			UIs.showToast_bottom(ctx, R.string.network_not_available);
		}
	}

	/**
	 * The grid is refreshed only when the file text parses as JSON and its status is 1. A missing
	 * file, invalid JSON or any other status all end in the same error toast and leave the grid as
	 * it was.
	 */
	private void showSubjects() {
		String json = FileUtil.ReadTxtFile(jsonPath);
		if (FileUtil.isJson(json)) {
			SubjectBean bean = new Gson().fromJson(json, SubjectBean.class);
			if (bean.getStatus() == 1) {
				adapter.refresh(bean.getSubject());
				return;
			}
		}
		UIs.showToast(ctx, R.string.getdata_err, Toast.LENGTH_SHORT);
	}
}
