package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

/**
 * PDF 课件的一个目录项。
 */
public class CourseNavchild {
	private String title;

	public String getTitle() {
		return title;
	}
}
