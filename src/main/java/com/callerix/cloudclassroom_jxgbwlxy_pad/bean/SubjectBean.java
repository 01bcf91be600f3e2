/*
 * Pairs the reply's numeric status with the list of Subject entries it carries.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

import java.util.List;

/**
 * subject.do 的应答。
 */
public class SubjectBean {
	private int status;
	private List<Subject> subject;

	public int getStatus() {
		return status;
	}

	public List<Subject> getSubject() {
		return subject;
	}
}
