package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

import java.util.List;

/**
 * 教学日程的一天：日期（yyyy年MM月dd日）和当天的各项安排。
 */
public class TCourse {
	private String course_date;
	private List<TCourse> mCoursesList;

	public String getCourse_date() {
		return course_date;
	}

	public List<TCourse> getmCoursesList() {
		return mCoursesList;
	}
}
