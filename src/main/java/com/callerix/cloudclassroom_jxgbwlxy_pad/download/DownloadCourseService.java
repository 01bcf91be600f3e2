/*
 * Lazily creates and caches one course download manager and one resource download manager for the
 * whole process. Both getters are synchronized and pass the application context, so the managers
 * outlive any Activity that first asks for them.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.download;

import android.content.Context;

/**
 * 提供全局唯一的课件下载管理器和资料下载管理器
 */
public class DownloadCourseService {

	private static DownloadCourseManager downloadCourseManager;
	private static DownloadManager downloadManager;

	public static synchronized DownloadCourseManager getDownloadManager(Context context) {
		if (downloadCourseManager == null) {
			downloadCourseManager = new DownloadCourseManager(context.getApplicationContext());
		}
		return downloadCourseManager;
	}

	/** 教学资源的下载管理器 */
	public static synchronized DownloadManager getResourceManager(Context context) {
		if (downloadManager == null) {
			downloadManager = new DownloadManager(context.getApplicationContext());
		}
		return downloadManager;
	}
}
