/*
 * Keeps the study time for one courseware entry. The constructor bumps the learn count, loads the
 * stored session time and starts a one-second timer that reposts itself on a Handler. leave stops
 * the timer and saves the position, and resume restarts it. Activities call sync in onPause, leave
 * in onStop and resume in onRestart.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import android.os.Handler;

import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Scorm;
import com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.DateUtil;

/**
 * 一个课件条目的学习记录（表 scorm_sync），与 SingleVideoActivity 相同：开始时学习次数加一，
 * 学习中每秒 session_time 加一，离开时记下位置和最后学习时间。没有条目（scorm 为 null）时什么也不记。
 */
class StudyRecorder implements Runnable {
	private MyDbHelper dbHelper;
	private String scoId;
	private int user_course_id;
	private int session_time;
	/**
	 * The Handler is bound to the constructing thread's looper, so the timer runs on the thread
	 * that built the recorder.
	 */
	private Handler handler = new Handler();

	StudyRecorder(MyDbHelper dbHelper, Scorm scorm, int user_course_id) {
		this.dbHelper = dbHelper;
		this.user_course_id = user_course_id;
		if (scorm != null) {
			scoId = scorm.getCourse_sco_id();
			dbHelper.updateLearnTimes(scorm, user_course_id);
			// Counting continues from the stored total rather than from zero.
			session_time = dbHelper.getSession_time(user_course_id, scoId);
			resume();
		}
	}

	/** 上次离开时的位置，没有条目时为 0 */
	int lastPosition() {
		return scoId == null ? 0 : dbHelper.getScormTime(scoId, user_course_id);
	}

	/** 每秒一次；counting() 为真的那一秒计入学习时间 */
	public void run() {
		if (counting()) {
			session_time++;
			dbHelper.updateScoSessionTime(session_time, scoId, user_course_id);
		}
		// Reposts even when counting() is false, so only removeCallbacks ends the loop.
		handler.postDelayed(this, 1000);
	}

	/** 这一秒是否在学习，播放器按需要覆盖 */
	boolean counting() {
		return true;
	}

	/** 回到页面后接着计时 */
	void resume() {
		// Clears any pending post first, because two queued posts would count two seconds every
		// second.
		handler.removeCallbacks(this);
		if (scoId != null) {
			handler.postDelayed(this, 1000);
		}
	}

	/** 离开：停止计时，记下位置（秒或页）和最后学习时间 */
	void leave(int position) {
		handler.removeCallbacks(this);
		if (scoId != null) {
			dbHelper.updateScormJL(position, DateUtil.getCurrentTime(), scoId, user_course_id);
			dbHelper.updateSingleLearnTimes(scoId, user_course_id);
		}
	}

	/** 有网且有未上传的记录时，把学习记录同步到服务器 */
	static void sync(BaseActivity act) {
		if (act.netWorkUtil.isNetworkAvailable() && act.dbHelper.getScormSync().size() > 0) {
			act.netWorkUtil.syncStudyRecord(act.dbHelper, act.uuid, act.user_id);
		}
	}
}
