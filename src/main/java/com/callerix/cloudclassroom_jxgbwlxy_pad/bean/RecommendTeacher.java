/*
 * Teacher block: a heading category_name and a list of the Teacher type that
 * RecommendTeacherAdapter displays.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

import java.util.List;

public class RecommendTeacher {
	private String category_name;
	private List<Teacher> teacher;

	public String getCategory_name() {
		return category_name;
	}

	public List<Teacher> getTeacher() {
		return teacher;
	}
}
