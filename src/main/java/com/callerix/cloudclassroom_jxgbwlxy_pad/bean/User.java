/*
 * Logged-in user record with id, status, message, uuid, real name, avatar and client id. Every
 * field is read-only except the avatar, which has a setter so it can be replaced after the record
 * is loaded.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

/**
 * 登录的用户（Login.user）。
 */
public class User {
	private int id;
	private int status;
	private String message;
	private String uuid;
	private String realname;
	private String avatar;
	private String clientid;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getClientid() {
		return clientid;
	}

	public String getRealname() {
		return realname;
	}

	public int getStatus() {
		return status;
	}

	public String getUuid() {
		return uuid;
	}

	public int getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}
}
