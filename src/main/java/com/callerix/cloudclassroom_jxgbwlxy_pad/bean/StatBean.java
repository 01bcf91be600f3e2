/*
 * Read-only holder for the course count and online user count, both kept as strings and exposed
 * through getters only.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

/**
 * stat.do：课程数与在线人数。
 */
public class StatBean {
	private String courseCount;
	private String onlineCount;

	public String getCourseCount() {
		return courseCount;
	}

	public String getOnlineCount() {
		return onlineCount;
	}
}
