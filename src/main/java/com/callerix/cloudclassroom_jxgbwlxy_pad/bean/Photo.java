/*
 * Photo with a url, an owner user_id and a like count in zan_count. relation_id can be set, and
 * the int zan has no accessor.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

/**
 * 照片（表 photo），id 为服务器 id。
 */
public class Photo {
	private int id;
	private String relation_id;
	private int user_id;
	private String url;
	private int zan;
	private int zan_count;

	public void setRelation_id(String relation_id) {
		this.relation_id = relation_id;
	}

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public int getUser_id() {
		return user_id;
	}

	public int getZan_count() {
		return zan_count;
	}
}
