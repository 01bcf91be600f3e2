package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

/**
 * 教学资源（表 resource），id 为服务器的字符串 id。
 */
public class Resource {
	private String id;
	private String relation_id;
	private String category;
	private String url;
	private String create_time;

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}
}
