/*
 * Chat message with the sender's name, avatar, time and text. relation_id is the only field that
 * can be set.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

/**
 * 聊天消息（表 chat），id 为服务器 id，同 id 视为同一条。
 */
public class Chat {
	private int id;
	private String relation_id;
	private int user_id;
	private String avatar;
	private String create_time;
	private String realname;
	private String content;

	public String getRealname() {
		return realname;
	}

	public String getContent() {
		return content;
	}

	public void setRelation_id(String relation_id) {
		this.relation_id = relation_id;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getCreate_time() {
		return create_time;
	}

	public int getId() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		// equals and hashCode both use id alone, so two copies of one message collapse in a
		// HashSet even if their other fields differ.
		return o instanceof Chat && ((Chat) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
