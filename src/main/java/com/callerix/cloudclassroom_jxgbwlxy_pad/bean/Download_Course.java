/*
 * Download record for one courseware item, keyed by course_sco_id, with a status, a float progress
 * and the local file path.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

/**
 * 课件下载记录（表 download_course），status 见 DownloadStatus。
 */
public class Download_Course {
	private int id;
	private String course_sco_id;
	private int status;
	/**
	 * progress has a getter but no setter.
	 */
	private float progress;
	private String create_time;
	/**
	 * path can be written and read back, unlike progress.
	 */
	private String path;

	public String getCourse_sco_id() {
		return course_sco_id;
	}

	public void setCourse_sco_id(String course_sco_id) {
		this.course_sco_id = course_sco_id;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public float getProgress() {
		return progress;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
