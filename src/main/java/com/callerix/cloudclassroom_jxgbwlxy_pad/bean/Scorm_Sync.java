/*
 * Carries one study record waiting to be synchronized. It is keyed by user-course, course and
 * course-item ids, and holds the time studied, a count, the lesson position and the last study
 * time. Callers fill it through the setters before the record is stored.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

/**
 * 待同步的学习记录（表 scorm_sync），时间单位为秒。
 */
public class Scorm_Sync {
	private int id;
	private int user_course_id;
	/**
	 * The course item is identified by a string id, unlike the int course and user-course ids
	 * beside it.
	 */
	private String course_sco_id;
	private int course_id;
	private int session_time;
	private int learn_times;
	private int lesson_location;
	private String last_learn_time;

	public int getCourse_id() {
		return course_id;
	}

	public int getUser_course_id() {
		return user_course_id;
	}

	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}

	public void setCourse_sco_id(String course_sco_id) {
		this.course_sco_id = course_sco_id;
	}

	public void setLast_learn_time(String last_learn_time) {
		this.last_learn_time = last_learn_time;
	}

	public int getLearn_times() {
		return learn_times;
	}

	public void setLearn_times(int learn_times) {
		this.learn_times = learn_times;
	}

	public int getLesson_location() {
		return lesson_location;
	}

	public void setLesson_location(int lesson_location) {
		this.lesson_location = lesson_location;
	}

	public int getSession_time() {
		return session_time;
	}

	public void setSession_time(int session_time) {
		this.session_time = session_time;
	}

	public void setUser_course_id(int user_course_id) {
		this.user_course_id = user_course_id;
	}
}
