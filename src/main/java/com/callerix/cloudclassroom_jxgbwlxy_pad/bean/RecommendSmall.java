/*
 * One channel block: its channel and category names plus the RecommendCourse list that a
 * RecommendAdapter grid shows.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

import java.util.List;

/**
 * 首页的一个频道（最新、热门、精品）。
 */
public class RecommendSmall {
	private String category_name;
	private String channel_name;
	private List<RecommendCourse> course;

	public String getCategory_name() {
		return category_name;
	}

	public String getChannel_name() {
		return channel_name;
	}

	public List<RecommendCourse> getCourse() {
		return course;
	}
}
