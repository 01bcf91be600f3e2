package com.callerix.cloudclassroom_jxgbwlxy_pad.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.callerix.cloudclassroom_jxgbwlxy_pad.DownloadStatus;
import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Download_Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Scorm;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.User_Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.FileUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Iterator;

import server.CourseServer;

/** DownloadCourseManager fetching courseware from the server replacement into the user's folder. */
@RunWith(RobolectricTestRunner.class)
public class DownloadCourseManagerTest {
	private final CourseServer server = new CourseServer();
	private MyDbHelper dbHelper;
	private DownloadCourseManager manager;

	@Before
	public void setUp() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
		// the singletons outlive Robolectric's per-test application
		reset(MyDbHelper.class, "instance");
		reset(DownloadCourseService.class, "downloadCourseManager");
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("user_id", "1001").commit();
		dbHelper = MyDbHelper.getInstance(app);
		// the server's courses and items, and the enrolments of user 1001 (101 video, 102 PDF, 103 split)
		Gson gson = new Gson();
		for (JsonElement e : server.data.getAsJsonArray("courses"))
			dbHelper.getDbUtils().save(gson.fromJson(e, Course.class));
		for (JsonElement e : server.data.getAsJsonArray("scorm"))
			dbHelper.getDbUtils().save(gson.fromJson(e, Scorm.class));
		for (JsonElement e : server.data.getAsJsonArray("user_course"))
			if (e.getAsJsonObject().get("user_id").getAsInt() == 1001)
				dbHelper.getDbUtils().save(gson.fromJson(e, User_Course.class));
		manager = DownloadCourseService.getDownloadManager(app);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void reset(Class<?> c, String field) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	private void waitForStatus(String sco, int status) throws Exception {
		for (int i = 0; i < 500 && dbHelper.check_Download_Status(sco) != status; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(status, dbHelper.check_Download_Status(sco));
	}

	@Test
	public void splitCoursewareUnzipsDataThenFetchesVideo() throws Exception {
		manager.downloadCourse("103_2");
		waitForStatus("103_2", DownloadStatus.DOWNLOAD_COMPLETE);
		String dir = MyApplication.rootFile + "/1001/Json/C103/d1/";
		assertTrue(FileUtil.ReadTxtFile(dir + "data.xml").length() > 0);
		assertTrue(new File(dir + "1.pdf").exists());
		assertTrue(FileUtil.ReadTxtFile(dir + "1.mp4").startsWith("video C103/d1/1.mp4\n"));
		assertEquals(dir + "1.mp4", dbHelper.GetDownloadPath("103_2").getPath());
	}

	@Test
	public void failedDownloadLeavesRowPaused() throws Exception {
		// the server no longer has the PDF item: its file answers 404
		for (Iterator<JsonElement> it = server.data.getAsJsonArray("scorm").iterator(); it.hasNext();)
			if (it.next().getAsJsonObject().get("course_sco_id").getAsString().equals("102_2"))
				it.remove();
		manager.downloadCourse("102_2");
		waitForStatus("102_2", DownloadStatus.PAUSE);
		assertFalse(new File(MyApplication.getCoursePathDir("C102", "p1"), "1.pdf").exists());
	}

	@Test
	public void pausingWithoutLiveHandlerPausesRow() {
		// a row left "downloading" by an earlier run of the app: no handler to cancel
		Download_Course row = new Download_Course();
		row.setCourse_sco_id("101_2");
		row.setCreate_time("2024-05-01 10:00:00");
		dbHelper.saveDownloadCourse(row);
		dbHelper.updateDownloadCourseStatus("101_2", DownloadStatus.DOWNLOADING);
		manager.downloadCourse("101_2");
		assertEquals(DownloadStatus.PAUSE, dbHelper.check_Download_Status("101_2"));
	}
}
