/*
 * Serializable course record holding catalog data, lecturer details, and study figures such as
 * period and credit. Most fields have getters only.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

import java.io.Serializable;

import com.callerix.cloudclassroom_jxgbwlxy_pad.HttpUrls;

/**
 * 课程（表 course）。id 为服务器的课程 id。
 */
public class Course implements Serializable {
	/**
	 * Kept at 1 so that serialized Course objects stay readable across compatible class changes.
	 */
	private static final long serialVersionUID = 1L;

	/** 课件的基地址：<course_url><course_no>/<sco 目录>/... */
	public static final String course_url = HttpUrls.HTTPCOURSE;

	private int id;
	private String course_no;
	private String course_name;
	private String category;
	private String course_introduction;
	private String logo1;
	private String logo2;
	private int course_type;
	private int courseware_type;
	private String lecturer;
	private String lecturer_avatar;
	private String lecturer_introduction;
	private int elective_count;
	private double comment_score;
	private int comment_count;
	private int period;
	private double credit;
	private int is_test;
	private String create_time;
	private int deleted;
	private int sn;
	private int definition;

	public String getCourse_no() {
		return course_no;
	}

	public int getCourseware_type() {
		return courseware_type;
	}

	/**
	 * The only setter on Course, so courseware_type is the one field callers can change directly.
	 */
	public void setCourseware_type(int courseware_type) {
		this.courseware_type = courseware_type;
	}

	public int getDefinition() {
		return definition;
	}

	public int getElective_count() {
		return elective_count;
	}

	public int getId() {
		return id;
	}

	public String getCourse_name() {
		return course_name;
	}

	public String getLogo2() {
		return logo2;
	}

	public String getLecturer() {
		return lecturer;
	}

	public String getCreate_time() {
		return create_time;
	}

	public int getSn() {
		return sn;
	}

	public String getCourse_introduction() {
		return course_introduction;
	}

	public int getPeriod() {
		return period;
	}

	public double getCredit() {
		return credit;
	}

	public int getIs_test() {
		return is_test;
	}
}
