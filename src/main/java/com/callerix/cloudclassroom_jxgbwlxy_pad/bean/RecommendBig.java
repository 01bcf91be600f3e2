/*
 * Banner item whose type decides which of param, category or url applies, and logo2 is the image
 * path. param is a String even when it carries a numeric id.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

/**
 * 轮播图：type 1 课程、2 分类、3 链接，param 为课程或专题 id。
 */
public class RecommendBig {
	private int type;
	private String param;
	private String category;
	private String category_name;
	private String logo2;
	private String url;

	public String getCategory() {
		return category;
	}

	public String getCategory_name() {
		return category_name;
	}

	public String getLogo2() {
		return logo2;
	}

	public String getParam() {
		return param;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}
}
