/*
 * Holds the server addresses the app calls. Most endpoints are built by appending a path under
 * /device/ to the HTTP base, so changing that base moves them all together. HTTP_GW, the portal
 * constants, MOBILEORDERURL and the two install pages are written out in full and must be edited
 * separately. All values are compile-time constants, so code that uses them gets the text copied
 * in when compiled and must be rebuilt after any change.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad;

public class HttpUrls {


	/**
	 * Base for every derived endpoint below. It ends without a slash and each suffix starts with
	 * one, so each concatenation yields exactly one separator.
	 */
	public static final String HTTP = "http://www.academy.example/tm";
	/**
	 * Same host as HTTP but without the /tm path; no constant in this class is derived from it.
	 */
	public static final String HTTP_GW  = "http://www.academy.example";
	/**
	 * Ends with a slash, so a caller appends the next path segment directly, with no separator of
	 * its own.
	 */
	public static final String HTTPCOURSE = "http://www.academy.example/tm/course/";
	public static final String URL_PDF = "http://www.academy.example/tm/device/pdf.do?name=";  //+PDF课件地址
	/**
	 * Ends with an open query parameter that the caller completes with a category id. The result
	 * is a portal page rather than a /device/ endpoint.
	 */
	public static final String URL_SYWEB = "http://www.academy.example/portal/info!mobileInfoList.action?info.category_id=";   //+网站板块
	/**
	 * Also ends with an open query parameter; the caller appends the info id.
	 */
	public static final String MOBILEDETAIL_INFO_URL ="http://www.academy.example/portal/info!mobileDetail.action?info.id=";
	/**
	 * These two pages sit on a different host from every other constant here.
	 */
	public static final String URL_BZZX = "http://www.training.example/ipad_install/jiangxi/index.html";
	public static final String URL_GYWM = "http://www.training.example/ipad_install/jiangxi/aboutus.html";
	/**
	 * Each of these joins HTTP to a suffix. For example, Post_URL is the /tm base followed by
	 * /device/discuss!post.do, and the text after the exclamation mark stays in the path as
	 * written.
	 */
	public static final String Post_URL = HTTP + "/device/discuss!post.do";
	public static final String Reply_URL = HTTP + "/device/discuss!reply.do";
	public static final String Thread_URL = HTTP + "/device/discuss!thread.do";
	public static final String GET_EXCEPTION_URL = HTTP + "/device/exception!list.do";
	public static final String CATCH_EXCEPTION_URL = HTTP + "/device/exception!push.do";
	public static final String LOGIN_URL = HTTP + "/device/login.do";
	public static final String ALL_USER_COURSE_URL = HTTP + "/device/user_course!all.do";
	public static final String COMMENT_LIST_URL = HTTP + "/device/comment!list.do";
	public static final String COMMENT_SEND_URL = HTTP + "/device/comment!send.do";
	public static final String COURSE_EXAM_URL = HTTP + "/device/course_exam!start.do";
	public static final String VERSION_CHECK_URL = HTTP + "/device/version_check.do";
	public static final String USER_COURSE_URL = HTTP + "/device/user_course.do";
	public static final String COURSE_TYPE_URL = HTTP + "/device/course!type.do";
	public static final String COURSE_URL = HTTP + "/device/course.do";
	public static final String RESOURCE_URL = HTTP + "/device/resource.do";
	public static final String USER_STATUS_URL = HTTP + "/device/user_status.do";
	public static final String USER_RECORD_URL = HTTP + "/device/user_record.do";
	public static final String RECOMMEND_URL = HTTP + "/device/recommend.do";
	public static final String CHAT_URL = HTTP + "/device/chat.do";
	public static final String CATEGORY_URL = HTTP + "/device/category.do";
	public static final String SEARCH_URL = HTTP + "/device/search.do";
	public static final String PHOTO_URL = HTTP + "/device/photo.do";
	public static final String NOTICE_URL = HTTP + "/device/notice.do";
	public static final String COURSE_NOTE_URL = HTTP + "/device/course_note.do";
	public static final String CHAT_SUBMIT_URL = HTTP + "/device/chat!submit.do";
	public static final String PHOTO_UPLOAD_URL = HTTP + "/device/photo!upload.do";
	public static final String ZAN_URL = HTTP + "/device/photo!zan.do";
	public static final String COURSE_NOTE_SAVE_URL = HTTP + "/device/course_note!save.do";
	public static final String PHOTO_DELETE_URL = HTTP + "/device/photo!delete.do";
	public static final String PHOTO_ZANCOUNT_URL = HTTP + "/device/photo!zancount.do";
	public static final String GET_CODE_URL = HTTP + "/device/change_password!getSms.do";
	public static final String CHANGE_PASSWORD_URL = HTTP + "/device/change_password!updatePwd.do";
	public static final String TEACHING_COURSE_URL = HTTP + "/device/clazz!schedule.do";
	public static final String INFO_URL = HTTP + "/device/info!pop.do";

	public static final String COURSE_ASSIGN_URL = HTTP + "/device/course!assign.do";
	public static final String NOTICE_REGISTER_URL = HTTP + "/device/notice!register.do";
	public static final String COURSE_YEAR_URL = HTTP + "/device/course!year.do";
	public static final String DATETIME_URL = HTTP + "/device/datetime.do";
	public static final String SEND_NOTICE_URL = HTTP + "/device/notice!send.do";
	public static final String COURSE_ELECTIVE_URL = HTTP + "/device/course!elective.do";
	public static final String COURSE_UNELECTIVE_URL = HTTP + "/device/course!unelective.do";
	public static final String CLASS_USER_URL = HTTP + "/device/clazz!user.do";
	/**
	 * Named CLASS rather than with a URL suffix, but built the same way from HTTP.
	 */
	public static final String CLASS = HTTP + "/device/clazz.do";
	public static final String RESET_PASSWORD_URL = HTTP + "/device/reset_password.do";
	public static final String TEACHER_URL = HTTP + "/device/teacher!course.do";
	public static final String TEACHER_MORE_URL = HTTP + "/device/teacher.do";
	public static final String STAT_URL = HTTP + "/device/stat.do";
	public static final String STUDY_SYNC_URL = HTTP + "/device/study_sync.do";
	public static final String GROUP_URL = HTTP + "/device/group!list.do";
	public static final String GROUP_USER_URL = HTTP + "/device/group!user.do";
	public static final String EXAM_URL = HTTP + "/device/exam_user!classExam.do";
	public static final String JOIN_URL = HTTP + "/device/group!join.do";
	public static final String QUIT_URL = HTTP + "/device/group!quit.do";
	public static final String UPLOAD_AVATAR_URL = HTTP + "/device/upload_avatar.do";
	public static final String EVALUATION_URL = HTTP + "/device/evaluation.do";
	public static final String TEST_URL = HTTP + "/device/exam_user!getExamList.do";
	public static final String USER_CLASS = HTTP + "/device/user_class.do";
	public static final String STUDY_CLASS_APPLY = HTTP + "/device/clazz!sign.do";
	public static final String DISCUSSION_LIST_URL = HTTP + "/device/discuss!list.do";
	public static final String CHANNEL_URL = HTTP + "/device/channel.do";
	public static final String COURSE_LIST_URL = HTTP + "/device/course!list.do";
	public static final String CLAZZ_COURSE_URL = HTTP + "/device/clazz!course.do";
	public static final String COURSE_CHANNEL_URL = HTTP + "/device/channel!course.do";
	/**
	 * These lowercase names are ordinary constants like the rest, and references must use the
	 * exact case.
	 */
	public static final String channel_hot_url = HTTP + "/device/channel!hot.do";
	public static final String channel_newCourse_url = HTTP + "/device/channel!newCourse.do";

	public static final String MICRO_URL = HTTP + "/device/subject!microcourse.do";   //微课程
	public static final String SUBJECT_URL = HTTP + "/device/subject.do";

	/**
	 * Unlike the .do endpoints, this points at an APK file under the same /tm base.
	 */
	public static final String UPDATE_URL = HTTP+ "/app/CloudClassRoom_Pad.apk";
	public static final String MANAGER_CLASS = HTTP + "/device/teacher_class.do";

	/**
	 * Written out in full on the portal path, so it does not follow changes to HTTP.
	 */
	public static final String MOBILEORDERURL="http://www.academy.example/portal/index!mobileOrder.action";

}
