/*
 * Read-only lecturer record: a numeric id plus name, type and avatar strings, exposed through
 * getters only for lists such as TeacherMore's.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

/**
 * 讲师；teacher_type 为院内、大讲堂、院外之一。
 */
public class Teacher {
	private int id;
	private String teacher_name;
	private String teacher_type;
	private String avatar;

	public int getId() {
		return id;
	}

	public String getTeacher_name() {
		return teacher_name;
	}

	public String getTeacher_type() {
		return teacher_type;
	}

	public String getAvatar() {
		return avatar;
	}
}
