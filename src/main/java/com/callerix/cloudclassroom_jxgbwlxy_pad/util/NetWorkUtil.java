/*
 * Wraps connectivity checks and two POST requests sent through one xUtils HttpUtils per instance.
 * getInstance makes a new object on every call, so instances share no state. Only the application
 * context is kept, so a held instance never holds an activity. syncStudyRecord sends one
 * asynchronous request per course and returns at once, whereas deletePhoto blocks its caller until
 * the server answers or 30 seconds pass.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.callerix.cloudclassroom_jxgbwlxy_pad.HttpUrls;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Scorm_Sync;
import com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 网络状态与网络请求
 */
public class NetWorkUtil {

	private Context context;
	private HttpUtils http = new HttpUtils();

	private NetWorkUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	public static NetWorkUtil getInstance(Context context) {
		return new NetWorkUtil(context);
	}

	public HttpUtils getHttp() {
		return http;
	}

	public boolean isNetworkAvailable() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	/** 1：WIFI，2：移动网络，0：无网络 */
	public int isMPNetwork() {
		NetworkInfo info = activeNetwork();
		// A network that exists but is not connected counts the same as no network.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected type other than Wi-Fi, such as mobile or ethernet, reports 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	private NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/**
	 * 上传学习记录：每个用户课程一次请求（data 为该课程各 SCO 记录的 JSON 数组），
	 * 服务器返回 "1" 后把这些记录的学习次数和时长清零。
	 */
	public void syncStudyRecord(final MyDbHelper dbHelper, String uuid, String user_id) {
		// Requests go out without waiting, so replies may arrive in any order. Each callback keeps
		// its own course ids through the final locals above.
		for (Scorm_Sync course : dbHelper.getCourseID()) {
			final int course_id = course.getCourse_id();
			final int user_course_id = course.getUser_course_id();
			List<Scorm_Sync> list = dbHelper.getInfo(course_id, user_course_id);
			RequestParams params = new RequestParams();
			params.addBodyParameter("user_id", user_id);
			params.addBodyParameter("uuid", uuid);
			params.addBodyParameter("course_id", String.valueOf(course_id));
			params.addBodyParameter("user_course_id", String.valueOf(user_course_id));
			params.addBodyParameter("data", new Gson().toJson(list));
			http.send(HttpRequest.HttpMethod.POST, HttpUrls.STUDY_SYNC_URL, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Only the exact reply "1", after trimming, resets that course's
							// records. Any other reply, or a failure, leaves them in place.
							if ("1".equals(responseInfo.result.trim())) {
								dbHelper.setScoTime(course_id, user_course_id);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
						}
					});
		}
	}

	/** 删除相片，返回服务器的结果（"1" 成功，"0" 失败）；须在后台线程调用 */
	public String deletePhoto(String photo_id, String user_id, String uuid) throws Exception {
		RequestParams params = new RequestParams();
		params.addBodyParameter("photo_id", photo_id);
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("uuid", uuid);
		// The one-element array lets the anonymous callback hand its result back to this method.
		final String[] result = new String[1];
		// Both callbacks count the latch down, so await runs out its timeout only when no callback
		// fires at all.
		final CountDownLatch latch = new CountDownLatch(1);
		http.send(HttpRequest.HttpMethod.POST, HttpUrls.PHOTO_DELETE_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						result[0] = responseInfo.result.trim();
						latch.countDown();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						latch.countDown();
					}
				});
		// A timeout or a failure callback, which leaves result[0] null, ends in an exception.
		// Otherwise the trimmed server text is returned as is, so a "0" reply comes back as a
		// value, not an exception.
		if (!latch.await(30, TimeUnit.SECONDS) || result[0] == null) {
			throw new Exception("photo delete failed");
		}
		return result[0];
	}
}
