/*
 * Groups a Course with its Scorm items, and the two parts are set separately. getmScorms returns
 * null until setmScorms has been called.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

import java.util.List;

/**
 * 下载管理的一组：课程和它已下载（或下载中）的课件。
 */
public class DownloadManager {
	private Course mCourse;
	private List<Scorm> mScorms;

	public void setmCourse(Course mCourse) {
		this.mCourse = mCourse;
	}

	public Course getmCourse() {
		return mCourse;
	}

	public List<Scorm> getmScorms() {
		return mScorms;
	}

	public void setmScorms(List<Scorm> mScorms) {
		this.mScorms = mScorms;
	}
}
