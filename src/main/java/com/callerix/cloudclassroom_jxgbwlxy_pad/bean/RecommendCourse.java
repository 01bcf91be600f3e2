/*
 * Course cell data: id, name and logo2, the cover path that RecommendAdapter appends to
 * HttpUrls.HTTP.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

public class RecommendCourse {
	private int course_id;
	private String course_name;
	private String logo2;

	public int getCourse_id() {
		return course_id;
	}

	public String getCourse_name() {
		return course_name;
	}

	public String getLogo2() {
		return logo2;
	}
}
