/*
 * Exercises MyDbHelper against a real per-user SQLite database under Robolectric. login stores a
 * user id in the config preferences so that the helper opens that user's database. open() then
 * seeds courses, enrolments, an assignment batch and SCORM items through the helper's own DbUtils,
 * the way the parsers do. Each test then drives the query and update methods and checks the rows
 * they read back. The helper is a static singleton, so forget() closes its database and clears the
 * instance after every test and again before each one. Without this, a test would reuse a helper
 * bound to an earlier test's application.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.callerix.cloudclassroom_jxgbwlxy_pad.DownloadStatus;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Assign;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.DownCourse;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Download_Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.GroupList;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Scorm;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.User_Course;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** MyDbHelper on a real SQLite file through the DbUtils replacement. */
@RunWith(RobolectricTestRunner.class)
public class MyDbHelperTest {

	private Context app;

	@Before
	public void login() throws Exception {
		forget(); // the singleton outlives Robolectric's per-test app
		app = RuntimeEnvironment.getApplication();
		// commit() stores the id synchronously before the helper is created, and the database file
		// name starts with it, as the 42_CloudClassRoom.db file in studyRecords shows.
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("user_id", "42").commit();
	}

	@After
	public void forget() throws Exception {
		// The private static field is read by reflection. It is still null when no helper was made
		// yet, as on the first @Before call, so the close below is guarded.
		Field instance = MyDbHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		MyDbHelper helper = (MyDbHelper) instance.get(null);
		if (helper != null)
			helper.getDbUtils().getDatabase().close();
		// Clearing the field makes the next getInstance build a fresh helper for the current
		// application.
		instance.set(null, null);
	}

	/** course 12 (required, assign 7) and 13 (elective) being studied, 14 completed in 2024 */
	private MyDbHelper open() throws Exception {
		MyDbHelper helper = MyDbHelper.getInstance(app);
		DbUtils db = helper.getDbUtils(); // the parsers store server JSON this way
		Gson gson = new Gson();
		// Gson's lenient parsing accepts unquoted keys and single quotes, so the fixtures stay
		// compact, but the keys must match the bean field names.
		db.saveAll(Arrays.asList(gson.fromJson("[{id:12,course_no:'C012'},{id:13,course_no:'C013'},"
				+ "{id:14,course_no:'C014'}]", Course[].class)));
		// The type and status codes here decide which list each enrolment lands in: 501 required
		// and in progress, 502 elective, and 503 completed with a complete_year.
		db.saveAll(Arrays.asList(gson.fromJson("[{course_id:12,user_course_id:501,type:0,status:0,"
				+ "assign_id:7,assign_name:'2024批次'},{course_id:13,user_course_id:502,type:1,status:0},"
				+ "{course_id:14,user_course_id:503,type:0,status:1,complete_year:'2024',assign_id:7}]",
				User_Course[].class)));
		// Assignment 7 links both course 12 and the completed course 14, which is why
		// getUnstudiedPCCourseList returns two rows.
		db.saveAll(Arrays.asList(gson.fromJson("[{assign_id:7,assign_name:'2024批次',course_id:12},"
				+ "{assign_id:7,assign_name:'2024批次',course_id:14}]", Assign[].class)));
		// course_sco_id is the key that every download method below takes.
		db.saveAll(Arrays.asList(gson.fromJson("[{course_id:12,user_course_id:501,course_sco_id:'12_a',"
				+ "sco_id:'a',sco_url:'a/index.html'},{course_id:12,user_course_id:501,course_sco_id:'12_b',"
				+ "sco_id:'b',sco_url:'b/index.html'}]", Scorm[].class)));
		return helper;
	}

	@Test
	public void downloadQueue() throws Exception {
		MyDbHelper helper = open();
		// -1 means no Download_Course row exists for the item.
		assertEquals(-1, helper.check_Download_Status("12_a"));
		for (String sco : new String[] { "12_a", "12_b" }) { // DownloadCourseManager.downloadCourse
			assertEquals("C012", helper.getStartCourse(sco).getCourse_no());
			Download_Course d = new Download_Course();
			d.setCourse_sco_id(sco);
			// 12_b gets the earlier create_time, so the assertion on wait.get(0) shows the wait
			// queue is ordered by create time, not by insertion.
			d.setCreate_time(sco.equals("12_a") ? "2024-05-01 10:00:00" : "2024-05-01 09:00:00");
			d.setPath(helper.getCourseScorm(sco).getSco_url());
			// The row must exist before updateDownloadCourseStatus, which finds it by
			// course_sco_id.
			helper.saveDownloadCourse(d);
			helper.updateDownloadCourseStatus(sco, DownloadStatus.WAIT);
		}
		List<Download_Course> wait = helper.getWaitDownloadCourse();
		assertEquals("12_b", wait.get(0).getCourse_sco_id());
		assertEquals(2, wait.size());
		// getCourseD and getScormD resolve the course and the item from the item key alone.
		assertEquals("C012", helper.getCourseD("12_b").getCourse_no());
		assertEquals("b/index.html", helper.getScormD("12_b").getSco_url());

		// Moving 12_b to DOWNLOADING takes it out of the wait list, leaving only 12_a. Its float
		// progress is read back exactly.
		helper.updateDownloadCourseStatus("12_b", DownloadStatus.DOWNLOADING);
		helper.updateDownloadCourseProgress("12_b", 42.5f);
		assertEquals(1, helper.getDownloadingCourseCount());
		assertEquals(42.5f, helper.GetDownloadPath("12_b").getProgress(), 0);
		assertEquals(1, helper.getWaitDownloadCourse().size());

		helper.PauseDownload(); // 3 -> 4, 1 -> 6
		// After the pause no row is waiting, and both rows count as paused even though they carry
		// different status codes.
		assertFalse(helper.isWaitDownload());
		assertEquals(2, helper.getPauseDownloadCourse().size());
		assertEquals(DownloadStatus.WAIT_PAUSE, helper.check_Download_Status("12_a"));

		Download_Course done = helper.GetDownloadPath("12_b"); // saveOrUpdate replaces by id
		done.setStatus(DownloadStatus.DOWNLOAD_COMPLETE);
		helper.saveDownloadCourse(done);
		// A completed row drops out of the paused list, and getDownLoad reports true for course 12
		// once one of its items is complete.
		assertTrue(helper.isDownloadHave("12_b"));
		assertEquals(1, helper.getPauseDownloadCourse().size());
		assertTrue(helper.getDownLoad(12));
	}

	@Test
	public void enrolmentLists() throws Exception {
		MyDbHelper helper = open();
		// Type 1 returns the required in-progress enrolment joined with its course number and
		// assignment; type 2 returns the elective one.
		List<DownCourse> required = helper.getDownCourseList(1, 0, null);
		assertEquals(1, required.size());
		assertEquals("C012", required.get(0).getCourse_no());
		assertEquals(501, required.get(0).getUser_course_id());
		assertEquals(7, required.get(0).getAssign_id());
		assertEquals(502, helper.getDownCourseList(2, 0, null).get(0).getUser_course_id());
		// Completed courses are listed by complete_year, which gives course 14 here.
		assertEquals(14, helper.getDownCourseListYWC("2024").get(0).getId());

		// Both assignment rows share one name, so the name list has a single entry.
		assertEquals(1, helper.getAssignNameList().size());
		List<DownCourse> assigned = helper.getUnstudiedPCCourseList("2024批次");
		assertEquals(2, assigned.size());
		assertEquals(7, assigned.get(0).getAssign_id());
		// The user_course_id is looked up by course and assignment together. Course 13 has no
		// assignment 7, which gives -1.
		assertEquals(501, helper.getUserCourseId(12, 7));
		assertEquals(-1, helper.getUserCourseId(13, 7));
		assertEquals(0, helper.getCourseList(0, 0, null).size()); // no SQL for type 0: DbException
	}

	@Test
	public void studyRecords() throws Exception {
		// an unsynced record left by version 1, whose scorm_sync lacked lesson_location and last_learn_time
		SQLiteDatabase old = app.openOrCreateDatabase("42_CloudClassRoom.db", Context.MODE_PRIVATE, null);
		// The table is built under the current user's database name with the older column set and
		// version 1. The later 12_b assertions show the helper keeps this row when it opens the
		// file.
		old.execSQL("CREATE TABLE scorm_sync (id INTEGER PRIMARY KEY, user_course_id INTEGER,"
				+ " course_sco_id TEXT, course_id INTEGER, session_time INTEGER, learn_times INTEGER)");
		old.execSQL("INSERT INTO scorm_sync (user_course_id, course_sco_id, course_id, session_time, learn_times)"
				+ " VALUES (501, '12_b', 12, 120, 1)");
		old.setVersion(1);
		old.close();

		MyDbHelper helper = open();
		// getScormTime reads back the value that updateScormJL stored, and the two
		// updateSingleLearnTimes calls give a count of 2.
		helper.updateScormJL(95, "2024-05-01 10:00:00", "12_a", 501);
		helper.updateSingleLearnTimes("12_a", 501);
		helper.updateSingleLearnTimes("12_a", 501);
		assertEquals(95, helper.getScormTime("12_a", 501));
		assertEquals(2, helper.getLearn_times(501, "12_a"));
		assertEquals(1, helper.getScormSync().size()); // session_time > '0': only 12_b so far

		// Once 12_a has a session time, it joins 12_b in getScormSync.
		helper.updateScoSessionTime(300, "12_a", 501);
		helper.updateScoSessionTime(60, "13_x", 999); // its user_course is gone
		assertEquals(300, helper.getSession_time(501, "12_a"));
		assertEquals(120, helper.getSession_time(501, "12_b"));
		assertEquals(2, helper.getScormSync().size());
		// The orphaned item reads as 0, and the sync list stays at two rows.
		assertEquals(0, helper.getSession_time(999, "13_x"));
		assertEquals(2, helper.getInfo(12, 501).size()); // course_id taken from scorm
	}

	@Test
	public void lookupsWithoutRows() throws Exception {
		MyDbHelper helper = open();
		// With no matching rows, the lookups give an empty avatar string, null objects and zero
		// progress rather than throwing.
		assertEquals("", helper.getAvatar(1001));
		assertNull(helper.getPhoto(1, "r1"));
		assertNull(helper.findUserCourseById(99));
		assertNull(helper.findClassCourseById(12));
		assertEquals(0, helper.getprogress(999), 0);
		// open() seeds no GroupList, so one is saved directly.
		helper.getDbUtils().save(new Gson().fromJson("{id:3,uuid:'g3',name:'一组'}", GroupList.class));
		assertEquals("一组", helper.getGroupList().get(0).getName());
	}

	@Test
	public void deletingCourseKeepsDownloadsOfOtherCourses() throws Exception {
		MyDbHelper helper = open();
		// 120_a and 123_b also begin with the digits 12, so they check that deleting course 12
		// matches its items exactly rather than by prefix.
		for (String sco : new String[] { "12_a", "120_a", "123_b" }) {
			Download_Course d = new Download_Course();
			d.setCourse_sco_id(sco);
			helper.saveDownloadCourse(d);
		}
		// The other rows were saved without a status and read 0, while the deleted course's row is
		// gone and reads -1.
		helper.unelectiveCourse(12, "C012", 501);
		assertEquals(-1, helper.check_Download_Status("12_a"));
		assertEquals(0, helper.check_Download_Status("120_a"));
		assertEquals(0, helper.check_Download_Status("123_b"));
	}
}
