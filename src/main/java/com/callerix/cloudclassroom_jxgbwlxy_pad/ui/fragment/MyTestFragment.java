/*
 * Shows the user's exam page in a WebView, passing user_id as a query parameter, and hides the
 * loading view once the page reports full progress.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callerix.cloudclassroom_jxgbwlxy_pad.HttpUrls;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;

/**
 * 我的考试：在 WebView 中显示用户的考试列表页
 */
public class MyTestFragment extends BaseFragment {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_test, container, false);
		final View ll_loading = view.findViewById(R.id.ll_wv_loading);
		WebView mWebView = (WebView) view.findViewById(R.id.mWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same view and reported as handled, so navigation
				// never leaves the fragment.
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Progress 100 means the page has finished loading, and the overlay stays up until
				// then.
				if (newProgress == 100) {
					ll_loading.setVisibility(View.GONE);
				}
			}
		});
		mWebView.loadUrl(HttpUrls.TEST_URL + "?user_id=" + user_id);
		return view;
	}
}
