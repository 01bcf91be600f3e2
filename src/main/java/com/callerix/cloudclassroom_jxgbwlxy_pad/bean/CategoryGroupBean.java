/*
 * Status code plus a list of category groups, where each group holds its own Category list.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

import java.util.List;

/**
 * category.do 的应答。
 */
public class CategoryGroupBean {
	private int status;
	private List<Category_group> category_group;

	public List<Category_group> getCategory_group() {
		return category_group;
	}

	public int getStatus() {
		return status;
	}
}
