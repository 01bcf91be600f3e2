/*
 * Tests the course page for enrolment, in-page video playback, the download queue, deleting
 * downloads and notes. Every test reaches the page through coursePage, which logs in and opens
 * MainActivity first so the user's enrolments are fetched, then opens the page with the course id.
 * Results are checked in the views, in the MyDbHelper singleton's records and in server.data.
 * settle drains the asynchronous work, and network() steers the page's wifi and mobile branches.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.AppTestBase;
import com.callerix.cloudclassroom_jxgbwlxy_pad.DownloadStatus;
import com.callerix.cloudclassroom_jxgbwlxy_pad.HttpUrls;
import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Iterator;

/** The course page as zhangsan (1001) uses it: 101 video (5001), 102 PDF (5003), 103 split (5002). */
public class CourseDetailActivityTest extends AppTestBase {
	/**
	 * Base address of the courseware. Expected video URIs are this plus the course code and the
	 * section path, such as "C101/s1/1.mp4".
	 */
	static final String COURSEWARE = "http://www.academy.example/tm/course/";

	/**
	 * Uses the application's singleton helper, the same database the activity writes to.
	 */
	static MyDbHelper db() {
		return MyDbHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Network type as NetWorkUtil sees it: TYPE_WIFI, TYPE_MOBILE (Robolectric's default), or -1 for none. */
	static void network(int type) {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// A negative type clears the active network. Any other type installs a connected
		// NetworkInfo of that type.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Logs in, opens the home tabs (they fetch the user's enrolments), then the course page as a course list opens it. */
	static CourseDetailActivity coursePage(int courseId) throws Exception {
		logIn("zhangsan", "Study2024");
		open(MainActivity.class, new Intent());
		// settle lets the enrolment requests finish before the page opens, so the page sees them.
		settle();
		// The extras are the ones a course list passes: assign_id 0, user_course_id −1 and
		// courseType 1.
		CourseDetailActivity page = open(CourseDetailActivity.class, new Intent().putExtra("course_id", courseId)
				.putExtra("assign_id", 0).putExtra("user_course_id", -1).putExtra("courseType", 1));
		settle();
		return page;
	}

	/** Row i of the directory (0 is the first chapter). */
	static View row(Activity page, int i) {
		// getChildAt indexes visible rows, chapter headers included. Row 0 is the chapter and rows
		// 1 and 2 are its items.
		return ((ExpandableListView) page.findViewById(R.id.elv_list)).getChildAt(i);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the view, then the positive button of the AlertDialog it opens. */
	static void tapAndConfirm(View v) throws Exception {
		v.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/**
	 * Taps, lets the resulting request finish, and returns the latest toast text.
	 */
	private String toast(Activity page, int id) throws Exception {
		page.findViewById(id).performClick();
		settle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void joiningOpensDownloadsAndNotes() throws Exception {
		// Removes enrolment 5003 so course 102 shows as not joined.
		for (Iterator<JsonElement> it = server.data.getAsJsonArray("user_course").iterator(); it.hasNext();)
			if (it.next().getAsJsonObject().get("user_course_id").getAsInt() == 5003)
				it.remove(); // 102 not enrolled
		CourseDetailActivity page = coursePage(102);
		assertEquals("公文写作规范", text(page.getWindow().getDecorView(), R.id.tv_title));
		assertEquals("主讲：刘芳", text(page.getWindow().getDecorView(), R.id.tv_lecturer));
		assertEquals("1.1 版头与主体", text(row(page, 1), R.id.tv_child));
		// While not joined, both the course-wide download bar and each item's download control are
		// hidden.
		assertEquals(View.GONE, page.findViewById(R.id.rl_downLoadCourse).getVisibility());
		assertEquals(View.GONE, row(page, 1).findViewById(R.id.ll_download).getVisibility());
		page.findViewById(R.id.tv_comment).performClick(); // the comment page (a web page: only its address is checked)
		assertEquals(HttpUrls.COMMENT_LIST_URL + "?course_id=102&user_id=1001",
				shadowOf(page).getNextStartedActivity().getStringExtra("url"));
		page.findViewById(R.id.tv_tab_notes).performClick();
		settle();
		// Saving a note before joining toasts the join prompt instead of saving.
		assertEquals(page.getString(R.string.tv_jion_course), toast(page, R.id.tv_save));

		page.findViewById(R.id.tv_tab_directory).performClick();
		settle();
		assertEquals(View.VISIBLE, page.findViewById(R.id.tv_join).getVisibility());
		// substring(5) drops the five-character label "选课人数：". For example, "选课人数：12" gives 12,
		// and 13 is expected after joining.
		int electives = Integer.parseInt(text(page.getWindow().getDecorView(), R.id.tv_elective_count).substring(5));
		assertEquals(page.getString(R.string.join_course_ok), toast(page, R.id.tv_join));
		assertEquals(View.GONE, page.findViewById(R.id.tv_join).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.rl_downLoadCourse).getVisibility());
		assertEquals("选课人数：" + (electives + 1), text(page.getWindow().getDecorView(), R.id.tv_elective_count)); // the server's new count
		assertEquals(View.VISIBLE, row(page, 1).findViewById(R.id.ll_download).getVisibility());
		JsonObject enrolment = server.data.getAsJsonArray("user_course").get(server.data.getAsJsonArray("user_course").size() - 1)
				.getAsJsonObject();
		// Joining appends an enrolment with user 1001, course 102 and type 1 as the last server
		// row.
		assertEquals("1001 102 1", enrolment.get("user_id") + " " + enrolment.get("course_id") + " " + enrolment.get("type"));
		page.findViewById(R.id.tv_tab_notes).performClick();
		settle();
		assertEquals(page.getString(R.string.note_save_ok), toast(page, R.id.tv_save));
	}

	@Test
	public void videoItemPlaysInPageFromItsLastPosition() throws Exception {
		CourseDetailActivity page = coursePage(101);
		assertEquals("第一章 总要求", text(row(page, 0), R.id.tv_group));
		assertEquals("1.1 主线与统领", text(row(page, 1), R.id.tv_child));
		assertEquals("1.2 全面从严治党", text(row(page, 2), R.id.tv_child));
		// Robolectric's default network is mobile, so playing first shows a confirmation dialog.
		row(page, 1).performClick(); // on mobile data it asks first
		assertEquals(page.getString(R.string.Customdialog_play), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				R.id.tv_dialog_message));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		settle();
		VideoView video = (VideoView) page.findViewById(R.id.video_view);
		assertEquals(COURSEWARE + "C101/s1/1.mp4", shadowOf(video).getVideoURIString());
		assertTrue(video.isPlaying());
		// The playing item's title takes the highlight colour rgb(81, 115, 164).
		assertEquals(Color.rgb(81, 115, 164), ((TextView) row(page, 1).findViewById(R.id.tv_child)).getCurrentTextColor());
		video.seekTo(42000);
		// Idling 3 s of main-looper time records 3 as the session time for enrolment 5001 and item
		// "101_2" (row 1).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(3, db().getSession_time(5001, "101_2"));

		// On wifi the next item plays without the dialog.
		network(ConnectivityManager.TYPE_WIFI);
		row(page, 2).performClick();
		assertEquals(COURSEWARE + "C101/s2/1.mp4", shadowOf(video).getVideoURIString());
		assertEquals(0, video.getCurrentPosition());
		// Going back to item 1 resumes at the 42000 ms it was seeked to.
		row(page, 1).performClick();
		assertEquals(42000, video.getCurrentPosition());
	}

	@Test
	public void downloadsQueueAndRunOneAtATimeOnWifi() throws Exception {
		CourseDetailActivity page = coursePage(101);
		network(ConnectivityManager.TYPE_WIFI);
		row(page, 1).findViewById(R.id.fl_download).performClick();
		row(page, 2).findViewById(R.id.fl_download).performClick();
		assertEquals("等待", text(row(page, 2), R.id.tv_status));
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Runs the main looper one task at a time, sleeping 10 ms when it is idle so the download
		// thread can work. It stops as soon as item 101_2 shows progress, to catch the queue
		// mid-download. At most 500 rounds run.
		for (int i = 0; i < 500 && db().get_Download_Course("101_2").getProgress() == 0; i++)
			if (main.isIdle())
				Thread.sleep(10);
			else
				main.runOneTask();
		float progress = db().get_Download_Course("101_2").getProgress();
		// Progress strictly between 0 and 100 means the first download is under way but not
		// finished.
		assertTrue(progress > 0 && progress < 100);
		// The second item stays queued (WAIT) while the first runs, so only one download runs at a
		// time.
		assertEquals(DownloadStatus.WAIT, db().check_Download_Status("101_3"));
		assertEquals("下载中 等待", text(row(page, 1), R.id.tv_status) + " " + text(row(page, 2), R.id.tv_status));
		settle();
		// settle runs the queue to the end, and both items finish.
		assertEquals("已下载 已下载", text(row(page, 1), R.id.tv_status) + " " + text(row(page, 2), R.id.tv_status));
		assertEquals("19.53KB", text(row(page, 2), R.id.tv_size));

		row(page, 1).performClick(); // the downloaded file plays
		// A downloaded item plays from the local file under the course's section directory, not
		// from COURSEWARE.
		String file = MyApplication.getCoursePathDir("C101", "s1") + "/1.mp4";
		assertEquals(file, shadowOf((VideoView) page.findViewById(R.id.video_view)).getVideoURIString());
	}

	@Test
	public void downloadAllPauseAllAndResumeOne() throws Exception {
		CourseDetailActivity page = coursePage(101);
		network(ConnectivityManager.TYPE_WIFI);
		TextView all = (TextView) page.findViewById(R.id.tv_downAll);
		assertEquals(page.getString(R.string.download_all), all.getText().toString());
		// Download all starts the first item and queues the rest, and the button turns into a
		// pause button.
		all.performClick();
		assertEquals(page.getString(R.string.btn_pause_download), all.getText().toString());
		assertEquals(DownloadStatus.DOWNLOADING + " " + DownloadStatus.WAIT,
				db().check_Download_Status("101_2") + " " + db().check_Download_Status("101_3"));
		// A second tap pauses every item and restores the button text.
		all.performClick();
		settle();
		assertEquals(page.getString(R.string.download_all), all.getText().toString());
		assertEquals("暂停 暂停", text(row(page, 1), R.id.tv_status) + " " + text(row(page, 2), R.id.tv_status));

		// Resuming one item finishes only that item; the other stays paused.
		row(page, 2).findViewById(R.id.fl_download).performClick();
		settle();
		assertEquals("暂停 已下载", text(row(page, 1), R.id.tv_status) + " " + text(row(page, 2), R.id.tv_status));
	}

	@Test
	public void deletingDownloadsPausesVideoAndClearsItems() throws Exception {
		CourseDetailActivity page = coursePage(101);
		network(ConnectivityManager.TYPE_WIFI);
		page.findViewById(R.id.tv_downAll).performClick();
		settle();
		row(page, 1).performClick();
		VideoView video = (VideoView) page.findViewById(R.id.video_view);
		assertTrue(video.isPlaying());
		File file = new File(MyApplication.getCoursePathDir("C101", "s1"), "1.mp4");
		assertTrue(file.exists());

		// Confirming the delete stops the playing video and removes the file. The download record
		// is cleared (status −1), the labels go back to "下载", and the downloaded total shows 0MB.
		tapAndConfirm(page.findViewById(R.id.tv_delete));
		assertFalse(video.isPlaying());
		assertFalse(file.exists());
		assertEquals(-1, db().check_Download_Status("101_2"));
		assertEquals("下载 下载", text(row(page, 1), R.id.tv_status) + " " + text(row(page, 2), R.id.tv_status));
		assertTrue(text(page.getWindow().getDecorView(), R.id.tv_downloaded).startsWith("本课程已下载0MB"));
	}

	@Test
	public void savedNoteLoadsAndSavesAgain() throws Exception {
		CourseDetailActivity page = coursePage(101);
		// The notes tab loads the note already saved for this course.
		page.findViewById(R.id.tv_tab_notes).performClick();
		settle();
		TextView note = (TextView) page.findViewById(R.id.et_advise);
		assertEquals("重点：坚持党的全面领导。", note.getText().toString());
		note.setText("重点：全面从严治党。");
		assertEquals(page.getString(R.string.note_save_ok), toast(page, R.id.tv_save));

		// Switching away and back reloads the note, which must now be the text just saved.
		page.findViewById(R.id.tv_tab_directory).performClick();
		page.findViewById(R.id.tv_tab_notes).performClick();
		settle();
		assertEquals("重点：全面从严治党。", ((TextView) page.findViewById(R.id.et_advise)).getText().toString());
	}
}
