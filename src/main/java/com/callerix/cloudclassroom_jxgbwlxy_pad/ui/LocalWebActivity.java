/*
 * Opens a titled page of the school site inside a WebView. findView picks the address by comparing
 * the intent's title with a set of string resources, adding class, course or item ids where the
 * page needs them, and show_web sets up the WebView before onStart loads the page. The WebView
 * client keeps links inside this screen and records the last finished address. Both the back arrow
 * and the back key read that address to choose between stepping back in the page history and
 * closing the screen, and JavaScript alerts and confirms appear as native dialogs.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;

public class LocalWebActivity extends BaseActivity implements
		View.OnClickListener{
	private WebView mWebView;
	/**
	 * urlString holds the address of the last page that finished loading; it stays null until the
	 * first onPageFinished.
	 */
	private String url, name, title, urlString;
	private LinearLayout ll_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_web);
		name = getIntent().getStringExtra("name");
		findView();
	}

	private void findView() {
		TextView tView = (TextView) findViewById(R.id.tv_bar_name);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tView.setText(name);

		mWebView = (WebView) findViewById(R.id.mWebView);
		ll_loading = (LinearLayout) findViewById(R.id.ll_wv_loading);

		// The first matching title decides the address; user_id is appended for the pages tied to
		// one person.
		if (name.equals(MyApplication.getAppContext().getResources()
				.getString(R.string.teaching_evaluation))) {
			String class_id = getIntent().getStringExtra("class_id");
			url = "http://www.jxgbwlxy.gov.cn/tm/device/evaluation.do?class_id="
					+ class_id + "&user_id=" + user_id;
		} else if (name.equals(MyApplication.getAppContext().getResources()
				.getString(R.string.fm_test))) {
			String class_id = getIntent().getStringExtra("class_id");
			url = "http://www.jxgbwlxy.gov.cn/tm/device/exam_user!classExam.do?class_id="
					+ class_id + "&user_id=" + user_id;
		} else if (name.equals(MyApplication.getAppContext().getResources()
				.getString(R.string.comment))) {
			url = getIntent().getStringExtra("url");
		} else if (name.equals(MyApplication.getAppContext().getResources()
				.getString(R.string.course_examination))) {
			// With no user_course_id extra the default -1 is sent, giving user_course_id=-1 in the
			// query.
			int userCourseID = getIntent().getIntExtra("user_course_id", -1);
			url = "http://www.jxgbwlxy.gov.cn/tm/device/course_exam!start.do?user_course_id="
					+ userCourseID + "&user_id=" + user_id;
		} else if (name.equals(MyApplication.getAppContext().getResources()
				.getString(R.string.item_zxdt))) {
			url = "http://www.jxgbwlxy.gov.cn/portal/info!mobileInfoList.action?info.category_id=teaching";
		} else if (name.equals(MyApplication.getAppContext().getResources()
				.getString(R.string.item_gszq))) {
			url = "http://www.jxgbwlxy.gov.cn/portal/info!mobileInfoList.action?info.category_id=cityzone";
		} else if (name.equals(MyApplication.getAppContext().getResources()
				.getString(R.string.item_tzgg))) {
			url = "http://www.jxgbwlxy.gov.cn/portal/info!mobileInfoList.action?info.category_id=notice";
		} else if (name.equals(MyApplication.getAppContext().getResources()
				.getString(R.string.item_zcwj))) {
			url = "http://www.jxgbwlxy.gov.cn/portal/info!mobileInfoList.action?info.category_id=policy";
		} else if (name.equals(MyApplication.getAppContext().getResources()
				.getString(R.string.item_xxph))) {
			url = "http://www.jxgbwlxy.gov.cn/portal/index!mobileOrder.action";
		} else if (name.equals(MyApplication.getAppContext().getResources()
				.getString(R.string.item_notice))) {
			// Without an id extra the detail page for info id 1 is requested.
			int id = getIntent().getIntExtra("id", 1);
			url = "http://www.jxgbwlxy.gov.cn/portal/info!mobileDetail.action?info.id="
					+ id;
		}

		show_web(mWebView);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The page is loaded on the first start only, so coming back to the screen keeps the state
		// inside the page (an exam's answers).
		if (mWebView.getUrl() == null)
			mWebView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Only a detail page steps back inside the WebView, e.g. from an item's detail back to
			// its list; on any other page, or with no history, the screen closes.
			if (mWebView.canGoBack() && urlString.contains("mobileDetail.action")) {
				mWebView.goBack();
			}else{
				finish();
			}
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	public void show_web(WebView my_web) {
		my_web.requestFocus();
		my_web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		my_web.getSettings().setJavaScriptEnabled(true);
		my_web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		my_web.setHorizontalScrollBarEnabled(false);
		
		my_web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Recorded after every finished load so the back handlers know whether the current
				// page is a detail page.
				urlString=url;
			}
		});

		my_web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The loading panel is hidden once the page reports full progress, and nothing in
				// this class shows it again.
				if (newProgress == 100) {
					ll_loading.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(view
						.getContext());
				builder.setTitle(
						LocalWebActivity.this.getResources().getString(
								R.string.app_name)).setMessage(message)
						.setPositiveButton("确定", null);
				builder.setCancelable(false);
				AlertDialog dialog = builder.create();
				dialog.show();
				// The result is confirmed at once, so the page's script carries on without waiting
				// for the dialog's button.
				result.confirm();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(view
						.getContext());
				// Every way out of the dialog answers the JsResult: the positive button confirms,
				// while the neutral button and a cancel both cancel, so the script's confirm call
				// gets true or false.
				builder.setTitle(
						LocalWebActivity.this.getResources().getString(
								R.string.app_name))
						.setMessage(message)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								})
						.setNeutralButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.cancel();
									}
								});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				builder.create().show();
				builder.setCancelable(false);
				// Returning true tells the WebView that this dialog handles the confirm, so no
				// default one is shown.
				return (true);
			}
		});
	}
	
	 @Override
	 public void onBackPressed() {
	        // Same rule as the back arrow: only a detail page with history goes back inside the
	        // WebView.
	        if (mWebView.canGoBack() && urlString.contains("mobileDetail.action")) {
	            mWebView.goBack();
	        } else {
	            finish();
	        }
	    }
}
