/*
 * Three private int ids pairing one course with one class, with no methods.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

/**
 * 班级的课程（表 class_course）。
 */
public class Class_Course {
	private int id;
	private int course_id;
	private int class_id;
}
