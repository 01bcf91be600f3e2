/*
 * Read-only description of one subject or series: id, name, logo path, creation time, type, course
 * count and total length. It has getters only, so its values arrive from outside the class, such
 * as the list carried in SubjectBean.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

/**
 * 专题/系列；total_period 单位为分钟，type 2 为微课程。
 */
public class Subject {
	private int id;
	private String name;
	private String logo2;
	private String create_time;
	private int type;
	private int course_count;
	private int total_period;

	public int getCourse_count() {
		return course_count;
	}

	public String getCreate_time() {
		return create_time;
	}

	public int getId() {
		return id;
	}

	public String getLogo2() {
		return logo2;
	}

	public String getName() {
		return name;
	}

	public int getTotal_period() {
		return total_period;
	}

	public int getType() {
		return type;
	}
}
