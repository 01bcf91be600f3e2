/*
 * Serves both as a schedule day and as one entry within that day. The two-argument constructor
 * builds a day that holds its entries as a nested TCourse list. Entries use the no-argument
 * constructor and carry the time, course name, teacher and address.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

import java.util.List;

/**
 * 教学日程的一天：日期（yyyy年MM月dd日）和当天的各项安排。
 */
public class TCourse {
	private String course_date;
	private List<TCourse> mCoursesList;
	/** 一项安排：时间段、课程、授课人、地点 */
	private String course_time;
	private String course_name;
	private String teacher;
	private String address;

	public TCourse() {
	}

	/** 一天：日期和当天的安排 */
	public TCourse(String course_date, List<TCourse> mCoursesList) {
		this.course_date = course_date;
		this.mCoursesList = mCoursesList;
	}

	public String getCourse_time() {
		return course_time;
	}

	public String getCourse_name() {
		return course_name;
	}

	public String getTeacher() {
		return teacher;
	}

	public String getAddress() {
		return address;
	}

	public String getCourse_date() {
		return course_date;
	}

	public List<TCourse> getmCoursesList() {
		return mCoursesList;
	}
}
