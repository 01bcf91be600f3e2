/*
 * Maps a DownloadStatus value onto the parts of a course-item download button: a spinning hint
 * icon, the state icon, a label, a round progress bar and a size text. Each setter works on its
 * own and takes the status from the caller. The progress and size setters also look up the item's
 * Download_Course row through MyDbHelper by course-item id. The two waiting states share one look,
 * and so do the two paused states.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.download;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.DownloadStatus;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Download_Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.FileUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.view.RoundProgressBar;

import java.io.File;

/**
 * 按下载状态（见 DownloadStatus）设置课件下载按钮的图标、文字、进度
 */
public class DownloadButtonStatus {

	private Context context;

	public DownloadButtonStatus(Context context) {
		this.context = context;
	}

	/** 下载数据文件（data.zip）时显示转动的图标 */
	public void setProgressBar(ImageView view, int status) {
		if (status == DownloadStatus.INIT) {
			view.setVisibility(View.VISIBLE);
			// The tip animation runs only in INIT; any other status clears it before hiding the
			// view, so the view does not keep spinning after the state changes.
			view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.tip));
		} else {
			view.clearAnimation();
			view.setVisibility(View.GONE);
		}
	}

	public void setImageView(ImageView view, int status) {
		switch (status) {
		case DownloadStatus.WAIT:
		case DownloadStatus.PAUSE_WAIT:
			view.setImageResource(android.R.drawable.ic_popup_sync);
			break;
		case DownloadStatus.INIT:
		case DownloadStatus.DOWNLOADING:
			view.setImageResource(android.R.drawable.ic_media_pause);
			break;
		case DownloadStatus.PAUSE:
		case DownloadStatus.WAIT_PAUSE:
			view.setImageResource(android.R.drawable.ic_media_play);
			break;
		case DownloadStatus.DOWNLOAD_COMPLETE:
			view.setImageResource(android.R.drawable.checkbox_on_background);
			break;
		// Any other status, including NO_DOWNLOAD, shows the plain download icon.
		default:
			view.setImageResource(android.R.drawable.stat_sys_download);
		}
	}

	public void setTextView(TextView view, int status) {
		switch (status) {
		case DownloadStatus.WAIT:
		case DownloadStatus.PAUSE_WAIT:
			view.setText("等待");
			break;
		case DownloadStatus.INIT:
			view.setText("准备中");
			break;
		case DownloadStatus.DOWNLOADING:
			view.setText("下载中");
			break;
		case DownloadStatus.PAUSE:
		case DownloadStatus.WAIT_PAUSE:
			view.setText("暂停");
			break;
		case DownloadStatus.DOWNLOAD_COMPLETE:
			view.setText("已下载");
			break;
		default:
			view.setText("下载");
		}
	}

	/** 未下载为 0，完成为 100，其余为记录中保存的进度 */
	public void setRoundProgressBar(String sco_id, RoundProgressBar bar, int status) {
		int progress = 0;
		if (status == DownloadStatus.DOWNLOAD_COMPLETE) {
			progress = 100;
		} else if (status != DownloadStatus.NO_DOWNLOAD) {
			// Partial states read the stored progress; a missing row leaves 0, and the fractional
			// value is truncated, so 42.9 shows as 42.
			Download_Course download = MyDbHelper.getInstance(context).get_Download_Course(sco_id);
			if (download != null) {
				progress = (int) download.getProgress();
			}
		}
		bar.setMax(100);
		bar.setProgress(progress);
	}

	/** 下载完成后显示文件大小 */
	public void setTextSize(TextView view, int status, String sco_id) {
		// Every status other than complete clears the text, so an old size does not linger.
		String text = "";
		if (status == DownloadStatus.DOWNLOAD_COMPLETE) {
			Download_Course download = MyDbHelper.getInstance(context).get_Download_Course(sco_id);
			if (download != null && download.getPath() != null) {
				// The size comes from the file on disk and is formatted by FileUtil; a missing
				// file has length 0.
				text = FileUtil.getFormatSize(new File(download.getPath()).length());
			}
		}
		view.setText(text);
	}
}
