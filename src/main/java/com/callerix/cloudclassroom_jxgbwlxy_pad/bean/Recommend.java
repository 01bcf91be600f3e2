/*
 * Response with a status, banner items, per-channel course lists and one RecommendTeacher block.
 * The course and teacher lists hold the types that RecommendAdapter and RecommendTeacherAdapter
 * display.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

import java.util.List;

/**
 * recommend.do 的应答：轮播、各频道的课程和推荐讲师。
 */
public class Recommend {
	private int status;
	private List<RecommendBig> recommend_big;
	private List<RecommendSmall> recommend_small;
	private RecommendTeacher recommend_teacher;

	public List<RecommendBig> getRecommend_big() {
		return recommend_big;
	}

	public List<RecommendSmall> getRecommend_small() {
		return recommend_small;
	}

	public RecommendTeacher getRecommend_teacher() {
		return recommend_teacher;
	}

	public int getStatus() {
		return status;
	}
}
