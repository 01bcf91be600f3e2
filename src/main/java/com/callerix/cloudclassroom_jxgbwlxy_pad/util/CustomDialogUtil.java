/*
 * Reacts to a connection for course downloads. Queued work resumes without asking when isMPNetwork
 * reports 1, and a dialog appears when it reports 2 and a download is in progress. Both buttons
 * set the application mark to 1 before acting. The negative button cancels each running
 * HttpHandler kept in DownloadCourseManager.downloadHandlers and writes PAUSE for the course in
 * the database.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.util;

import android.content.Context;
import android.content.DialogInterface;

import com.callerix.cloudclassroom_jxgbwlxy_pad.DownloadStatus;
import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Download_Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper;
import com.callerix.cloudclassroom_jxgbwlxy_pad.download.DownloadCourseManager;
import com.callerix.cloudclassroom_jxgbwlxy_pad.view.CustomDialog;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.List;

public class CustomDialogUtil {

	/**
	 * 网络连上后的下载提示：Wi-Fi 下接着下载排队的课件；移动网络下有未下完的课件时问是否继续（会产生流量），
	 * 继续则接着下载，取消则停下正在下载和排队的课件（状态 4）。
	 */
	public static void PopDownDialog(Context context, final MyDbHelper dbHelper, final DownloadCourseManager downloadManager) {
		// isMPNetwork gives 0 when nothing is connected, and in that case neither branch runs and
		// nothing happens.
		int net = NetWorkUtil.getInstance(context).isMPNetwork();
		if (net == 1) {
			if (dbHelper.isWaitDownload()) {
				downloadManager.onNewDownLoad();
			}
		} else if (net == 2 && dbHelper.isDownLoading()) {
			// The dialog appears only when a download is in progress. With queued-only work on
			// mobile data, nothing happens.
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.setTitle(R.string.Customdialog_title);
			builder.setMessage(R.string.Customdialog_download);
			builder.setPositiveButton(R.string.Customdialog_rightDownload, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					MyApplication.setMark(1);
					// The queue is checked again when the button is pressed, not when the dialog
					// opened.
					if (dbHelper.isWaitDownload()) {
						downloadManager.onNewDownLoad();
					}
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.Customdialog_left, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					MyApplication.setMark(1);
					// Every course from getINTODownloadCourse is set to PAUSE even when no handler
					// exists for its id. A course that has no running request is therefore stopped
					// as well.
					List<Download_Course> list = dbHelper.getINTODownloadCourse();
					for (int i = 0; i < list.size(); i++) {
						String course_sco_id = list.get(i).getCourse_sco_id();
						HttpHandler<File> httpHandler = DownloadCourseManager.downloadHandlers.get(course_sco_id);
						if (httpHandler != null) {
							httpHandler.cancel();
						}
						dbHelper.updateDownloadCourseStatus(course_sco_id, DownloadStatus.PAUSE);
					}
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
}
