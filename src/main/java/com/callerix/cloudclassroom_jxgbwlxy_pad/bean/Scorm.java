/*
 * Serializable chapter or SCO record. course_sco_id is the key that PopupListAdapter compares
 * against the playing item.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

import java.io.Serializable;

/**
 * 课件的章节/SCO（表 scorm）。type 1 为章，group_id 指向上级。
 */
public class Scorm implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int course_id;
	private int user_course_id;
	private String course_sco_id;
	private String sco_id;
	private String group_id;
	private String sco_name;
	private String sco_url;
	private int type;
	/** 下载管理里的勾选状态，不入库 */
	private transient boolean flag;

	public int getCourse_id() {
		return course_id;
	}

	public String getCourse_sco_id() {
		return course_sco_id;
	}

	/**
	 * Because flag is transient, Java serialization never writes it, so a deserialized Scorm reads
	 * false here.
	 */
	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public String getSco_id() {
		return sco_id;
	}

	public String getSco_name() {
		return sco_name;
	}

	public String getSco_url() {
		return sco_url;
	}

	public int getType() {
		return type;
	}
}
