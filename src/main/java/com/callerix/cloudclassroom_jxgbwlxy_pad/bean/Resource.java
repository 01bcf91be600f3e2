/*
 * Teaching resource with a String id, a name, a url and a time. relation_id can be set, and
 * category has no accessor.
 */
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
	private String name;

	public String getName() {
		return name;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setRelation_id(String relation_id) {
		this.relation_id = relation_id;
	}

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}
}
