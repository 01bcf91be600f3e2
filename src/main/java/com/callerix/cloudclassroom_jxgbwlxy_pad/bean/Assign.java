/*
 * Holds one batch row. Only the batch id and name are exposed to other code.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

/**
 * 批次（表 assign），每门课一行。
 */
public class Assign {
	private int id;
	private int assign_id;
	private String assign_name;
	private int course_id;

	public int getAssign_id() {
		return assign_id;
	}

	public String getAssign_name() {
		return assign_name;
	}
}
