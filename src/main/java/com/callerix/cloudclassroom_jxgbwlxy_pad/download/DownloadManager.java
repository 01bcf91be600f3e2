/*
 * Downloads a single resource file into the resource directory and marks its database record
 * before the request begins. Progress and the result go only to the callback the caller passes in.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.download;

import android.content.Context;

import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Resource;
import com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

/**
 * @ClassName: DownloadManager
 * 
 */
public class DownloadManager {
	private MyDbHelper dbHelper;
	
	DownloadManager(Context context) {
		dbHelper=MyDbHelper.getInstance(context);
	}

	/**
	 * Sets the record's download status to 1 before the request. The saved file name is the last
	 * URL segment, e.g. "/docs/a.pdf" gives "a.pdf". autoResume is true, so an existing partial
	 * file is continued.
	 */
	public void downloadResource(Resource resource,RequestCallBack<File> callback) {
		HttpUtils http = new HttpUtils();
		// 修改下载任务状态
		dbHelper.updateDownloadStatus(resource.getId(),
				1);
		String[] segments = resource.getUrl().split("/");
		String savePath = MyApplication.getResourceDir() + "/" + segments[segments.length - 1];
		String pathUrl = "http://www.academy.example/tm" + resource.getUrl();
		http.download(HttpRequest.HttpMethod.GET, pathUrl, savePath, null, true, callback);
	}


}
