/*
 * Immutable pair of a PDF chapter title and its file name, both fixed by the constructor.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

/**
 * PDF 课件的一个目录项。
 */
public class CourseNavchild {
	private String title;
	/** 这一讲的 PDF，在 data.xml 同一目录 */
	private String file;

	public CourseNavchild(String title, String file) {
		this.title = title;
		this.file = file;
	}

	public String getTitle() {
		return title;
	}

	public String getFile() {
		return file;
	}
}
