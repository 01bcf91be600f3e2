/*
 * Read-only pair of a category id and its display name, with no setters.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

/**
 * 分类；id 0 为微课程。
 */
public class Category {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
