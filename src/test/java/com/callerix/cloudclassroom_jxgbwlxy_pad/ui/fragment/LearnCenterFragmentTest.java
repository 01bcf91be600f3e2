/*
 * Drives MainActivity's learn-centre tab under Robolectric. Each test edits the fake server's JSON
 * arrays (enrolments in user_course, batches in assign) or the local download table, logs in,
 * opens the tab, taps views by id and compares the screen as text. rows() and downloadRows() turn
 * the course list and the expandable download list into strings such as "name 30.0%;" or
 * "name|item status|", so one assertEquals checks a whole list. Download tests seed MyDbHelper
 * between logIn and showTab. Dialogs, popups, toasts and started activities are read back through
 * Robolectric shadows, and forgetTab clears the static state the tab leaves behind.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.AppTestBase;
import com.callerix.cloudclassroom_jxgbwlxy_pad.DownloadStatus;
import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Download_Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Scorm;
import com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper;
import com.callerix.cloudclassroom_jxgbwlxy_pad.download.DownloadCourseManager;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.CourseDetailActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.MainActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.SingleVideoActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

/** The Learn-centre tab (MainActivity's third tab) as zhangsan (1001: required 101 at 30 %, 103 unstarted; elective 102 done in 2024) uses it. */
public class LearnCenterFragmentTest extends AppTestBase {
	/**
	 * Computed from the clock, so the completed-year tests always target the year before the run:
	 * run in year N it is N − 1, which the year strip shows as its second chip with the suffix 年.
	 */
	private static final int LAST_YEAR = Calendar.getInstance().get(Calendar.YEAR) - 1;
	/**
	 * Replaced on every showTab call; the view helpers below read from it, so they work only after
	 * the tab has been shown.
	 */
	private MainActivity main;

	/** The tab's handler and download views, kept in static fields, would outlive this test's screen. */
	@After
	public void forgetTab() throws Exception {
		// getDeclaredField plus setAccessible reaches the field whatever its access modifier; for
		// a static field, Field.set ignores the null instance argument, so this resets the shared
		// value.
		Field f = MyApplication.class.getDeclaredField("handler");
		f.setAccessible(true);
		f.set(null, null);
		for (Map<?, ?> views : Arrays.asList(DownloadCourseManager.pbMaps, DownloadCourseManager.ivMaps,
				DownloadCourseManager.datapbMaps, DownloadCourseManager.tvMaps, DownloadCourseManager.tvStatus))
			views.clear();
	}

	private void add(String array, String json) {
		// JsonParser.parseString is lenient, which lets the fixtures use unquoted keys and
		// single-quoted strings; the named array must already exist in server.data, or
		// getAsJsonArray gives null and add throws.
		server.data.getAsJsonArray(array).add(JsonParser.parseString(json));
	}

	/**
	 * Returns the live object inside server.data, so addProperty on it edits the fake server's
	 * enrolment in place; null means no enrolment has that id, which swipedElectiveIsDropped uses
	 * to see the server-side drop.
	 */
	private JsonObject enrolment(int id) {
		for (JsonElement e : server.data.getAsJsonArray("user_course"))
			if (e.getAsJsonObject().get("user_course_id").getAsInt() == id)
				return e.getAsJsonObject();
		return null;
	}

	/** Logs in and opens the tab (selected through MainActivity's TabHost). */
	private void openTab() throws Exception {
		logIn("zhangsan", "Study2024");
		showTab();
	}

	private void showTab() throws Exception {
		// Opens a new MainActivity each time, so calling showTab again rebuilds the screen; index
		// 2 is the third tab, and settle() runs before the caller reads any row.
		main = open(MainActivity.class, new Intent());
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);
		settle();
	}

	private void tap(int id) throws Exception {
		main.findViewById(id).performClick();
		settle();
	}

	private ListView list() {
		return (ListView) main.findViewById(R.id.delListView);
	}

	/** The rows the course list shows: name and, where shown, progress. */
	private String rows() {
		// Walks the list's child views, not its adapter, so only rows that are laid out count.
		// Each row gives its name, then a space and the progress text when that view is VISIBLE,
		// then ';'. A required row at 30 % reads "新时代党的建设总要求 30.0%;", and an empty list gives "".
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list().getChildCount(); i++) {
			View row = list().getChildAt(i);
			b.append(((TextView) row.findViewById(R.id.course_name)).getText());
			TextView progress = (TextView) row.findViewById(R.id.tv_progress);
			if (progress.getVisibility() == View.VISIBLE)
				b.append(' ').append(progress.getText());
			b.append(';');
		}
		return b.toString();
	}

	private String text(View v, int id) {
		// Assumes the view with that id exists and is a TextView; otherwise it throws
		// NullPointerException or ClassCastException and the test fails there.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void unstudiedRequiredCoursesByBatch() throws Exception {
		enrolment(5001).addProperty("status", 1); // 101 done: no longer unstudied
		// A second batch holding the unstudied required course 104 gives the batch popup two
		// entries; the list opens on the first batch, which leaves only course 103.
		add("assign", "{assign_id:2, assign_name:'2024年第二批必修课', course_id:104}");
		add("user_course", "{user_course_id:5005, user_id:1001, course_id:104, assign_id:2, class_id:0, type:0, status:0,"
				+ " complete_year:'', elective_time:'2024-09-01 08:00:00', progress:0}");
		openTab();
		assertEquals("党史专题讲座;", rows());
		assertEquals("2024年第一批必修课", text(list().getChildAt(0), R.id.tv_assign_name));

		tap(R.id.tv_pici);
		// The batch chooser is the application's most recently shown PopupWindow, found through
		// Robolectric's shadow of the application.
		ListView batches = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.assign_list);
		assertEquals(2, batches.getCount());
		// Position 1 (id 1) picks the second batch, which switches the list to course 104 and that
		// batch's name.
		batches.performItemClick(null, 1, 1);
		settle();
		assertEquals("网络安全知识;", rows());
		assertEquals("2024年第二批必修课", text(list().getChildAt(0), R.id.tv_assign_name));
	}

	@Test
	public void noBatchAsksNothingToStudy() throws Exception {
		for (int id : new int[] { 5001, 5002 }) { // both become electives: no batch
			enrolment(id).addProperty("type", 1);
			enrolment(id).addProperty("assign_id", 0);
		}
		openTab();
		tap(R.id.tv_pici);
		// With no required enrolment left, tapping the batch selector shows this alert instead of
		// the popup.
		assertEquals("您本年度没有未学的必修课！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void tabMadeAgainLoadsUnstudiedList() throws Exception {
		openTab();
		// The completed view is chosen first, so the final assertion shows that leaving the tab
		// and coming back returns to the unstudied list of courses 101 and 103.
		tap(R.id.rl_yiwancheng);
		TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
		tabs.setCurrentTab(0);
		tabs.setCurrentTab(2);
		settle();
		assertEquals("新时代党的建设总要求;党史专题讲座;", rows());
	}

	@Test
	public void requiredAndElectiveCoursesWithProgress() throws Exception {
		// Elective course 104 with progress 0.5 is shown as "50.0%", so progress is held as a
		// fraction and shown times 100 with one decimal; the fixture's course 101 likewise shows
		// "30.0%".
		add("user_course", "{user_course_id:5006, user_id:1001, course_id:104, assign_id:0, class_id:0, type:1, status:0,"
				+ " complete_year:'', elective_time:'2024-05-01 08:00:00', progress:0.5}");
		openTab();
		tap(R.id.rl_bixiu);
		assertEquals("新时代党的建设总要求 30.0%;党史专题讲座 0.0%;", rows());
		tap(R.id.rl_xuanxiu);
		assertEquals("网络安全知识 50.0%;", rows());
	}

	private void swipe(int row) {
		View v = list().getChildAt(row);
		// Drags along the row's vertical middle (a row at top 0 with height 100 gives y = 50) from
		// x 900 through 600 to 500, a 400-pixel leftward swipe, with downTime, eventTime and
		// metaState all 0.
		float y = v.getTop() + v.getHeight() / 2f;
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 900 }, { MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 500 } })
			list().dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], y, 0));
	}

	@Test
	public void swipedElectiveIsDropped() throws Exception {
		add("user_course", "{user_course_id:5006, user_id:1001, course_id:104, assign_id:0, class_id:0, type:1, status:0,"
				+ " complete_year:'', elective_time:'2024-05-01 08:00:00', progress:0}");
		openTab();
		tap(R.id.rl_bixiu);
		// A required course swiped the same way keeps its delete button GONE; only the elective
		// list below exposes it.
		swipe(0);
		assertEquals(View.GONE, list().getChildAt(0).findViewById(R.id.tv_delete).getVisibility());

		tap(R.id.rl_xuanxiu);
		swipe(0);
		list().getChildAt(0).findViewById(R.id.tv_delete).performClick();
		// The confirmation uses its own layout, so its message and button are looked up in the
		// dialog window's decor view rather than through ShadowAlertDialog.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("您确定退选这门课程？", text(dialog, R.id.tv_dialog_message));
		dialog.findViewById(R.id.btn_positive).performClick();
		settle();
		assertEquals("退选成功", ShadowToast.getTextOfLatestToast());
		// The drop is checked three ways: the list is empty, the fake server no longer has
		// enrolment 5006, and the local elective count for course 104 is 0.
		assertEquals("", rows());
		assertEquals(null, enrolment(5006));
		assertEquals(0, MyDbHelper.getInstance(main).getElectiveCount(104));
	}

	@Test
	public void completedCoursesOfChosenYear() throws Exception {
		// Moving the only completed enrolment (5003, elective 102) to last year leaves the
		// current-year chip empty and puts the course under the second chip at 100.0%.
		enrolment(5003).addProperty("complete_year", String.valueOf(LAST_YEAR));
		openTab();
		tap(R.id.rl_yiwancheng);
		ViewGroup years = (ViewGroup) main.findViewById(R.id.hsv_content);
		assertEquals("本年度", text(years.getChildAt(0), R.id.tv));
		assertEquals("", rows());
		years.getChildAt(1).performClick();
		settle();
		assertEquals(LAST_YEAR + "年", text(years.getChildAt(1), R.id.tv));
		assertEquals("公文写作规范 100.0%;", rows());
	}

	@Test
	public void studyRecordSumsHoursOfYear() throws Exception {
		enrolment(5001).addProperty("status", 1); // required 101, 2 hours
		enrolment(5001).addProperty("complete_year", String.valueOf(LAST_YEAR));
		enrolment(5003).addProperty("complete_year", String.valueOf(LAST_YEAR)); // elective 102, 1 hour
		add("user_course", "{user_course_id:5007, user_id:1001, course_id:103, assign_id:0, class_id:7, type:0, status:1,"
				+ " complete_year:'" + LAST_YEAR + "', elective_time:'', progress:1}"); // class course 103, 3 hours
		openTab();
		tap(R.id.rl_studyfiles);
		// All three completions now fall in last year, so the current year starts at 0.00 hours.
		assertEquals("0.00", text(main.getWindow().getDecorView(), R.id.tv_totalhours));
		((ViewGroup) main.findViewById(R.id.hsv_content)).getChildAt(1).performClick();
		settle();
		View v = main.getWindow().getDecorView();
		// Last year's hours are split by kind of enrolment: required 101 gives 2, elective 102
		// gives 1, and course 103 taken through class 7 gives 3, so the total is 2 + 1 + 3 = 6.00.
		assertEquals("2.00 1.00 3.00 6.00", text(v, R.id.tv_bixiuhours) + " " + text(v, R.id.tv_xuanxiuhours) + " "
				+ text(v, R.id.tv_classhours) + " " + text(v, R.id.tv_totalhours));

		// With no active network, clicking the same year again still shows 6.00; the total is read
		// straight after the click, with no settle() in between.
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		((ViewGroup) main.findViewById(R.id.hsv_content)).getChildAt(1).performClick();
		assertEquals("6.00", text(v, R.id.tv_totalhours));
	}

	@Test
	public void courseRowOpensCoursePage() throws Exception {
		openTab();
		tap(R.id.rl_bixiu);
		list().performItemClick(list().getChildAt(0), 0, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
		// Each extra defaults to -9, so an extra missing from the intent shows up as -9 instead of
		// passing as 0. The expected values are course 101, batch 1, enrolment 5001 and courseType
		// 0.
		assertEquals("101 1 5001 0", next.getIntExtra("course_id", -9) + " " + next.getIntExtra("assign_id", -9) + " "
				+ next.getIntExtra("user_course_id", -9) + " " + next.getIntExtra("courseType", -9));
	}

	/** The courses, their items and zhangsan's enrolments stored as the course pages store them, and download rows (item, status). */
	private MyDbHelper downloads(Object... rows) throws Exception {
		// Gives external storage 100 blocks, 40 free and 40 available; the storage bar and label
		// checked at the end of downloadsByCourseStartPauseAndStorage read these figures.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 40, 40);
		MyDbHelper db = coursesSaved();
		// rows alternates sco id and status, so an odd count throws ArrayIndexOutOfBoundsException
		// when the status is read.
		for (int i = 0; i < rows.length; i += 2) {
			Download_Course d = new Download_Course();
			d.setCourse_sco_id((String) rows[i]);
			// The day counts down by pair (9, 7, 5, 3, 1), so earlier pairs get later create
			// times; a sixth pair would give a malformed day.
			d.setCreate_time("2024-05-0" + (9 - i) + " 10:00:00");
			// The path is built from the course number and the first segment of the item's
			// sco_url; for 101_2 that is the directory for C101 and s1, which
			// deletingChosenDownloadStartsNextQueued creates.
			d.setPath(MyApplication.getCoursePathDir(db.getStartCourse((String) rows[i]).getCourse_no(),
					db.getCourseScorm((String) rows[i]).getSco_url().split("/")[0]) + "/1.mp4");
			db.saveDownloadCourse(d);
			// The status is written after the save, so each row ends up with the status passed in.
			db.updateDownloadCourseStatus((String) rows[i], (Integer) rows[i + 1]);
		}
		return db;
	}

	private ExpandableListView downloadList() {
		return (ExpandableListView) main.findViewById(R.id.elv_list);
	}

	/** The rows of the download list: course names, and items with their status. */
	private String downloadRows() {
		// Group rows are recognised by having a tv_course_name view; child rows give item name and
		// status. With each course's group expanded, flat positions run group 0, its item, group
		// 1, its item.
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < downloadList().getChildCount(); i++) {
			View row = downloadList().getChildAt(i);
			b.append(row.findViewById(R.id.tv_course_name) != null ? text(row, R.id.tv_course_name)
					: text(row, R.id.tv_sco_name) + " " + text(row, R.id.tv_status)).append('|');
		}
		return b.toString();
	}

	private void clickDownload(int flatPosition) throws Exception {
		// Passes the child view at the same flat index as the clicked view, with 0 as the id.
		downloadList().performItemClick(downloadList().getChildAt(flatPosition), flatPosition, 0);
		settle();
	}

	@Test
	public void downloadsByCourseStartPauseAndStorage() throws Exception {
		logIn("zhangsan", "Study2024");
		downloads("101_2", DownloadStatus.DOWNLOADING, "102_2", DownloadStatus.WAIT);
		showTab();
		tap(R.id.rl_xiazai);
		assertEquals("新时代党的建设总要求|1.1 主线与统领 下载中|公文写作规范|1.1 版头与主体 等待|", downloadRows());
		tap(R.id.btn_pause_download);
		assertEquals("新时代党的建设总要求|1.1 主线与统领 暂停|公文写作规范|1.1 版头与主体 暂停|", downloadRows());
		tap(R.id.btn_start_download);
		// Once started, both items leave the in-progress view; rbCompleted switches the same list
		// to finished downloads, where both show as downloaded.
		assertEquals("", downloadRows());
		main.findViewById(R.id.rbCompleted).performClick();
		settle();
		assertEquals("新时代党的建设总要求|1.1 主线与统领 已下载|公文写作规范|1.1 版头与主体 已下载|", downloadRows());
		// 60 is the used share: 100 blocks with 40 available leaves 60 %. With 4096-byte blocks
		// the label formats 100 × 4096 = 409,600 bytes as 410 kB and 40 × 4096 = 163,840 bytes as
		// 164 kB.
		assertEquals(60, ((ProgressBar) main.findViewById(R.id.pb_size)).getProgress());
		assertEquals("总空间:410 kB/剩余:164 kB", text(main.getWindow().getDecorView(), R.id.pb_tv));
	}

	@Test
	public void deletingChosenDownloadStartsNextQueued() throws Exception {
		logIn("zhangsan", "Study2024");
		MyDbHelper db = downloads("101_2", DownloadStatus.DOWNLOADING, "102_2", DownloadStatus.WAIT);
		// The file is created at the path downloads() stored for 101_2, so the test can see the
		// delete remove that directory.
		File dir = new File(MyApplication.getCoursePathDir("C101", "s1"));
		dir.mkdirs();
		new File(dir, "1.mp4").createNewFile();
		showTab();
		tap(R.id.rl_xiazai);
		tap(R.id.tv_edit);
		// Select all switches the button's label, and the second tap clears the selection again,
		// so only the item at flat position 1 (course 101's item) is deleted.
		tap(R.id.btn_selete_all);
		assertEquals("取消全选", ((TextView) main.findViewById(R.id.btn_selete_all)).getText());
		tap(R.id.btn_selete_all);
		clickDownload(1);
		tap(R.id.btn_detele);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除已选下载！", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(dir.exists());
		// -1 means 101_2 has no download row left; the waiting 102_2 then runs and ends as
		// DOWNLOAD_COMPLETE.
		assertEquals(-1, db.check_Download_Status("101_2"));
		assertEquals(DownloadStatus.DOWNLOAD_COMPLETE, db.check_Download_Status("102_2"));
	}

	@Test
	public void downloadedItemPlaysForChosenEnrolmentAndCourseRowOpensPage() throws Exception {
		// A second enrolment (5006, elective) in course 101 makes the item's chooser list two
		// enrolments for that course.
		add("user_course", "{user_course_id:5006, user_id:1001, course_id:101, assign_id:0, class_id:0, type:1, status:0,"
				+ " complete_year:'', elective_time:'2024-05-01 08:00:00', progress:0}");
		logIn("zhangsan", "Study2024");
		downloads("101_2", DownloadStatus.DOWNLOAD_COMPLETE);
		showTab();
		tap(R.id.rl_xiazai);
		main.findViewById(R.id.rbCompleted).performClick();
		settle();
		// The network is switched off before playing, so the downloaded item is opened offline.
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		clickDownload(1);
		ListView chooser = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mListview);
		assertEquals(2, chooser.getCount());
		// Position 1 is enrolment 5006; the player receives that id, DownloadType true and the
		// item's Scorm.
		chooser.performItemClick(null, 1, 1);
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(SingleVideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("5006 true", play.getIntExtra("user_course_id", 0) + " " + play.getBooleanExtra("DownloadType", false));
		assertEquals("101_2", ((Scorm) play.getSerializableExtra("scrom")).getCourse_sco_id());

		// The group row's detail button shows the same kind of chooser; position 0 is the required
		// enrolment 5001 in batch 1.
		downloadList().getChildAt(0).findViewById(R.id.tv_course_detail).performClick();
		chooser = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mListview);
		chooser.performItemClick(null, 0, 0);
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(CourseDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("101 1 5001 0", page.getIntExtra("course_id", -9) + " " + page.getIntExtra("assign_id", -9) + " "
				+ page.getIntExtra("user_course_id", -9) + " " + page.getIntExtra("courseType", -9));
	}

	@Test
	public void queuedDownloadResumesWhenNoneRuns() throws Exception {
		logIn("zhangsan", "Study2024");
		MyDbHelper db = downloads("102_2", DownloadStatus.WAIT);
		showTab();
		// Only a waiting item is seeded, and opening the tab is enough for it to end as
		// DOWNLOAD_COMPLETE.
		assertEquals(DownloadStatus.DOWNLOAD_COMPLETE, db.check_Download_Status("102_2"));
	}
}
