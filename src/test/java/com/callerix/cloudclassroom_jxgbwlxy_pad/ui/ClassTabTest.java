/*
 * Covers the class tab in MainActivity, the intents the class page starts, the photo album and the
 * exam web pages. The static helpers (classPage, classIntent, tap, groupIntent, name) are shared
 * with ClassScreensTest. They depend on Robolectric recording started activities rather than
 * launching them: a tap returns the intent, and the test opens the screen itself or just checks
 * its extras.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.AppTestBase;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.User_Class;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The class tab (我的班级), the class page, its album and the exam pages, against the server replacement. */
public class ClassTabTest extends AppTestBase {

	/** Logs in as zhangsan (a class teacher) and opens the page of his open class 201 as the class tab does. */
	static ClassDetailActivity classPage() throws Exception {
		logIn("zhangsan", "Study2024");
		return open(ClassDetailActivity.class, classIntent());
	}

	static Intent classIntent() {
		// All three extras are strings; class_id is "201", not an int.
		return new Intent().putExtra("class_id", "201").putExtra("name", "2024年春季中青年干部培训班").putExtra("uuid", "c201");
	}

	/** Taps the view and returns the screen it starts. */
	static Intent tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// Takes the next intent the activity started that no test has read yet. It is null if the
		// tap started nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Taps the i-th study group of the class page and returns the screen it starts. */
	static Intent groupIntent(ClassDetailActivity page, int i) throws Exception {
		GridView groups = (GridView) page.findViewById(R.id.gv_group);
		// The group grid fills asynchronously, so wait until position i exists before clicking it.
		waitFor(() -> groups.getCount() > i);
		groups.performItemClick(null, i, i);
		return shadowOf(page).getNextStartedActivity();
	}

	static String name(ListView list, int i) {
		return ((User_Class) list.getItemAtPosition(i)).getClass_name();
	}

	@Test
	public void classTabListsTheClassesAndOpensAnOpenOne() throws Exception {
		logIn("zhangsan", "Study2024");
		MainActivity main = open(MainActivity.class, new Intent());
		// Robolectric's TabHost keeps no tab buttons in the TabWidget: choose the tab as a tap on it does
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
		// The list view exists only once the tab's content is inflated, hence the null check
		// before the count.
		waitFor(() -> main.findViewById(R.id.list) != null && ((ListView) main.findViewById(R.id.list)).getCount() == 2);
		ListView list = (ListView) main.findViewById(R.id.list);
		// my classes first; a class teacher sees his own tab at once
		assertEquals(View.VISIBLE, main.findViewById(R.id.relativeLayout01).getVisibility());
		assertEquals("2023年秋季处级干部进修班", name(list, 1));
		// Row 1 is an ended class: tapping it only toasts and starts nothing, which the null check
		// on the next started intent proves.
		list.performItemClick(null, 1, 1);
		assertEquals("该班已结束，不能进行学习", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		list.performItemClick(null, 0, 0);
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(ClassDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("201 2024年春季中青年干部培训班 c201",
				page.getStringExtra("class_id") + " " + page.getStringExtra("name") + " " + page.getStringExtra("uuid"));

		// relativeLayout01 and relativeLayout03 switch the list to other sets of classes. The
		// first keeps two rows but with a different second class; the second shows three.
		main.findViewById(R.id.relativeLayout01).performClick();
		waitFor(() -> list.getCount() == 2 && "2024年乡村振兴专题研修班".equals(name(list, 1)));
		main.findViewById(R.id.relativeLayout03).performClick();
		waitFor(() -> list.getCount() == 3);
	}

	@Test
	public void classPageOpensEachScreenWithTheClass() throws Exception {
		ClassDetailActivity page = classPage();
		assertEquals("2024年春季中青年干部培训班", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("201", tap(page, R.id.tv_schedule).getStringExtra("class_id"));
		Intent mates = tap(page, R.id.tv_classmate);
		assertEquals(GroupListActivity.class.getName(), mates.getComponent().getClassName());
		// The classmate list reuses GroupListActivity with the class id as group_id, the class
		// uuid, and "同学名单" as its name.
		assertEquals("201 c201 同学名单", bun(mates));
		assertEquals("c201", tap(page, R.id.tv_resource).getBundleExtra("bun").getString("uuid"));
		Intent chat = tap(page, R.id.tv_chat);
		assertEquals(ChatActivity.class.getName() + " c201", chat.getComponent().getClassName() + " " + chat.getStringExtra("uuid"));
		// The second study group (index 1) passes its own id 302 and uuid g302.
		assertEquals("302 g302 第二学习小组", bun(groupIntent(page, 1)));
		assertEquals("第二学习小组", ((GridView) page.findViewById(R.id.gv_group)).getItemAtPosition(1));
	}

	/**
	 * Formats group_id, uuid and name from the "bun" bundle extra as one string for a single
	 * assertion.
	 */
	private static String bun(Intent i) {
		return i.getBundleExtra("bun").getInt("group_id") + " " + i.getBundleExtra("bun").getString("uuid") + " "
				+ i.getBundleExtra("bun").getString("name");
	}

	@Test
	public void albumShowsLikesAndTheOwnerDeletesHisPhoto() throws Exception {
		logIn("zhangsan", "Study2024");
		// Keeps the controller so the page can later be restarted, and the album reloaded, after
		// the deletion.
		ActivityController<ClassDetailActivity> c = Robolectric.buildActivity(ClassDetailActivity.class, classIntent()).setup();
		ClassDetailActivity page = c.get();
		GridView photos = (GridView) page.findViewById(R.id.gv_photo);
		waitFor(() -> photos.getChildCount() == 3);
		// newest first: 503 (no like), 502 (1), 501 (2, zhangsan's own)
		assertEquals("012", zan(photos, 0) + zan(photos, 1) + zan(photos, 2));
		// Tapping index 2 opens the viewer at that same photo.
		photos.performItemClick(photos.getChildAt(2), 2, 2);
		PhotoViewActivity view = open(PhotoViewActivity.class, shadowOf(page).getNextStartedActivity());
		ViewPager pager = (ViewPager) view.findViewById(R.id.vp_photo);
		assertEquals(2, pager.getCurrentItem());
		View own = null;
		// Scans only the pages the ViewPager has created. At most one of them may show the delete
		// button.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View delete = pager.getChildAt(i).findViewById(R.id.iv_delete);
			if (delete.getVisibility() == View.VISIBLE) {
				assertNull("only his own photo offers 删除", own);
				own = delete;
			}
		}
		own.performClick();
		// Confirms the deletion. The viewer finishes, and the server's photo array drops from
		// three to two.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> view.isFinishing());
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.data.getAsJsonArray("photo").size());
		// Restarting the page refreshes the album, which must now show two photos.
		c.pause().stop().restart().resume();
		waitFor(() -> photos.getChildCount() == 2);
	}

	private static String zan(ViewGroup grid, int i) {
		return ((TextView) grid.getChildAt(i).findViewById(R.id.tv_zan)).getText().toString();
	}

	@Test
	public void examPagesLoadTheirUrls() throws Exception {
		ClassDetailActivity page = classPage();
		ActivityController<LocalWebActivity> c = Robolectric.buildActivity(LocalWebActivity.class, tap(page, R.id.tv_exam)).setup();
		WebView exam = (WebView) c.get().findViewById(R.id.mWebView);
		// The exam address is built from the class id and the logged-in user's id (1001).
		assertEquals("http://www.jxgbwlxy.gov.cn/tm/device/exam_user!classExam.do?class_id=201&user_id=1001",
				shadowOf(exam).getLastLoadedUrl());
		// the exam goes on to a question; the user switches away and back: the page stays where it was
		String question = "http://www.jxgbwlxy.gov.cn/tm/device/exam_user!question.do?n=2";
		// Calls the WebViewClient the same way a link in the page would. After the restart the
		// last loaded URL is still the question, so the page was not reset to the exam list.
		shadowOf(exam).getWebViewClient().shouldOverrideUrlLoading(exam, question);
		c.pause().stop().restart().resume();
		assertEquals(question, shadowOf(exam).getLastLoadedUrl());
		LocalWebActivity evaluation = open(LocalWebActivity.class, tap(page, R.id.tv_evaluation));
		assertEquals("http://www.jxgbwlxy.gov.cn/tm/device/evaluation.do?class_id=201&user_id=1001",
				shadowOf((WebView) evaluation.findViewById(R.id.mWebView)).getLastLoadedUrl());
		MainActivity main = open(MainActivity.class, new Intent());
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(4);
		// Runs the pending fragment transactions so the tab 4 fragment and its WebView exist
		// before they are read.
		main.getSupportFragmentManager().executePendingTransactions();
		assertEquals("http://www.academy.example/tm/device/exam_user!getExamList.do?user_id=1001",
				shadowOf((WebView) main.findViewById(R.id.mWebView)).getLastLoadedUrl());
	}
}
