/*
 * Login response holding status, message, a weak-password value, tips, a system uuid, a
 * class-teacher marker and the User. All fields are read-only. is_class_teacher is a String rather
 * than a boolean, and weakPwd is an int.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

/**
 * 登录应答（login.do），加密保存在本地。
 */
public class Login {
	private int status;
	private String message;
	private int weakPwd;
	private String tips;
	private String system_uuid;
	private String is_class_teacher;
	private User user;

	public String getIs_class_teacher() {
		return is_class_teacher;
	}

	public String getMessage() {
		return message;
	}

	public int getStatus() {
		return status;
	}

	public String getSystem_uuid() {
		return system_uuid;
	}

	public String getTips() {
		return tips;
	}

	public User getUser() {
		return user;
	}

	public int getWeakPwd() {
		return weakPwd;
	}
}
