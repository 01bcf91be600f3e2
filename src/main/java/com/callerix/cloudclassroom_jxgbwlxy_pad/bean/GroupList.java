/*
 * Read-only group entry: a numeric id, a uuid and a display name, each with a getter only.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

/**
 * 班级的学习小组：id、uuid 和名称。
 */
public class GroupList {
	private int id;
	private String uuid;
	private String name;

	public int getId() {
		return id;
	}

	public String getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}
}
