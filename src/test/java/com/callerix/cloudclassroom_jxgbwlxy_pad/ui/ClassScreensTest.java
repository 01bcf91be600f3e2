/*
 * Drives the class page's schedule, classmate, resource and chat screens under Robolectric. Each
 * test taps the class page from ClassTabTest.classPage, takes the intent it started and opens that
 * screen itself. Tests seed or change server.data before or during a load, then block in waitFor
 * until the asynchronous result reaches the views. To make requests fail, the chat tests point the
 * http.proxyPort system property at a local port that nothing listens on.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import static com.callerix.cloudclassroom_jxgbwlxy_pad.ui.ClassTabTest.classPage;
import static com.callerix.cloudclassroom_jxgbwlxy_pad.ui.ClassTabTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.AppTestBase;
import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Chat;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.TCourse;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The screens of the class page: schedule, classmates and groups, resources, chat. */
public class ClassScreensTest extends AppTestBase {

	@Test
	public void scheduleChoosesTheComingLastDate() throws Exception {
		// eight days: a week up to yesterday, then the day after tomorrow (today lies after the second-to-last)
		JsonArray days = new JsonArray();
		// One day in milliseconds, as a long so that d * day and the sum with currentTimeMillis
		// stay in long arithmetic.
		long day = 24 * 3600 * 1000L;
		for (int d : new int[] { -7, -6, -5, -4, -3, -2, -1, 2 }) {
			JsonObject o = new JsonObject();
			o.addProperty("class_id", 201);
			// The date is written in the pattern the schedule uses, and the course name carries
			// the day offset, so an assertion can tell which day a row came from.
			o.addProperty("course_date", new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis() + d * day)));
			o.addProperty("course_name", "第" + d + "天的课");
			days.add(o);
		}
		server.data.add("schedule", days);
		// Opens the schedule with the intent the class page started, so the class extras are
		// whatever the page passed.
		TeachSchdeulActivity a = open(TeachSchdeulActivity.class, tap(classPage(), R.id.tv_schedule));
		LinearLayout tabs = (LinearLayout) a.findViewById(R.id.hsv_content);
		// One tab per date. Index 7 (+2 days) is the only date after today, so it must be the
		// chosen, blue tab, and index 6 (yesterday) must not be.
		waitFor(() -> tabs.getChildCount() == 8);
		int blue = a.getResources().getColor(R.color.blue);
		assertEquals(blue, ((TextView) tabs.getChildAt(7)).getCurrentTextColor());
		assertTrue(((TextView) tabs.getChildAt(6)).getCurrentTextColor() != blue);
		ListView list = (ListView) a.findViewById(R.id.mList);
		// The list shows only the chosen date's courses, so its first row is the +2 day course
		// without any tap.
		assertEquals("第2天的课", ((TCourse) list.getItemAtPosition(0)).getCourse_name());
		// The horizontal scroller moves to bring the chosen last tab into view, which makes
		// scrollX grow above zero.
		waitFor(() -> a.findViewById(R.id.hsv_view).getScrollX() > 0);
		// Tapping the first tab refills the list at once. The next assertion runs without waitFor.
		tabs.getChildAt(0).performClick();
		assertEquals("第-7天的课", ((TCourse) list.getItemAtPosition(0)).getCourse_name());
		// offline, another class does not show this one's schedule
		shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// With no active network, class 203's schedule cannot load. Zero tabs shows it does not
		// reuse the dates loaded for 201.
		TeachSchdeulActivity other = open(TeachSchdeulActivity.class, new Intent().putExtra("class_id", "203"));
		assertEquals(0, ((LinearLayout) other.findViewById(R.id.hsv_content)).getChildCount());
	}

	@Test
	public void classmatesFilterAsTheUserTypesAndShowDetails() throws Exception {
		ClassDetailActivity page = classPage();
		GroupListActivity a;
		// Because the query is set inside the lock, the filter text is already in place when the
		// rows arrive. The wait below checks that the filter is applied to rows that come after
		// the query.
		synchronized (server) { // the server answers under this lock: the user types before the list has come
			a = open(GroupListActivity.class, tap(page, R.id.tv_classmate));
			((SearchView) a.findViewById(R.id.search)).setQuery("张", false);
		}
		ListView list = (ListView) a.findViewById(R.id.mList);
		waitFor(() -> list.getCount() == 3);
		// The details pane shows the first match even though no row has been tapped.
		assertEquals("张三 男,汉族 zhangsan@example.com 13800000001", details(a));
		((SearchView) a.findViewById(R.id.search)).setQuery("李", false);
		waitFor(() -> list.getCount() == 1);
		// A null view is enough here: position 0 of the filtered list (the single "李" match)
		// becomes the shown person.
		list.performItemClick(null, 0, 0);
		assertEquals("李四 女,汉族 lisi@example.com 13800000002", details(a));
		// a study group lists its own members
		GroupListActivity group = open(GroupListActivity.class, ClassTabTest.groupIntent(page, 1));
		waitFor(() -> ((ListView) group.findViewById(R.id.mList)).getCount() == 1);
		assertEquals("王五", ((TextView) group.findViewById(R.id.name)).getText().toString());
	}

	/**
	 * Joins name, sex, email and tel with single spaces. trim drops the leading space, and the sex
	 * view's text keeps its own comma.
	 */
	private static String details(GroupListActivity a) {
		String s = "";
		for (int id : new int[] { R.id.name, R.id.sex, R.id.email, R.id.tel })
			s += " " + ((TextView) a.findViewById(id)).getText();
		return s.trim();
	}

	@Test
	public void resourceDownloadsAndShowsOfflineWithTheStorageBar() throws Exception {
		// Registers 1000 blocks with 250 free and 250 available, so 750 of 1000 are in use. This
		// is where the 75 on the storage bar comes from.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250);
		TeachResActivity a = open(TeachResActivity.class, tap(classPage(), R.id.tv_resource));
		ListView list = (ListView) a.findViewById(R.id.mList);
		// getChildCount counts visible rows, and both resources fit on screen.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("教学计划", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		list.getChildAt(0).findViewById(R.id.iv_download).performClick();
		TextView status = (TextView) list.getChildAt(0).findViewById(R.id.tv_status);
		// The status text turns to "已下载" only after the file has been written to the resource
		// directory, which the next line checks.
		waitFor(() -> "已下载".equals(status.getText().toString()));
		assertTrue(new File(MyApplication.getResourceDir(), "plan.pdf").length() > 0);
		// The offline view lists only downloaded resources, so one row is left.
		a.findViewById(R.id.offline).performClick();
		waitFor(() -> list.getChildCount() == 1);
		assertTrue(((TextView) a.findViewById(R.id.pb_tv)).getText().toString().startsWith("已下载:"));
		// Progress 75 = (1000 − 250) / 1000 × 100 from the registered StatFs numbers.
		assertEquals(75, ((ProgressBar) a.findViewById(R.id.pb_size)).getProgress());
	}

	/**
	 * Reads the wrapped adapter because PullToRefreshListView's inner list wraps its data in a
	 * HeaderViewListAdapter. Counting the wrapper would include header and footer rows.
	 */
	private static List<String> shown(ChatActivity a) {
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++)
			texts.add(((Chat) adapter.getWrappedAdapter().getItem(i)).getContent());
		return texts;
	}

	/**
	 * Builds a chat row as the server stores it. relation_id "c201" matches the class uuid, and
	 * deleted 0 keeps the row visible.
	 */
	private static JsonObject chat(int id, int user, String content, String time) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("relation_id", "c201");
		o.addProperty("user_id", user);
		o.addProperty("content", content);
		o.addProperty("create_time", time);
		o.addProperty("deleted", 0);
		return o;
	}

	@Test
	public void chatShowsSendsAndFollowsTheServer() throws Exception {
		JsonArray rows = server.data.getAsJsonArray("chat");
		// Adds 22 messages (ids 5 to 26) on top of the rows already in server.data, each a minute
		// later than the one before.
		for (int i = 5; i <= 26; i++)
			rows.add(chat(i, 1002, "消息" + i, String.format("2024-04-09 09:%02d:00", i)));
		ClassDetailActivity page = classPage();
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, tap(page, R.id.tv_chat)).setup();
		ChatActivity a = c.get();
		// The first load shows 20 messages, oldest first, so the newest one ("消息26") is at index
		// 19.
		waitFor(() -> shown(a).size() == 20);
		assertEquals("消息26", shown(a).get(19));
		// scrolled to the top, pulling down brings the older ones, without the one deleted on the server
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.pull_refresh_list);
		pull.getRefreshableView().setSelection(0);
		// Allows position 1 as well as 0, since the list's header may take position 0.
		waitFor(() -> pull.getRefreshableView().getFirstVisiblePosition() <= 1);
		long t = SystemClock.uptimeMillis();
		// Down at y=100, moves to 150, 170 and 700, then up at 700. The long downward drag on the
		// top of the list is what starts the pull to refresh.
		int[] y = { 100, 150, 170, 700, 700 };
		for (int i = 0; i < 5; i++)
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_MOVE, 300, y[i], 0));
		waitFor(() -> shown(a).size() == 25);
		assertFalse(shown(a).contains("这条发错了"));
		String port = System.getProperty("http.proxyPort"); // a poll that fails keeps them
		// Binding port 0 takes a free port, and closing the socket leaves a port that refuses
		// connections. HTTP requests that use the proxy setting then fail.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		// download(0, 0) runs one poll directly. settle lets it fail, and the count must stay 25.
		a.download(0, 0);
		settle();
		assertEquals(25, shown(a).size());
		System.setProperty("http.proxyPort", port);

		((EditText) a.findViewById(R.id.et_sendmessage)).setText("大家辛苦了");
		a.findViewById(R.id.iv_send).performClick();
		// The pd spinner shows while the send is in flight and must be gone once the message is
		// listed.
		assertEquals(View.VISIBLE, a.findViewById(R.id.pd).getVisibility());
		waitFor(() -> shown(a).contains("大家辛苦了") && a.findViewById(R.id.pd).getVisibility() == View.GONE);
		// The sent message is stored as the last row of the server's chat data.
		assertEquals("大家辛苦了", rows.get(rows.size() - 1).getAsJsonObject().get("content").getAsString());

		// the user leaves and comes back twice; then someone writes and a message is deleted on the server
		c.pause().stop().restart().resume();
		waitFor(() -> !a.dialog_loading.isShowing());
		// Request count taken after the first return, so only what follows the second return is
		// counted.
		int asked = server.asked.size();
		c.pause().stop().restart().resume();
		long back = System.currentTimeMillis();
		waitFor(() -> !a.dialog_loading.isShowing());
		// Message 40 gets a far later time than the others, so it sorts newest. The row at index
		// 25 is marked deleted, and the wait below expects "消息26" to disappear.
		rows.add(chat(40, 1003, "下午的课改到三点", "2030-01-01 00:00:00"));
		rows.get(25).getAsJsonObject().addProperty("deleted", 1);
		// Sleeps until 5.5 s after the return, so at least one 5 s poll has had time to run.
		Thread.sleep(Math.max(0, back + 5500 - System.currentTimeMillis()));
		waitFor(() -> shown(a).contains("下午的课改到三点") && !shown(a).contains("消息26"));
		// after the load on coming back, one poll every 5 s (three pollers would ask three times as often)
		long polls = server.asked.subList(asked, server.asked.size()).stream().filter("chat.do"::equals).count() - 1;
		assertTrue("one poller: " + polls + " polls", polls <= 1 + (System.currentTimeMillis() - back) / 5000);
		c.pause().stop().destroy();
	}

	@Test
	public void failedChatRequestsTakeDownTheSpinnersAndKeepTheText() throws Exception {
		ClassDetailActivity page = classPage();
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, tap(page, R.id.tv_chat)).setup();
		ChatActivity a = c.get();
		// The loading dialog must be dismissed even though the load failed.
		waitFor(() -> !a.dialog_loading.isShowing());
		((EditText) a.findViewById(R.id.et_sendmessage)).setText("明天见");
		a.findViewById(R.id.iv_send).performClick();
		waitFor(() -> a.findViewById(R.id.pd).getVisibility() == View.GONE);
		// A failed send keeps the typed text in the box, so the user can send it again.
		assertEquals("明天见", ((EditText) a.findViewById(R.id.et_sendmessage)).getText().toString());
		c.pause().stop().destroy();
	}
}
