/*
 * Pairs the teacher.do reply status with its list of Teacher records, read through getters only.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

import java.util.List;

/**
 * teacher.do 的应答。
 */
public class TeacherMore {
	private int status;
	private List<Teacher> teacher;

	public int getStatus() {
		return status;
	}

	public List<Teacher> getTeacher() {
		return teacher;
	}
}
