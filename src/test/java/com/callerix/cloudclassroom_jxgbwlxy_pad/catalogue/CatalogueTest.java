/*
 * Drives the catalogue screens through clicks, taps and drags against the server's data. Each test
 * checks what a screen shows and which screen it starts, with which extras. Before each test every
 * date in the data is moved by SHIFT years. Helpers read screens as text (texts, names), click
 * labelled children (pick), feed touch events (tap), cut the network (offline) and take started
 * intents (started).
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.AppTestBase;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.CourseDetailActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.CourseListActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.MainActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.MicroActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.NotificationActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.SerachActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.SetActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.TeacherMoreActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.DateUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.view.MyScrollView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

/** The catalogue's jobs as a user runs them against the server replacement. */
public class CatalogueTest extends AppTestBase {
	/** Years the data's dates move by, as if this were 2026: its years (2023-2025) stay inside the app's five-year strips. */
	static final int SHIFT = Calendar.getInstance().get(Calendar.YEAR) - 2026;

	/** The year a year of the data has become. */
	static String year(int dataYear) {
		// With SHIFT -1, year(2024) gives "2023".
		return String.valueOf(dataYear + SHIFT);
	}

	@Before
	public void moveDates() {
		// Superclass @Before methods run first, so the server is already up when its data is
		// shifted, still before the test body sends anything.
		move(server.data);
	}

	/** Moves every date ("yyyy-..." or a bare year) under e by SHIFT years. */
	static void move(JsonElement e) {
		// Arrays and objects are walked recursively; a primitive passed in directly is left as it
		// is.
		if (e.isJsonArray())
			for (JsonElement c : e.getAsJsonArray())
				move(c);
		else if (e.isJsonObject())
			for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
				// Non-primitive values become "", so they fail the match and are recursed into
				// instead.
				String v = f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : "";
				// Only JSON strings of the form 20NN or 20NN-… change. With SHIFT 1, "2024-…"
				// becomes "2025-…", while numbers and text such as a notice title beginning 2024年度
				// stay as they are.
				if (v.matches("20\\d\\d(-.*)?") && f.getValue().getAsJsonPrimitive().isString())
					f.setValue(new JsonPrimitive(year(Integer.parseInt(v.substring(0, 4))) + v.substring(4)));
				else
					move(f.getValue());
			}
	}

	/** Every text shown under the view, one per line (after the pending layout). */
	static String texts(View v) {
		// Idling first lets pending layout and posted updates show in the text.
		shadowOf(Looper.getMainLooper()).idle();
		// A hidden view adds nothing, and neither does anything under it; null is treated the
		// same.
		if (v == null || v.getVisibility() != View.VISIBLE)
			return "";
		// The walk is pre-order: a TextView's own text comes first, then its children, so a row
		// with a title and a count gives "title\ncount\n".
		StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	static void offline(Context c) {
		// Robolectric then reports no active network to the app.
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/**
	 * Waits until the sync started by MainActivity has stored two assigned courses, then goes
	 * offline. After that the learn tab's lists can only come from what the sync stored.
	 */
	@Test
	public void courseSyncFillsTheLearnCentreLists() throws Exception {
		logIn("zhangsan", "Study2024");
		MainActivity main = open(MainActivity.class, null);
		MyDbHelper db = MyDbHelper.getInstance(main);
		waitFor(() -> db.getAssignList().size() == 2);
		offline(main);
		((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);
		waitFor(() -> texts(main.findViewById(R.id.list_learn)).contains("党史专题讲座"));
		assertTrue(texts(main.findViewById(R.id.list_learn)).contains("新时代党的建设总要求"));
		main.findViewById(R.id.rl_yiwancheng).performClick();
		pick((ViewGroup) main.findViewById(R.id.hsv_content), year(2024) + "年");
		waitFor(() -> texts(main.findViewById(R.id.list_learn)).contains("公文写作规范"));
	}

	/** The screen the activity started last, checked to be of class c. */
	static Intent started(Activity a, Class<?> c) {
		// getNextStartedActivity removes the intent it returns. It gives null when nothing was
		// started, and the test then stops at getComponent.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/** A finger's tap on the middle of the view. */
	static void tap(View v) {
		// A down and an up 50 ms apart at the centre count as a click, not a long press. Idling
		// then runs the click the view posts on the up.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	MainActivity home() throws Exception {
		logIn("zhangsan", "Study2024");
		MainActivity main = open(MainActivity.class, null);
		// Three rows in ll_view mark the recommend data as loaded.
		waitFor(() -> ((ViewGroup) main.findViewById(R.id.ll_view)).getChildCount() == 3);
		return main;
	}

	@Test
	public void recommendTabOpensBannersRowsAndTeachers() throws Exception {
		MainActivity main = home();
		ViewPager vp = (ViewPager) main.findViewById(R.id.vp);
		// Three banners give three dots.
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.ll_dot)).getChildCount());
		tap(vp);
		// A tap on the first banner opens course 101.
		assertEquals(101, started(main, CourseDetailActivity.class).getIntExtra("course_id", 0));
		// The banner pager advances by itself, and waiting for item 1 shows it. setCurrentItem
		// without animation then brings each banner to the front for a tap.
		waitFor(() -> vp.getCurrentItem() == 1);
		vp.setCurrentItem(2, false);
		tap(vp);
		// The third banner opens a web address.
		assertEquals(Uri.parse("http://www.learning.example/tm/news/2024.html"), shadowOf(main).getNextStartedActivity().getData());
		vp.setCurrentItem(1, false);
		tap(vp);
		// The second banner is a subject: list type 8 with the subject's id and name.
		Intent subject = started(main, CourseListActivity.class);
		assertEquals(8, subject.getIntExtra("type", 0));
		assertEquals(1, subject.getIntExtra("subject_id", 0));
		assertEquals("党建理论", subject.getStringExtra("name"));

		ViewGroup rows = (ViewGroup) main.findViewById(R.id.ll_view);
		// The more button of row r opens list type 5 + r (5, 6, 7), named after that row's
		// category.
		for (int r = 0; r < 3; r++) {
			rows.getChildAt(r).findViewById(R.id.iv_more).performClick();
			Intent more = started(main, CourseListActivity.class);
			assertEquals(5 + r, more.getIntExtra("type", 0));
			assertEquals(((TextView) rows.getChildAt(r).findViewById(R.id.tv_category)).getText(), more.getStringExtra("name"));
		}
		GridView best = (GridView) rows.getChildAt(2).findViewById(R.id.gv_course);
		// The row's first cell gives its marker text, then the course name.
		assertTrue(texts(best).startsWith("精\n党史专题讲座\n"));
		best.performItemClick(null, 0, 0);
		assertEquals(103, started(main, CourseDetailActivity.class).getIntExtra("course_id", 0));
		GridView teachers = (GridView) main.findViewById(R.id.gview);
		// The teacher at position 2 opens type 11 with teacher_id 3.
		teachers.performItemClick(null, 2, 2);
		Intent teacher = started(main, CourseListActivity.class);
		assertEquals(11, teacher.getIntExtra("type", 0));
		assertEquals(3, teacher.getIntExtra("teacher_id", 0));
		main.findViewById(R.id.iv_more1).performClick();
		started(main, TeacherMoreActivity.class);
		main.findViewById(R.id.tv_set).performClick();
		started(main, SetActivity.class);
		main.findViewById(R.id.iv_micro).performClick();
		assertEquals("1001", started(main, MicroActivity.class).getStringExtra("user_id"));
	}

	@Test
	public void recommendPullReloadsAndOfflineShowsTheCache() throws Exception {
		MainActivity main = home();
		// Removing the third banner on the server lets the test tell a reload from the first
		// answer by its dot count.
		server.data.getAsJsonArray("banner").remove(2);
		View pull = main.findViewById(R.id.pull_refresh_scrollview);
		long t = SystemClock.uptimeMillis();
		// A drag at x 640 from y 100 to 600 in 50 px steps: one down, ten moves, then an up. The
		// dot count that follows shows the pull triggered a reload.
		for (int y = 100; y <= 600; y += 50)
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, y == 100 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 640, y, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 640, 600, 0));
		waitFor(() -> ((ViewGroup) main.findViewById(R.id.ll_dot)).getChildCount() == 2);
		offline(main);
		// A new screen opened offline shows the network toast and the reloaded cache, with two
		// dots rather than three.
		MainActivity again = open(MainActivity.class, null);
		assertEquals(main.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
		assertEquals(2, ((ViewGroup) again.findViewById(R.id.ll_dot)).getChildCount());
		assertTrue(texts(again.findViewById(R.id.ll_view)).contains("党史专题讲座"));
	}

	/** Clicks the child of the strip whose text is label. */
	static void pick(ViewGroup strip, String label) {
		// The whole text must equal the label plus a newline, so longer texts do not match. Every
		// matching child is clicked, and no match clicks nothing.
		for (int i = 0; i < strip.getChildCount(); i++)
			if (texts(strip.getChildAt(i)).equals(label + "\n"))
				strip.getChildAt(i).performClick();
	}

	@Test
	public void categoryTabFiltersSubjectsAndOpensThem() throws Exception {
		// Twelve copies of the first subject (ids 10 to 21), dated in data year 2025, bring the
		// total to 14, the unfiltered count checked below.
		for (int i = 0; i < 12; i++) {
			JsonObject s = server.data.getAsJsonArray("subjects").get(0).getAsJsonObject().deepCopy();
			s.addProperty("id", 10 + i);
			s.addProperty("create_time", year(2025) + "-01-01 09:00:00");
			server.data.getAsJsonArray("subjects").add(s);
		}
		logIn("zhangsan", "Study2024");
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(R.id.tabhost);
		tabs.setCurrentTab(1);
		// (MainActivity's course sync may close the loading dialog first: wait for the subjects themselves)
		waitFor(() -> main.findViewById(R.id.myscroll) != null
				&& ((GridView) main.findViewById(R.id.myscroll).findViewById(R.id.gview)).getAdapter().getCount() == 14);
		GridView subjects = (GridView) main.findViewById(R.id.myscroll).findViewById(R.id.gview);
		ViewGroup years = (ViewGroup) main.findViewById(R.id.hsv_content);
		pick(years, year(2024) + "年");
		// Only one subject falls in data year 2024, and its hours line has a colour span around
		// the number.
		assertEquals("党建理论\n共2门课程\n(5.0学时)\n", texts(subjects));
		Spanned hours = (Spanned) ((TextView) subjects.getChildAt(0).findViewById(R.id.tv_total_period)).getText();
		ForegroundColorSpan blue = hours.getSpans(0, hours.length(), ForegroundColorSpan.class)[0];
		assertEquals("5.0", hours.subSequence(hours.getSpanStart(blue), hours.getSpanEnd(blue)).toString());
		// Switching with tv_mic_class under the same year leaves nothing.
		main.findViewById(R.id.tv_mic_class).performClick();
		assertEquals(0, subjects.getAdapter().getCount());
		screen.pause().stop().restart().resume(); // back from another screen: the year and type chosen stay
		pick(years, "所有年份");
		assertEquals("党建微课\n共1门课程\n(2.0学时)\n", texts(subjects));
		main.findViewById(R.id.tv_all).performClick();
		assertEquals(14, subjects.getAdapter().getCount());
		assertTrue(texts(subjects).contains("党建微课"));

		MyScrollView scroll = (MyScrollView) main.findViewById(R.id.myscroll);
		scroll.scrollTo(0, 400);
		// Scrolled down, the floating header shows the current choice, and clicking it scrolls
		// back to the top.
		assertEquals("党的建设-所有年份\n", texts(main.findViewById(R.id.tv_suspension)));
		main.findViewById(R.id.tv_suspension).performClick();
		assertEquals(0, scroll.getScrollY());
		subjects.performItemClick(null, 0, 0);
		Intent list = started(main, CourseListActivity.class);
		assertEquals(8, list.getIntExtra("type", 0));
		assertEquals(1, list.getIntExtra("subject_id", 0));

		GridView categories = (GridView) main.findViewById(R.id.gv_category);
		// Categories 2 and 3 reload the subject grid from the server. Category 2 hides the year
		// strip, and its subjects open lists of type 12.
		main.findViewById(R.id.tv_mic_class).performClick();
		categories.performItemClick(null, 2, 2);
		waitFor(() -> texts(subjects).startsWith("国策解读"));
		assertEquals(1, subjects.getAdapter().getCount());
		assertEquals(View.GONE, main.findViewById(R.id.hsv_view).getVisibility());
		subjects.performItemClick(null, 0, 0);
		assertEquals(12, started(main, CourseListActivity.class).getIntExtra("type", 0));
		categories.performItemClick(null, 3, 3);
		waitFor(() -> texts(subjects).contains("公文写作"));
		assertTrue(texts(subjects).startsWith("党建微课"));
		main.findViewById(R.id.iv_search).performClick();
		started(main, SerachActivity.class);

		// The test leaves on category 2 and lets everything settle before the tab is rebuilt. The
		// rebuilt tab must start again at its first category, whose subjects open type 8.
		categories.performItemClick(null, 2, 2);
		settle();
		tabs.setCurrentTab(0);
		tabs.setCurrentTab(1); // the tab made again starts at its first category
		waitFor(() -> ((GridView) main.findViewById(R.id.myscroll).findViewById(R.id.gview)).getAdapter().getCount() == 14);
		((GridView) main.findViewById(R.id.myscroll).findViewById(R.id.gview)).performItemClick(null, 0, 0);
		assertEquals(8, started(main, CourseListActivity.class).getIntExtra("type", 0));
	}

	@Test
	public void categoryTabWithoutItsFileOffline() throws Exception {
		MainActivity main = home();
		// Going offline after the home screen has loaded means the category tab can only show what
		// earlier requests left; for this choice that is nothing.
		offline(main);
		((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
		settle();
		pick((ViewGroup) main.findViewById(R.id.hsv_content), year(2024) + "年");
		main.findViewById(R.id.tv_mic_class).performClick();
		assertEquals(0, ((GridView) main.findViewById(R.id.myscroll).findViewById(R.id.gview)).getAdapter().getCount());
	}

	@Test
	public void newestCoursesByPeriodAndByMonth() throws Exception {
		JsonArray courses = server.data.getAsJsonArray("courses");
		// Three courses get create times at different distances back from now, so the period and
		// month choices pick different subsets.
		courses.get(0).getAsJsonObject().addProperty("create_time", DateUtil.getCurrentTime());
		courses.get(3).getAsJsonObject().addProperty("create_time", DateUtil.getBetweenTime(-10) + " 09:00:00");
		courses.get(2).getAsJsonObject().addProperty("create_time", DateUtil.getBetweenTime(-40) + " 09:00:00");
		logIn("zhangsan", "Study2024");
		// Type 5 lists the newest courses. The default period leaves one of the older courses out
		// until 90天 is picked.
		CourseListActivity newest = open(CourseListActivity.class, new Intent().putExtra("type", 5).putExtra("name", "最新课程"));
		View list = newest.findViewById(R.id.delListView);
		waitFor(() -> texts(list).startsWith("新时代党的建设总要求"));
		assertTrue(texts(list).contains("网络安全知识") && !texts(list).contains("党史专题讲座"));
		pick((ViewGroup) ((ViewGroup) newest.findViewById(R.id.times_riqi)).getChildAt(0), "90天");
		waitFor(() -> texts(list).contains("党史专题讲座"));

		View mode = newest.findViewById(R.id.btn_select);
		ViewGroup years = (ViewGroup) ((ViewGroup) newest.findViewById(R.id.times_year)).getChildAt(0);
		ViewGroup months = (ViewGroup) ((ViewGroup) newest.findViewById(R.id.times_month)).getChildAt(0);
		// btn_select switches to the year and month strips. A year alone shows nothing until a
		// month is picked, and two clicks return to the same mode.
		mode.performClick();
		pick(years, year(2024));
		waitFor(() -> texts(list).isEmpty());
		pick(months, "05月");
		waitFor(() -> texts(list).startsWith("公文写作规范"));
		mode.performClick();
		mode.performClick();
		months.getChildAt(0).performClick();
		waitFor(() -> texts(list).startsWith("新时代党的建设总要求"));
		((ListView) list).performItemClick(null, 0, 0);
		Intent detail = started(newest, CourseDetailActivity.class);
		assertEquals(101, detail.getIntExtra("course_id", 0));
		// No enrolment is passed from this list, so user_course_id is -1.
		assertEquals(-1, detail.getIntExtra("user_course_id", 0));
	}

	/** The course names the list screen shows. */
	static String names(View list) {
		// Drops every line that contains a full-width colon, such as "label：value\n", leaving only
		// the course names.
		return texts(list).replaceAll("[^\n]*：[^\n]*\n", "");
	}

	static CourseListActivity list(int type, String key, int id) throws Exception {
		CourseListActivity a = open(CourseListActivity.class, new Intent().putExtra("type", type).putExtra(key, id));
		// dialog_loading is read straight from the activity, and its closing marks the list as
		// loaded.
		waitFor(() -> !a.dialog_loading.isShowing());
		return a;
	}

	/**
	 * An empty key with 0 is used for list types that take no id.
	 */
	static String courses(int type, String key, int id) throws Exception {
		return names(list(type, key, id).findViewById(R.id.delListView));
	}

	@Test
	public void courseListsByChannelSubjectTeacherAndYear() throws Exception {
		logIn("zhangsan", "Study2024");
		// Type 12 with subject 4 shows nothing by default and one course once year 2024 is picked.
		CourseListActivity forum = list(12, "subject_id", 4);
		assertEquals("", names(forum.findViewById(R.id.delListView)));
		pick((ViewGroup) forum.findViewById(R.id.hsv_content), year(2024) + "年");
		assertEquals("网络安全知识\n", names(forum.findViewById(R.id.delListView)));
		assertEquals("新时代党的建设总要求\n公文写作规范\n党史专题讲座\n网络安全知识\n", courses(6, "", 0));
		assertEquals("党史专题讲座\n新时代党的建设总要求\n", courses(7, "", 0));
		assertEquals("新时代党的建设总要求\n党史专题讲座\n", courses(8, "subject_id", 1));
		assertEquals("党史专题讲座\n", courses(11, "teacher_id", 3));
	}

	@Test
	public void searchFindsCoursesByNameOrLecturer() throws Exception {
		logIn("zhangsan", "Study2024");
		SerachActivity search = open(SerachActivity.class, null);
		SearchView box = (SearchView) search.findViewById(R.id.search);
		View list = search.findViewById(R.id.listView2);
		// A blank query starts no loading dialog.
		box.setQuery(" ", true);
		assertFalse(search.dialog_loading.isShowing());
		box.setQuery("党", true);
		waitFor(() -> names(list).equals("新时代党的建设总要求\n党史专题讲座\n"));
		// A lecturer's name finds that lecturer's course as well as course names do.
		box.setQuery("孙伟", true);
		waitFor(() -> names(list).equals("网络安全知识\n"));
		((ListView) list).performItemClick(null, 0, 0);
		Intent detail = started(search, CourseDetailActivity.class);
		assertEquals(104, detail.getIntExtra("course_id", 0));
		// The detail intent carries homeAndSearch 1 when it comes from search.
		assertEquals(1, detail.getIntExtra("homeAndSearch", 0));
	}

	@Test
	public void teacherDirectoryHasATabPerType() throws Exception {
		logIn("zhangsan", "Study2024");
		TeacherMoreActivity teachers = open(TeacherMoreActivity.class, null);
		GridView grid = (GridView) teachers.findViewById(R.id.gview);
		// Each tab of the directory shows one type of teacher, and the first tab is open at start.
		waitFor(() -> texts(grid).equals("陈明\n刘芳\n"));
		teachers.findViewById(R.id.retiveLayout02).performClick();
		assertEquals("赵强\n", texts(grid));
		teachers.findViewById(R.id.retiveLayout03).performClick();
		assertEquals("孙伟\n", texts(grid));
		grid.performItemClick(null, 0, 0);
		Intent list = started(teachers, CourseListActivity.class);
		assertEquals(11, list.getIntExtra("type", 0));
		assertEquals(4, list.getIntExtra("teacher_id", 0));
	}

	@Test
	public void microCoursesOpenTheirSubject() throws Exception {
		logIn("zhangsan", "Study2024");
		// user_id is passed as a string, as MainActivity passes it.
		MicroActivity micro = open(MicroActivity.class, new Intent().putExtra("user_id", "1001"));
		GridView grid = (GridView) micro.findViewById(R.id.gview);
		waitFor(() -> texts(grid).equals("党建微课\n共1门课程\n(2.0学时)\n公文写作\n共1门课程\n(1.0学时)\n"));
		grid.performItemClick(null, 1, 1);
		Intent list = started(micro, CourseListActivity.class);
		assertEquals(8, list.getIntExtra("type", 0));
		assertEquals(2, list.getIntExtra("subject_id", 0));
		assertEquals("公文写作", list.getStringExtra("name"));
	}

	@Test
	public void noticesAreListedAndStayReadAfterAReload() throws Exception {
		logIn("zhangsan", "Study2024");
		// Unread notices show a marker line before their title, and another user's notice must not
		// appear.
		Intent intent = new Intent().putExtra("relation_id", "jxgbwlxy");
		NotificationActivity notices = open(NotificationActivity.class, intent);
		ListView list = (ListView) notices.findViewById(R.id.mListview);
		waitFor(() -> texts(list).startsWith("未读\n本周六晚平台升级维护"));
		assertTrue(texts(list).contains("未读\n2024年度网络学习考核安排已发布") && !texts(list).contains("李四"));
		// Opening a notice shows its full text in a dialog and removes its unread marker.
		list.performItemClick(null, 0, 0);
		assertEquals("本周六晚平台升级维护，届时暂停访问。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(texts(list).startsWith("本周六晚平台升级维护"));
		// A second screen loads the notices again, and the first one stays read, so the read state
		// outlives the screen.
		NotificationActivity again = open(NotificationActivity.class, intent);
		waitFor(() -> !again.dialog_loading.isShowing());
		assertTrue(texts(again.findViewById(R.id.mListview)).startsWith("本周六晚平台升级维护"));
	}
}
