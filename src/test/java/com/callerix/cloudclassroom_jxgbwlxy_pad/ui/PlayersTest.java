/*
 * Exercises the course players on course data set up by CourseDetailActivityTest's helpers:
 * coursePage stores a course, db reads it back, network sets the connection type and row picks a
 * course-page row. The video tests build SingleVideoActivity straight from stored items. They
 * drive it with taps, the VideoView shadow's duration, seeks and completion listener, and
 * main-looper idling for its timers. Study time is checked in two places: locally, through the
 * session and scorm times in db, and on the server, through study_record entries written once a
 * player is left. PDF, split and web items are opened by tapping a course-page row and starting
 * the Intent it produced.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import static com.callerix.cloudclassroom_jxgbwlxy_pad.ui.CourseDetailActivityTest.COURSEWARE;
import static com.callerix.cloudclassroom_jxgbwlxy_pad.ui.CourseDetailActivityTest.coursePage;
import static com.callerix.cloudclassroom_jxgbwlxy_pad.ui.CourseDetailActivityTest.db;
import static com.callerix.cloudclassroom_jxgbwlxy_pad.ui.CourseDetailActivityTest.network;
import static com.callerix.cloudclassroom_jxgbwlxy_pad.ui.CourseDetailActivityTest.row;
import static com.callerix.cloudclassroom_jxgbwlxy_pad.ui.CourseDetailActivityTest.tapAndConfirm;
import static com.callerix.cloudclassroom_jxgbwlxy_pad.ui.CourseDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.AppTestBase;
import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.receiver.NetworkStateService;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The players: SingleVideoActivity as the Learn centre's downloads open it, and the PDF, split and web courseware opened from the course page. */
public class PlayersTest extends AppTestBase {
	/**
	 * The text colour of the playlist or entry row now showing; any other colour means a row that
	 * is not current.
	 */
	private static final int BLUE = Color.rgb(81, 115, 164);

	/** Item sco of course 101 in the video player (after its course page, which stores the course and its items). */
	private static ActivityController<SingleVideoActivity> player(String sco) throws Exception {
		// The item and its course go in as Serializable extras. user_course_id 5001 is the key
		// under which the session and scorm times are read back later.
		Bundle b = new Bundle();
		b.putSerializable("scrom", db().getCourseScorm(sco));
		b.putSerializable("course", db().findCourseById(101));
		return Robolectric.buildActivity(SingleVideoActivity.class,
				new Intent().putExtras(b).putExtra("user_course_id", 5001).putExtra("DownloadType", true)).setup();
	}

	/** Opens the player's playlist and taps its row i (0 the chapter). */
	private static void pick(SingleVideoActivity player, int i) {
		// Idling the main looper lays out the popup, so its list has child views that can be
		// clicked.
		player.findViewById(R.id.iv_allcourse).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Rows count as laid out in the expanded list. In course 101, row 1 plays item 101_2 and
		// row 2 plays 101_3.
		ExpandableListView list = (ExpandableListView) player.popupWindow.getContentView().findViewById(R.id.pop_list);
		list.getChildAt(i).performClick();
	}

	private static String uri(VideoView video) {
		return shadowOf(video).getVideoURIString();
	}

	/**
	 * Confirms the latest dialog, such as the mobile-data prompt or the prompt to go on to the
	 * next item, through its positive button.
	 */
	private static void yes() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
	}

	/** The study time of an item on the server (sent when the player is left), -1 if none. */
	private int studied(String sco) {
		// Returns the session_time of the first study_record entry whose course_sco_id matches.
		// Such an entry only appears after a player has reported.
		for (JsonElement e : server.data.getAsJsonArray("study_record"))
			if (e.getAsJsonObject().get("course_sco_id").getAsString().equals(sco))
				return e.getAsJsonObject().get("session_time").getAsInt();
		return -1;
	}

	@Test
	public void videoPlaysPausesSeeksPicksAndSwitchesResolution() throws Exception {
		// Adds an empty second chapter so that the end of the first chapter has somewhere to go.
		// Its sco_url s9 is why the stream expected later is under C101/s9.
		server.data.getAsJsonArray("scorm").add(JsonParser.parseString( // a second chapter without items
				"{id:9,course_id:101,course_sco_id:'101_9',sco_id:'9',group_id:'',sco_name:'第二章',sco_url:'s9/index.html',type:1}"));
		coursePage(101);
		SingleVideoActivity player = player("101_2").get();
		VideoView video = (VideoView) player.findViewById(R.id.mvideo);
		// Item 101_2 streams from the courseware URL as 1.mp4 and is already playing when setup
		// returns.
		assertEquals(COURSEWARE + "C101/s1/1.mp4", uri(video));
		assertTrue(video.isPlaying());
		player.findViewById(R.id.iv_play).performClick();
		assertFalse(video.isPlaying());
		// Playback only resumes once the prompt is confirmed.
		player.findViewById(R.id.iv_play).performClick(); // mobile data: asks first
		yes();
		assertTrue(video.isPlaying());
		// A duration of 600000 ms gives a seek bar max of 600, so the bar counts whole seconds.
		shadowOf(video).setDuration(600000);
		SeekBar bar = (SeekBar) player.findViewById(R.id.sb_video_progress);
		waitFor(() -> bar.getMax() == 600);
		// One D-pad right step moves a SeekBar by its default key increment, max/20 = 600/20 = 30.
		// The player then seeks to 30 s, which is 30000 ms.
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(30000, video.getCurrentPosition());

		// Row 2 is item 101_3, whose stream is C101/s2/1.mp4.
		pick(player, 2);
		assertEquals(COURSEWARE + "C101/s2/1.mp4", uri(video));
		video.seekTo(75000);
		// 75000 ms is shown as 01:15 against the 10:00 duration once the progress update has run.
		waitFor(() -> text(player.getWindow().getDecorView(), R.id.tv_current_time).equals("01:15/10:00"));
		player.findViewById(R.id.tv_resolution).performClick();
		assertEquals(View.VISIBLE, player.findViewById(R.id.ll_resolution).getVisibility());
		// Choosing rb01 switches to the _L variant of the same file and keeps the position at
		// 75000 ms.
		player.findViewById(R.id.rb01).performClick();
		assertEquals(COURSEWARE + "C101/s2/1_L.mp4", uri(video));
		assertEquals(75000, video.getCurrentPosition());
		player.findViewById(R.id.iv_allcourse).performClick(); // the playlist marks the item playing
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView list = (ExpandableListView) player.popupWindow.getContentView().findViewById(R.id.pop_list);
		// Row 2 of the playlist is painted BLUE because it is the item now playing.
		assertEquals(BLUE, ((TextView) list.getChildAt(2).findViewById(R.id.tv_child)).getCurrentTextColor());
		// Calling the completion listener directly ends the item without real playback. After the
		// prompt, the _L choice carries over to the next chapter's stream.
		shadowOf(video).getOnCompletionListener().onCompletion(null); // the chapter's last item ends: on to the next chapter
		yes();
		assertEquals(COURSEWARE + "C101/s9/1_L.mp4", uri(video));
	}

	@Test
	public void videoStudyTimeCountsOncePerSecondAndGoesOnAfterReturning() throws Exception {
		coursePage(101);
		// Wi-Fi is set before the player opens, so, unlike the first test, no confirmation tap is
		// needed before counting starts.
		network(ConnectivityManager.TYPE_WIFI);
		ActivityController<SingleVideoActivity> c = player("101_2");
		SingleVideoActivity player = c.get();
		pick(player, 2);
		// Session time for 101_3 under 5001 is sampled around a real 3-second sleep. At one count
		// per second the change must lie in 1..4, which leaves room for timer jitter.
		int before = db().getSession_time(5001, "101_3");
		Thread.sleep(3000);
		int counted = db().getSession_time(5001, "101_3") - before;
		assertTrue("counted " + counted, counted >= 1 && counted <= 4);
		VideoView video = (VideoView) player.findViewById(R.id.mvideo);
		shadowOf(video).setDuration(600000);
		video.seekTo(125000);
		waitFor(() -> text(player.getWindow().getDecorView(), R.id.tv_current_time).equals("02:05/10:00"));

		// Pausing and stopping the activity stores the play position in whole seconds (125000 ms
		// gives 125) and sends the study time to the server.
		c.pause().stop();
		assertEquals(125, db().getScormTime("101_3", 5001));
		waitFor(() -> studied("101_3") >= 3); // sent to the server on leaving
		// After a restart, a play tap resumes counting, and item 101_2's session time must grow by
		// at least 2.
		c.restart().start().resume();
		player.findViewById(R.id.iv_play).performClick();
		pick(player, 1);
		int after = db().getSession_time(5001, "101_2");
		waitFor(() -> db().getSession_time(5001, "101_2") >= after + 2);
		// Coming back to 101_3 seeks to 125000 ms, rebuilt from the stored 125 s.
		pick(player, 2); // from where it was left
		assertEquals(125000, video.getCurrentPosition());
	}

	@Test
	public void videoFollowsNetworkGoesOnToNextItemAndHidesControls() throws Exception {
		CourseDetailActivity page = coursePage(101);
		network(ConnectivityManager.TYPE_WIFI);
		// Row 2 is item 1.2, which is 101_3. Downloading it first gives the player a local file
		// for the item after 101_2.
		row(page, 2).findViewById(R.id.fl_download).performClick(); // 1.2 downloaded
		settle();
		SingleVideoActivity player = player("101_2").get();
		VideoView video = (VideoView) player.findViewById(R.id.mvideo);
		Robolectric.setupService(NetworkStateService.class);
		network(ConnectivityManager.TYPE_MOBILE);
		// The broadcast for mobile data must pause the stream until the prompt is confirmed. The
		// broadcast after network(-1) must stop playback.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(video.isPlaying()); // a stream on mobile data asks first
		yes();
		assertTrue(video.isPlaying());
		network(-1);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(video.isPlaying());

		network(ConnectivityManager.TYPE_MOBILE);
		// Completing 101_2 on mobile data asks first, then plays 101_3 from the downloaded file
		// under the course path directory rather than from the courseware URL. The resolution
		// choice is hidden for a local file.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		yes();
		assertEquals(MyApplication.getCoursePathDir("C101", "s2") + "/1.mp4", uri(video));
		assertEquals(View.GONE, player.findViewById(R.id.tv_resolution).getVisibility());
		shadowOf(Looper.getMainLooper()).idle(); // a downloaded file: the seek bar fills the room up to the time at the right
		View bar = player.findViewById(R.id.sb_video_progress), time = player.findViewById(R.id.tv_current_time);
		// The bar must have some width and end before the time label, and the label must sit
		// within 40 px of its parent's right edge.
		assertTrue(bar.getWidth() > 0 && bar.getRight() <= time.getLeft() && time.getRight() > ((View) time.getParent()).getWidth() - 40);
		shadowOf(video).getOnCompletionListener().onCompletion(null); // the last item ends
		// With nothing after 101_3, the play button is left showing its blue play image.
		ImageView play = (ImageView) player.findViewById(R.id.iv_play);
		assertEquals(R.drawable.btn_play_blue, shadowOf(play.getDrawable()).getCreatedFromResId());

		// A touch on the video shows the controller. After 5 s idle, both the controller and the
		// title bar are hidden.
		video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, player.findViewById(R.id.rlController).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.GONE, player.findViewById(R.id.rlController).getVisibility());
		assertEquals(View.GONE, player.findViewById(R.id.rl_full_title).getVisibility());
	}

	@Test
	public void pdfItemOpensOnlineAndDownloadedAndRecordsStudy() throws Exception {
		// Course 102's first row is a PDF item. Tapping it opens the file online and passes its
		// URL in the PDFStr extra.
		CourseDetailActivity page = coursePage(102);
		row(page, 1).performClick();
		Intent online = shadowOf(page).getNextStartedActivity();
		assertEquals(COURSEWARE + "C102/p1/1.pdf", online.getStringExtra("PDFStr"));
		ActivityController<PDFActivity> c = Robolectric.buildActivity(PDFActivity.class, online).setup();
		settle();
		assertEquals("1.1 版头与主体", text(c.get().getWindow().getDecorView(), R.id.tv_title));
		ListView pages = (ListView) c.get().findViewById(R.id.lv_pdf);
		// The lv_pdf list holds 2 rows for this file.
		assertEquals(2, pages.getCount());
		// Two seconds on the page reach the server as session_time 2 for 102_2 once the activity
		// stops.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		c.pause().stop();
		waitFor(() -> studied("102_2") == 2);

		// After the row's download, the same tap opens the local copy under the course path
		// directory instead of the URL.
		row(page, 1).findViewById(R.id.fl_download).performClick();
		settle();
		row(page, 1).performClick();
		Intent local = shadowOf(page).getNextStartedActivity();
		assertEquals(MyApplication.getCoursePathDir("C102", "p1") + "/1.pdf", local.getStringExtra("PDFStr"));
		PDFActivity pdf = open(PDFActivity.class, local);
		settle();
		assertEquals(2, ((ListView) pdf.findViewById(R.id.lv_pdf)).getCount());
	}

	@Test
	public void splitItemDownloadedThenOnlineListsAndShowsItsEntries() throws Exception {
		CourseDetailActivity page = coursePage(103);
		row(page, 1).findViewById(R.id.fl_download).performClick(); // data.zip, unzipped, then the video
		settle();
		// With the item shown as downloaded, the network is cut so the item must open from local
		// files.
		assertEquals("已下载", text(row(page, 1), R.id.tv_status));
		network(-1);
		row(page, 1).performClick();
		ActivityController<StudyActivity> c = Robolectric.buildActivity(StudyActivity.class,
				shadowOf(page).getNextStartedActivity()).setup();
		StudyActivity study = c.get();
		settle();
		ListView entries = (ListView) study.findViewById(R.id.lv_navchild);
		// The first entry is highlighted when the screen opens. Clicking entry 1 moves the
		// highlight there and shows page 1/1.
		assertEquals("第一讲 历史背景", text(entries.getChildAt(0), R.id.tv_child));
		assertEquals(BLUE, ((TextView) entries.getChildAt(0).findViewById(R.id.tv_child)).getCurrentTextColor());
		entries.performItemClick(entries.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BLUE, ((TextView) entries.getChildAt(1).findViewById(R.id.tv_child)).getCurrentTextColor());
		assertFalse(BLUE == ((TextView) entries.getChildAt(0).findViewById(R.id.tv_child)).getCurrentTextColor());
		assertEquals("1/1", text(study.getWindow().getDecorView(), R.id.tv_pdf_page));
		c.pause().stop();
		// Stopping stores a scorm time of 1 for 103_2 under user course 5002.
		assertEquals(1, db().getScormTime("103_2", 5002));

		network(ConnectivityManager.TYPE_MOBILE);
		// After the download is deleted on mobile data, the row opens online. The list then has 2
		// entries, and the highlight is on entry 1, the one picked before.
		tapAndConfirm(page.findViewById(R.id.tv_delete));
		row(page, 1).performClick();
		study = open(StudyActivity.class, shadowOf(page).getNextStartedActivity());
		settle();
		entries = (ListView) study.findViewById(R.id.lv_navchild);
		assertEquals(2, entries.getCount());
		assertEquals(BLUE, ((TextView) entries.getChildAt(1).findViewById(R.id.tv_child)).getCurrentTextColor());
	}

	@Test
	public void webItemLoadsItsPage() throws Exception {
		// Course 104's web item loads its index.html from the courseware URL and shows the item
		// title.
		CourseDetailActivity page = coursePage(104);
		row(page, 1).performClick();
		WebVideoActivity web = open(WebVideoActivity.class, shadowOf(page).getNextStartedActivity());
		assertEquals("1.1 密码与钓鱼", text(web.getWindow().getDecorView(), R.id.tv_title));
		assertEquals(COURSEWARE + "C104/w1/index.html", shadowOf((WebView) web.findViewById(R.id.wv_course)).getLastLoadedUrl());
	}
}
