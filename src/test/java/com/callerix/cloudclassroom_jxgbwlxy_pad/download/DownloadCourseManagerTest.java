/*
 * Drives DownloadCourseManager against the test server set up by AppTestBase. setUp stores user
 * 1001 in the config preferences, seeds the course data through coursesSaved and takes the manager
 * from DownloadCourseService. Each test starts a download by item key, then polls MyDbHelper's
 * status until the background transfer settles. It then checks the files written under the user's
 * folder.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.callerix.cloudclassroom_jxgbwlxy_pad.AppTestBase;
import com.callerix.cloudclassroom_jxgbwlxy_pad.DownloadStatus;
import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Download_Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.FileUtil;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Iterator;

/** DownloadCourseManager fetching courseware from the server replacement into the user's folder. */
public class DownloadCourseManagerTest extends AppTestBase {
	private MyDbHelper dbHelper;
	private DownloadCourseManager manager;

	@Before
	public void setUp() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("user_id", "1001").commit();
		// the server's courses and items, and the enrolments of user 1001 (101 video, 102 PDF, 103 split)
		dbHelper = coursesSaved();
		manager = DownloadCourseService.getDownloadManager(app);
	}

	@Test
	public void splitCoursewareUnzipsDataThenFetchesVideo() throws Exception {
		// 103_2 is split courseware: its data archive is unpacked into C103/d1, then the video is
		// fetched, and the stored path ends up pointing at the video.
		manager.downloadCourse("103_2");
		waitFor(() -> dbHelper.check_Download_Status("103_2") == DownloadStatus.DOWNLOAD_COMPLETE);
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
		// With the item removed from the server data the transfer fails, so the row is left paused
		// and no partial file is kept.
		manager.downloadCourse("102_2");
		waitFor(() -> dbHelper.check_Download_Status("102_2") == DownloadStatus.PAUSE);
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
		// This row is marked downloading but has no transfer running in this process.
		// downloadCourse therefore pauses it synchronously instead of starting a transfer, with no
		// waitFor needed.
		manager.downloadCourse("101_2");
		assertEquals(DownloadStatus.PAUSE, dbHelper.check_Download_Status("101_2"));
	}
}
