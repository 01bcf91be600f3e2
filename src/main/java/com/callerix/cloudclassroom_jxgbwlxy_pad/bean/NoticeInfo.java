/*
 * Read-only announcement. The xUtils @Table annotation fixes its table name as notice_info.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 弹出的公告（表 notice_info），id 为服务器 id。
 */
@Table(name = "notice_info")
public class NoticeInfo {
	private int id;
	private int is_read;
	private String title;
	private String create_time;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getCreate_time() {
		return create_time;
	}
}
