/*
 * Opens web courseware in a WebView with JavaScript on. It loads the server copy when online and
 * falls back to a local file under the course directory when offline. The loading overlay hides
 * once the page reports full progress. A StudyRecorder counts time while the screen is visible,
 * and the position it saves is always 0.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Scorm;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.UIs;

import java.io.File;

/**
 * 网页课件（类型 5）：在 WebView 里打开 course_url + course_no + "/" + sco_url；
 * 没网时打开课程目录里同一路径的本地文件（有的话）。打开期间记录学习。
 */
public class WebVideoActivity extends BaseActivity implements View.OnClickListener {

	private WebView mWebView;
	private StudyRecorder recorder;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_video);
		Course course = (Course) getIntent().getSerializableExtra("course");
		Scorm scorm = (Scorm) getIntent().getSerializableExtra("scrom");
		((TextView) findViewById(R.id.tv_title)).setText(scorm.getSco_name());
		findViewById(R.id.iv_back).setOnClickListener(this);
		recorder = new StudyRecorder(dbHelper, scorm, getIntent().getIntExtra("user_course_id", -1));

		mWebView = (WebView) findViewById(R.id.wv_course);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this view instead of handing it to an
		// external browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					findViewById(R.id.ll_loading).setVisibility(View.GONE);
				}
			}
		});
		// The local file uses the same relative path as the online URL, under the course
		// directory.
		File local = new File(MyApplication.getCourseDir(course.getCourse_no()), scorm.getSco_url());
		if (netWorkUtil.isNetworkAvailable()) {
			// Network takes priority, and the local file is used only when offline.
			mWebView.loadUrl(Course.course_url + course.getCourse_no() + "/" + scorm.getSco_url());
		} else if (local.exists()) {
			mWebView.loadUrl("file://" + local.getAbsolutePath());
		} else {
			// Offline with no local copy, nothing loads and the user gets the network toast.
			findViewById(R.id.ll_loading).setVisibility(View.GONE);
			UIs.showToast_bottom(ctx, R.string.network_not_available);
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StudyRecorder.sync(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the timer and saves 0 as the position.
		recorder.leave(0);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		recorder.resume();
	}
}
