/*
 * Response wrapper holding a status code and the list of Course objects returned.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

import java.util.List;

/**
 * 课程列表应答 {status, course:[...]}。
 */
public class CourseBean {
	private int status;
	private List<Course> course;

	public List<Course> getCourse() {
		return course;
	}

	public int getStatus() {
		return status;
	}
}
