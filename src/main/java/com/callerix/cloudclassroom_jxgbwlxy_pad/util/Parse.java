/*
 * Turns server JSON, given either as a string or as the path of a downloaded file, into bean
 * lists. For most endpoints it also writes them into the database through MyDbHelper's DbUtils.
 * File readers go through readStatusOk, which accepts only an object whose status is 1. They then
 * pull one named array and map it with the shared Gson, using a TypeToken for the list type.
 * Database errors are caught and printed rather than thrown, so a caller cannot tell a failed save
 * from a good one.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Assign;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.CourseNavchild;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Notice;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.NoticeInfo;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Scorm;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.User_Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Chat;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.GroupList;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.GroupUser;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Photo;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Resource;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.TCourse;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.User_Class;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONArray;
import com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import android.util.Xml;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析服务器返回的 JSON
 */
public class Parse {

	private Context context;
	private Gson gson = new Gson();

	public Parse(Context context) {
		this.context = context;
	}

	/**
	 * course.do：{status:1, course:[课程], scorm:[课程的章和节]}。存下课程（课件类型 6 按 3 存）和它的条目（换掉旧的）。
	 */
	public void saveCourseDetail(String json, MyDbHelper dbHelper) {
		try {
			JSONObject obj = new JSONObject(json);
			// optInt gives 0 for a missing or non-numeric status, so such replies are dropped like
			// failures.
			if (obj.optInt("status") != 1) {
				return;
			}
			// Only the first element of course is used. An empty array throws here, is caught
			// below, and nothing is saved.
			Course course = gson.fromJson(obj.getJSONArray("course").getJSONObject(0).toString(), Course.class);
			if (course.getCourseware_type() == 6) {
				course.setCourseware_type(3);
			}
			List<Scorm> scorms = gson.fromJson(obj.getJSONArray("scorm").toString(), new TypeToken<List<Scorm>>() {
			}.getType());
			DbUtils db = dbHelper.getDbUtils();
			// The course is saved first, then its old Scorm rows are deleted by course id, then
			// the new ones are saved. If saveAll fails after the delete, the course has no Scorm
			// rows until the next successful call.
			db.saveOrUpdate(course);
			db.delete(Scorm.class, WhereBuilder.b("course_id", "=", course.getId()));
			db.saveAll(scorms);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * course!elective.do：{status, message, elective_count, user_course:{user_course_id, course_id, assign_id, type, ...}}。
	 * 选课成功（status 1）时存下选课记录、更新选课人数并返回它，否则返回 null。
	 */
	public User_Course saveElective(String json, MyDbHelper dbHelper) {
		try {
			JSONObject obj = new JSONObject(json);
			if (obj.optInt("status") != 1) {
				return null;
			}
			// The record is saved before the count update, so a failure in
			// updateCourseElectiveCount still leaves the record saved but returns null.
			User_Course userCourse = gson.fromJson(obj.getJSONObject("user_course").toString(), User_Course.class);
			dbHelper.getDbUtils().save(userCourse);
			// A missing elective_count reads as 0, and that 0 is what gets written.
			dbHelper.updateCourseElectiveCount(userCourse.getCourse_id(), obj.optInt("elective_count"));
			return userCourse;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 分讲课件的 data.xml：<manifest><item title="第一讲" file="1.pdf"/>...</manifest> */
	public List<CourseNavchild> getCourseNavchilds(String xmlPath) {
		List<CourseNavchild> list = new ArrayList<CourseNavchild>();
		// The stream closes even when parsing fails. Items read before an error are kept, because
		// the list is returned either way.
		try (InputStream in = new FileInputStream(xmlPath)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// Item tags are matched at any depth. A missing attribute comes back as null, so a
				// CourseNavchild may carry a null title or file.
				if (event == XmlPullParser.START_TAG && parser.getName().equals("item")) {
					list.add(new CourseNavchild(parser.getAttributeValue(null, "title"), parser.getAttributeValue(null, "file")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/** 读文件里的 JSON；不是 JSON 或 status 不为 1 时返回 null */
	private JSONObject readStatusOk(String path) {
		try {
			// ReadTxtFile returns an empty string for a missing file, and parsing that throws, so
			// a missing file also ends as null here.
			JSONObject obj = new JSONObject(FileUtil.ReadTxtFile(path));
			return obj.optInt("status") == 1 ? obj : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * teacher_class.do、user_class.do：{status:1, user_class:[{id, uuid, class_name, status}]}；
	 * clazz.do（全部班级，isUserClass 为 false）：{status:1, clazz:[...]}。读不出时为空列表。
	 */
	public List<User_Class> getStudyClass(String path, boolean isUserClass) {
		JSONObject obj = readStatusOk(path);
		// optJSONArray returns null both when the key is absent and when its value is not an
		// array.
		JSONArray array = obj == null ? null : obj.optJSONArray(isUserClass ? "user_class" : "clazz");
		if (array == null) {
			return new ArrayList<User_Class>();
		}
		return gson.fromJson(array.toString(), new TypeToken<List<User_Class>>() {
		}.getType());
	}

	/**
	 * clazz!schedule.do：{status:1, schedule:[{course_date:"yyyy年MM月dd日", course_time, course_name, teacher, address}]}，
	 * 按日期分成天（每天的安排在 mCoursesList）。没有安排或读不出时返回 null。
	 */
	public List<TCourse> getMapCourse(String path) {
		JSONObject obj = readStatusOk(path);
		JSONArray array = obj == null ? null : obj.optJSONArray("schedule");
		// Unlike the list readers around it, an empty schedule also gives null rather than an
		// empty list.
		if (array == null || array.length() == 0) {
			return null;
		}
		List<TCourse> items = gson.fromJson(array.toString(), new TypeToken<List<TCourse>>() {
		}.getType());
		// LinkedHashMap keeps days in the order each date first appears in the reply, with no
		// sorting. For example, items dated A, B, A give two entries: A holding two items, then B
		// holding one.
		Map<String, List<TCourse>> days = new LinkedHashMap<String, List<TCourse>>();
		for (TCourse item : items) {
			if (!days.containsKey(item.getCourse_date())) {
				days.put(item.getCourse_date(), new ArrayList<TCourse>());
			}
			days.get(item.getCourse_date()).add(item);
		}
		List<TCourse> list = new ArrayList<TCourse>();
		for (Map.Entry<String, List<TCourse>> day : days.entrySet()) {
			list.add(new TCourse(day.getKey(), day.getValue()));
		}
		return list;
	}

	/** clazz!user.do、group!user.do：{status:1, user:[{realname, sex, folk, email, mobile, avatar}]}。读不出时为空列表 */
	public ArrayList<GroupUser> getGroupUser(String path) {
		JSONObject obj = readStatusOk(path);
		JSONArray array = obj == null ? null : obj.optJSONArray("user");
		if (array == null) {
			return new ArrayList<GroupUser>();
		}
		return gson.fromJson(array.toString(), new TypeToken<ArrayList<GroupUser>>() {
		}.getType());
	}

	/** group!list.do：{status:1, group:[{id, uuid, name}]}。读不出时为空列表 */
	public List<GroupList> getGroupList(String path) {
		JSONObject obj = readStatusOk(path);
		JSONArray array = obj == null ? null : obj.optJSONArray("group");
		if (array == null) {
			return new ArrayList<GroupList>();
		}
		return gson.fromJson(array.toString(), new TypeToken<List<GroupList>>() {
		}.getType());
	}

	/** course!assign.do：{status:1, course:[未学的必修课], assign:[{assign_id, assign_name, course_id}]}。读不出时为空列表 */
	public List<Course> getCourseList(String path) {
		JSONObject obj = readStatusOk(path);
		JSONArray array = obj == null ? null : obj.optJSONArray("course");
		if (array == null) {
			return new ArrayList<Course>();
		}
		return gson.fromJson(array.toString(), new TypeToken<List<Course>>() {
		}.getType());
	}

	/** course!assign.do 的批次（见 getCourseList）。读不出时为空列表 */
	public List<Assign> getAssignList(String path) {
		JSONObject obj = readStatusOk(path);
		JSONArray array = obj == null ? null : obj.optJSONArray("assign");
		if (array == null) {
			return new ArrayList<Assign>();
		}
		return gson.fromJson(array.toString(), new TypeToken<List<Assign>>() {
		}.getType());
	}

	/** resource.do：{status:1, resource:[{id, name, category, url, create_time}]}，存入 resource 表（归到 relation_id） */
	public List<Resource> getResource(String path, String relation_id, MyDbHelper dbHelper) {
		JSONObject obj = readStatusOk(path);
		JSONArray array = obj == null ? null : obj.optJSONArray("resource");
		// Unlike getGroupList and similar methods, an unreadable reply gives null here, not an
		// empty list.
		if (array == null) {
			return null;
		}
		List<Resource> list = gson.fromJson(array.toString(), new TypeToken<List<Resource>>() {
		}.getType());
		for (Resource resource : list) {
			// relation_id is not in the reply. It is set on each row here so rows can later be
			// found by the caller's id.
			resource.setRelation_id(relation_id);
		}
		try {
			// saveOrUpdateAll leaves rows for this relation that the reply no longer lists,
			// whereas getPhotos deletes them first.
			dbHelper.getDbUtils().saveOrUpdateAll(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/** photo.do：{status:1, photo:[{id, user_id, url, zan, zan_count}]}，换掉 photo 表里这个班级的照片 */
	public List<Photo> getPhotos(String path, String relation_id, MyDbHelper dbHelper) {
		JSONObject obj = readStatusOk(path);
		JSONArray array = obj == null ? null : obj.optJSONArray("photo");
		if (array == null) {
			return null;
		}
		List<Photo> list = gson.fromJson(array.toString(), new TypeToken<List<Photo>>() {
		}.getType());
		for (Photo photo : list) {
			photo.setRelation_id(relation_id);
		}
		try {
			DbUtils db = dbHelper.getDbUtils();
			// If saveAll fails after this delete, the table holds no photos for this relation,
			// while the returned list still has the parsed ones.
			db.delete(Photo.class, WhereBuilder.b("relation_id", "=", relation_id));
			db.saveAll(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * chat.do、chat!submit.do：{status:1, chat:[{id, user_id, realname, avatar, content, create_time}], del:[已删的 id]}。
	 * 存下消息、删去已删的。
	 */
	public void ParserChats(String path, MyDbHelper dbHelper, String relation_id) {
		// The same file is read and parsed twice, once per key. Each half returns early on its
		// own, so a file with only del still removes messages.
		getListChats(path, dbHelper, relation_id);
		getdelChats(path, dbHelper);
	}

	/** 存下并返回文件里的消息；读不出时返回 null */
	public List<Chat> getListChats(String path, MyDbHelper dbHelper, String relation_id) {
		JSONObject obj = readStatusOk(path);
		JSONArray array = obj == null ? null : obj.optJSONArray("chat");
		if (array == null) {
			return null;
		}
		List<Chat> list = gson.fromJson(array.toString(), new TypeToken<List<Chat>>() {
		}.getType());
		for (Chat chat : list) {
			// Set here for the same reason as in getResource: the reply carries no relation_id.
			chat.setRelation_id(relation_id);
		}
		try {
			dbHelper.getDbUtils().saveOrUpdateAll(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/** 文件里服务器已删的消息 id，并从库里删去；读不出时返回 null */
	public int[] getdelChats(String path, MyDbHelper dbHelper) {
		JSONObject obj = readStatusOk(path);
		JSONArray array = obj == null ? null : obj.optJSONArray("del");
		if (array == null) {
			return null;
		}
		int[] ids = new int[array.length()];
		for (int i = 0; i < ids.length; i++) {
			// A non-numeric element reads as 0, and deleteChat is still called with that 0.
			ids[i] = array.optInt(i);
			dbHelper.deleteChat(ids[i]);
		}
		return ids;
	}

	/**
	 * user_course!all.do、user_course.do：{status:1, course:[课程], user_course:[选课记录], assign:[{assign_id, assign_name, course_id}]}。
	 * 用服务器的选课记录和批次换掉库里的，课程按 id 换掉旧的（课件类型 6 按 3 存）。
	 */
	public void saveAllUserCourse(String json, MyDbHelper dbHelper) {
		try {
			JSONObject obj = new JSONObject(json);
			if (obj.optInt("status") != 1) {
				return;
			}
			// All three arrays are read before any write, so a missing key throws before the
			// database is touched.
			List<Course> courses = gson.fromJson(obj.getJSONArray("course").toString(), new TypeToken<List<Course>>() {
			}.getType());
			List<User_Course> userCourses = gson.fromJson(obj.getJSONArray("user_course").toString(),
					new TypeToken<List<User_Course>>() {
					}.getType());
			List<Assign> assigns = gson.fromJson(obj.getJSONArray("assign").toString(), new TypeToken<List<Assign>>() {
			}.getType());
			DbUtils db = dbHelper.getDbUtils();
			for (Course course : courses) {
				if (course.getCourseware_type() == 6) {
					course.setCourseware_type(3);
				}
				// Courses are replaced one id at a time, so stored courses absent from the reply
				// stay. User courses and assigns below are cleared in full and rewritten.
				db.delete(Course.class, WhereBuilder.b("id", "=", course.getId()));
			}
			db.saveAll(courses);
			// If a later save fails after this delete, the user course table stays empty until the
			// next successful call.
			dbHelper.deleteAllUserCourse();
			db.saveAll(userCourses);
			dbHelper.deleteAssign();
			db.saveAll(assigns);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** notice.do 下载的文件：{status:1, notice:[{id, uuid, content, create_time}]}。新通知存入 notice 表，已有的只更新内容（保留已读） */
	public void parseNotice(String path, MyDbHelper dbHelper) {
		JSONObject obj = readStatusOk(path);
		JSONArray array = obj == null ? null : obj.optJSONArray("notice");
		if (array == null) {
			return;
		}
		List<Notice> list = gson.fromJson(array.toString(), new TypeToken<List<Notice>>() {
		}.getType());
		try {
			for (Notice notice : list) {
				// Each notice costs one lookup. Existing ones only get their content updated, so
				// local fields such as the read flag survive.
				if (dbHelper.isNoticeWith(notice.getId())) {
					dbHelper.updateNoticeContent(notice);
				} else {
					dbHelper.getDbUtils().save(notice);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** info!pop.do：{status:1, info:[{id, title, create_time}]}。库里没有的公告存入 notice_info 表（未读） */
	public void parseNoticeinfo(String json, MyDbHelper dbHelper) {
		try {
			JSONObject obj = new JSONObject(json);
			if (obj.optInt("status") != 1) {
				return;
			}
			// This method takes the JSON text itself, unlike parseNotice, which takes a file path.
			List<NoticeInfo> list = gson.fromJson(obj.getJSONArray("info").toString(), new TypeToken<List<NoticeInfo>>() {
			}.getType());
			for (NoticeInfo info : list) {
				// Known ids are skipped entirely, so a title changed on the server is not picked
				// up.
				if (!dbHelper.isNoticeInfoWith(info.getId())) {
					dbHelper.getDbUtils().save(info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
