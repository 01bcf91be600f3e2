/*
 * Read-only notice. is_read is an int flag rather than a boolean, and uuid has no getter.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

/**
 * 通知（表 notice），id 为服务器 id。
 */
public class Notice {
	private int id;
	private String uuid;
	private int is_read;
	private String content;
	private String create_time;

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public int getId() {
		return id;
	}

	public int getIs_read() {
		return is_read;
	}
}
