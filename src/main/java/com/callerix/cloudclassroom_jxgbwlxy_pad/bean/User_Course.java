/*
 * Read-only course selection row with its own id and a separate user_course_id, the assignment id
 * and name, class, completion year, selection time and a fractional progress value.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

/**
 * 选课记录（表 user_course）。type 0 必修、1 选修；status 0 学习中、1 已完成。
 */
public class User_Course {
	private int id;
	private int course_id;
	/**
	 * Distinct from id; CourseDetailActivity reads this value as the selection number.
	 */
	private int user_course_id;
	private int assign_id;
	private String assign_name;
	private int class_id;
	private int type;
	private int status;
	private String complete_year;
	private String elective_time;
	private double progress;

	public int getAssign_id() {
		return assign_id;
	}

	public String getAssign_name() {
		return assign_name;
	}

	public int getCourse_id() {
		return course_id;
	}

	public double getProgress() {
		return progress;
	}

	public int getStatus() {
		return status;
	}

	public int getType() {
		return type;
	}

	public int getUser_course_id() {
		return user_course_id;
	}
}
