/*
 * Read-only class membership row: a numeric id and status, plus the class uuid and class name.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

/**
 * 我的班级（表 user_class）。
 */
public class User_Class {
	private int id;
	private String uuid;
	private String class_name;
	private int status;

	public String getClass_name() {
		return class_name;
	}

	public int getId() {
		return id;
	}

	public int getStatus() {
		return status;
	}

	public String getUuid() {
		return uuid;
	}
}
