/*
 * Read-only member profile: name, sex, folk, email, mobile and avatar, all strings with getters
 * and no setters.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

/**
 * 群组成员。
 */
public class GroupUser {
	private String realname;
	private String sex;
	private String folk;
	private String email;
	private String mobile;
	private String avatar;

	public String getAvatar() {
		return avatar;
	}

	public String getEmail() {
		return email;
	}

	public String getFolk() {
		return folk;
	}

	public String getMobile() {
		return mobile;
	}

	public String getRealname() {
		return realname;
	}

	public String getSex() {
		return sex;
	}
}
