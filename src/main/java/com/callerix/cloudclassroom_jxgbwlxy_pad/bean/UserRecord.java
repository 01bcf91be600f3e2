/*
 * Learning-record reply holding a status and three period totals for required, elective and class
 * courses, kept as doubles so fractional values survive.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

/**
 * 学习档案（user_record.do），学时。
 */
public class UserRecord {
	private int status;
	private double required_period;
	private double elective_period;
	private double class_course_period;

	public double getClass_course_period() {
		return class_course_period;
	}

	public double getElective_period() {
		return elective_period;
	}

	public double getRequired_period() {
		return required_period;
	}

	public int getStatus() {
		return status;
	}
}
