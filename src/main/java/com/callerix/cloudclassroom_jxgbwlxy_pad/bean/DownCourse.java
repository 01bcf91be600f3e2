/*
 * Mutable row for the study-centre list. It combines course columns with assign_id, assign_name
 * and user_course_id. Nearly every field has a setter. Only id, course_no, course_name, logo2,
 * lecturer, period, assign_id, assign_name and user_course_id have getters.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

/**
 * 学习中心列表的一行：course 的列加上 user_course 的批次与选课 id（不是表）。
 */
public class DownCourse {
	/**
	 * Course id from the course columns; user_course_id further down is the separate enrollment
	 * id.
	 */
	private int id;
	private String course_no;
	private String course_name;
	private String category;
	private String course_introduction;
	private String logo1;
	private String logo2;
	private int course_type;
	private int courseware_type;
	private String lecturer;
	private String lecturer_avatar;
	private String lecturer_introduction;
	private int elective_count;
	/**
	 * The rating is a double, so fractional scores are kept.
	 */
	private double comment_score;
	private int comment_count;
	private int period;
	/**
	 * credit is a double while period is an int, so fractional credits survive but periods are
	 * whole numbers.
	 */
	private double credit;
	private int is_test;
	private String create_time;
	/**
	 * deleted is a plain int column with a setter only.
	 */
	private int deleted;
	private int sn;
	/**
	 * Settable through setFlag; this class has no getter for it.
	 */
	private boolean flag;
	private int definition;
	/**
	 * assign_id and assign_name come from user_course, not from course, so they describe the batch
	 * tied to the enrollment.
	 */
	private int assign_id;
	private String assign_name;
	private int user_course_id;

	public int getAssign_id() {
		return assign_id;
	}

	public void setAssign_id(int assign_id) {
		this.assign_id = assign_id;
	}

	public String getAssign_name() {
		return assign_name;
	}

	public void setAssign_name(String assign_name) {
		this.assign_name = assign_name;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public void setComment_score(double comment_score) {
		this.comment_score = comment_score;
	}

	public void setCourse_introduction(String course_introduction) {
		this.course_introduction = course_introduction;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public String getCourse_name() {
		return course_name;
	}

	public String getLogo2() {
		return logo2;
	}

	public String getLecturer() {
		return lecturer;
	}

	public String getCourse_no() {
		return course_no;
	}

	public void setCourse_no(String course_no) {
		this.course_no = course_no;
	}

	public void setCourse_type(int course_type) {
		this.course_type = course_type;
	}

	public void setCourseware_type(int courseware_type) {
		this.courseware_type = courseware_type;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setCredit(double credit) {
		this.credit = credit;
	}

	public void setDefinition(int definition) {
		this.definition = definition;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public void setElective_count(int elective_count) {
		this.elective_count = elective_count;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIs_test(int is_test) {
		this.is_test = is_test;
	}

	public void setLecturer(String lecturer) {
		this.lecturer = lecturer;
	}

	public void setLecturer_avatar(String lecturer_avatar) {
		this.lecturer_avatar = lecturer_avatar;
	}

	public void setLecturer_introduction(String lecturer_introduction) {
		this.lecturer_introduction = lecturer_introduction;
	}

	public void setLogo1(String logo1) {
		this.logo1 = logo1;
	}

	public void setLogo2(String logo2) {
		this.logo2 = logo2;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public void setSn(int sn) {
		this.sn = sn;
	}

	public int getUser_course_id() {
		return user_course_id;
	}

	public void setUser_course_id(int user_course_id) {
		this.user_course_id = user_course_id;
	}
}
