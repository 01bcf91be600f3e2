/*
 * One group of categories: a list of Category entries with no other fields.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

import java.util.List;

public class Category_group {
	private List<Category> category;

	public List<Category> getCategory() {
		return category;
	}
}
