/*
 * Links a course to a channel at position sn. There are only setters, so nothing in this class
 * reads the values back.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

/**
 * 频道里的课程（表 channel）。channel_id 1 最新、2、3；没有 create_time 列。
 */
public class Channel {
	private int id;
	private int channel_id;
	private int course_id;
	private int sn;

	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}

	public void setSn(int sn) {
		this.sn = sn;
	}

	public void setChannel_id(int channel_id) {
		this.channel_id = channel_id;
	}
}
