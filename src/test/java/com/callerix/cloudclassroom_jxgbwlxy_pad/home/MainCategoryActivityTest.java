/*
 * Runs the home screen, and the screens it opens, under Robolectric against the test server from
 * AppTestBase. Helpers log in, tap a tile and return the Intent it started, and read a TextView.
 * Others post a login for an account straight to the login URL, as another device would, fetch the
 * latest popup, and clear the active network to act offline. Tests cover the stats line, unread
 * notices, portal pages, the forum, help, an external app tile, sign-out, back, the update check,
 * study-record sync and forced logout. Much of this runs as background work, so tests poll with
 * waitFor before asserting.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.AppTestBase;
import com.callerix.cloudclassroom_jxgbwlxy_pad.HttpUrls;
import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.NoticeInfo;
import com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper;
import com.callerix.cloudclassroom_jxgbwlxy_pad.receiver.NetworkStateService;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.CourseDetailActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.LocalWebActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.LoginActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.MainActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.DesUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/** The home screen (MainCategoryActivity), its tiles and what every screen does at its start, against the server replacement. */
public class MainCategoryActivityTest extends AppTestBase {

	/** Logs in as zhangsan and opens the home screen the login starts. */
	private static MainCategoryActivity home() throws Exception {
		return open(MainCategoryActivity.class, logIn("zhangsan", "Study2024"));
	}

	/** Taps the tile and returns the screen it starts. */
	private static Intent tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// Returns null when the tap started nothing, as the external app tile does while that app
		// is absent.
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The same user (or another) logs in on another device. */
	private static void logInElsewhere(String name, String password) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(HttpUrls.LOGIN_URL).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// The password goes through DesUtil.encrypt and then URL encoding before being posted
			// as a form body. Only the server's session state changes, not this device's.
			out.write(("username=" + name + "&password=" + URLEncoder.encode(DesUtil.encrypt(password), "UTF-8")).getBytes());
		}
		// A 200 answer means the server recorded the login, which the tests then see as one more
		// user online or as this account logged in elsewhere.
		assertEquals(200, c.getResponseCode());
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void offline() {
		// With no active network info the app takes its offline paths.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	@Test
	public void statsLineShowsTheServersCountsAndOfflineTheLastOnes() throws Exception {
		logIn("zhangsan", "Study2024");
		// Two accounts are now logged in on the server, so the online count reads 2.
		logInElsewhere("lisi", "123456");
		MainCategoryActivity home = open(MainCategoryActivity.class, new Intent());
		waitFor(() -> text(home, R.id.tv_nums).length() > 0);
		assertEquals("课程总数：4门　在线人数：2人", text(home, R.id.tv_nums));
		offline();
		// The fresh screen shows the line without waitFor while offline, so the last counts were
		// kept locally.
		assertEquals("课程总数：4门　在线人数：2人", text(open(MainCategoryActivity.class, new Intent()), R.id.tv_nums));
	}

	@Test
	public void unreadNoticeOpensAndIsNotOfferedAgain() throws Exception {
		home();
		// The unread notices arrive in a popup list; two are unread on first login.
		waitFor(() -> popup() != null);
		ListView list = (ListView) popup().getContentView().findViewById(R.id.mListview);
		assertEquals(2, list.getCount());
		assertEquals("关于开展2024年度在线学习的通知", ((NoticeInfo) list.getItemAtPosition(0)).getTitle());
		// Tapping the first notice starts LocalWebActivity on that notice's detail page.
		list.performItemClick(null, 0, 0);
		Intent notice = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		LocalWebActivity web = open(LocalWebActivity.class, notice);
		assertEquals("http://www.jxgbwlxy.gov.cn/portal/info!mobileDetail.action?info.id=301",
				shadowOf((WebView) web.findViewById(R.id.mWebView)).getLastLoadedUrl());
		// Keeping the first popup lets the wait below tell the new screen's popup from the old
		// one.
		PopupWindow first = popup();
		open(MainCategoryActivity.class, new Intent());
		waitFor(() -> popup() != first);
		list = (ListView) popup().getContentView().findViewById(R.id.mListview);
		// Only notice 302 is offered again, so opening 301 marked it read.
		assertEquals(1, list.getCount());
		assertEquals(302, ((NoticeInfo) list.getItemAtPosition(0)).getId());
	}

	@Test
	public void portalTilesLoadTheirPages() throws Exception {
		MainCategoryActivity home = home();
		int[] tiles = { R.id.tv_zxdt, R.id.tv_gszq, R.id.tv_tzgg, R.id.tv_zcwj, R.id.tv_xxph };
		String[] pages = { "info!mobileInfoList.action?info.category_id=teaching", "info!mobileInfoList.action?info.category_id=cityzone",
				"info!mobileInfoList.action?info.category_id=notice", "info!mobileInfoList.action?info.category_id=policy",
				"index!mobileOrder.action" };
		// Tiles and pages are paired by index, and each tile's label must become the web screen's
		// title.
		for (int i = 0; i < tiles.length; i++) {
			LocalWebActivity web = open(LocalWebActivity.class, tap(home, tiles[i]));
			assertEquals(text(home, tiles[i]), text(web, R.id.tv_bar_name));
			assertEquals("http://www.jxgbwlxy.gov.cn/portal/" + pages[i], shadowOf((WebView) web.findViewById(R.id.mWebView)).getLastLoadedUrl());
		}
	}

	@Test
	public void mobileLearningAndTheForum() throws Exception {
		MainCategoryActivity home = home();
		// The mobile-learning tile only starts MainActivity, which is not opened here.
		Intent main = tap(home, R.id.tv_ydxx);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		DiscussActivity forum = open(DiscussActivity.class, tap(home, R.id.tv_bbs));
		ListView threads = (ListView) forum.findViewById(R.id.lv_discuss);
		// Threads load asynchronously, and each list item is a Map keyed by field names such as
		// title.
		waitFor(() -> threads.getCount() == 2);
		assertEquals("离线下载的课件在哪里看", ((Map<?, ?>) threads.getItemAtPosition(0)).get("title"));
		// Tapping the second thread fills tv_thread with its title first, then each post as
		// author, time and body.
		threads.performItemClick(null, 1, 1);
		waitFor(() -> text(forum, R.id.tv_thread).startsWith("必修课学时怎么统计？"));
		assertTrue(text(forum, R.id.tv_thread).contains("张三　2024-04-03 11:20:00\n课程学完并通过即计入当年学时。"));
	}

	@Test
	public void helpCentreListsThePdfPagesAndOfflineTheSavedCopy() throws Exception {
		PDF2Activity help = open(PDF2Activity.class, tap(home(), R.id.tv_bzzx));
		ListView pages = (ListView) help.findViewById(R.id.lv_pdf);
		// The adapter is set only after the page list has loaded.
		waitFor(() -> pages.getAdapter() != null);
		assertEquals(2, pages.getCount());
		assertEquals("帮助中心", text(help, R.id.tv_title));
		offline();
		// Reopening with the same Intent while offline still lists two pages, taken from the copy
		// saved on the first load.
		help = open(PDF2Activity.class, help.getIntent());
		assertEquals(2, ((ListView) help.findViewById(R.id.lv_pdf)).getCount());
	}

	@Test
	public void studyChinaTileStartsTheAppOrOffersIt() throws Exception {
		MainCategoryActivity home = home();
		// With the package absent, the tile starts nothing and shows an install offer instead.
		assertNull(tap(home, R.id.tv_gywm));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请安装学习中国软件", shadowOf(offer).getMessage());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted, which starts a view of the apk
		// download link.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://downloads.example/upload/software/new/Captain.apk", shadowOf(home).getNextStartedActivity().getDataString());
		PackageInfo app = new PackageInfo();
		app.packageName = "com.gov.captain";
		// Once the package is installed, the tile launches its start-up activity directly.
		shadowOf(home.getPackageManager()).installPackage(app);
		assertEquals(new ComponentName("com.gov.captain", "com.gov.captain.StartUpActivity"), tap(home, R.id.tv_gywm).getComponent());
	}

	@Test
	public void signOutPausesDownloadsAndKeepsTheNameAndPassword() throws Exception {
		MainCategoryActivity home = home();
		MyDbHelper db = coursesSaved();
		home.downloadManager.downloadCourse("101_2");
		// downloadCourse sets one status code, and signing out changes it to another, matching the
		// 3 -> 4 step noted for PauseDownload in MyDbHelperTest.
		assertEquals(3, db.check_Download_Status("101_2"));
		assertEquals(LoginActivity.class.getName(), tap(home, R.id.tv_sign_out).getComponent().getClassName());
		assertEquals(4, db.check_Download_Status("101_2"));
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// The login screen comes back pre-filled with the name and password of the account that
		// signed out.
		assertEquals("zhangsan Study2024", text(login, R.id.et_name) + " " + text(login, R.id.et_password));
	}

	@Test
	public void backStopsTheNetworkServiceAndDropsRunningDownloads() throws Exception {
		MainCategoryActivity home = home();
		MyDbHelper db = coursesSaved();
		home.downloadManager.downloadCourse("101_2");
		// Back finishes the screen, stops NetworkStateService and deletes the running download's
		// row, so its status reads -1.
		home.onBackPressed();
		assertTrue(home.isFinishing());
		assertEquals(NetworkStateService.class.getName(), shadowOf(home).getNextStoppedService().getComponent().getClassName());
		assertEquals(-1, db.check_Download_Status("101_2"));
	}

	@Test
	public void newerVersionOffersAnUpdateWhoseUnsignedApkIsDeleted() throws Exception {
		home();
		waitFor(() -> popup() != null);
		// With no newer version in the server data, the latest dialog is still the ProgressDialog,
		// so no update was offered.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		JsonObject v = new JsonObject();
		v.addProperty("device", "4");
		v.addProperty("version", "1.1");
		v.addProperty("message", "新增论坛");
		// Adding a version entry makes the next home screen offer an update whose text is the
		// entry's message.
		server.data.getAsJsonArray("versions").add(v);
		open(MainCategoryActivity.class, new Intent());
		// The wait ends when a dialog other than the ProgressDialog has appeared.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新增论坛", shadowOf(update).getMessage());
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		// The progress reaching the served file's full length shows the transfer finished. The
		// failure toast and the absent new.apk come after it.
		assertEquals(new File("stubs/server/media/CloudClassRoom_Pad.apk").length(), progress.getProgress());
		assertFalse(new File(MyApplication.rootFile, "new.apk").exists());
	}

	@Test
	public void studyRecordsAreSyncedAtAScreensStartButNotOnTheStudyScreens() throws Exception {
		logIn("zhangsan", "Study2024");
		MyDbHelper db = coursesSaved();
		// One unsynced record for item 101_2 of enrolment 5001, with a session time of 300 and one
		// learn count.
		db.updateScoSessionTime(300, "101_2", 5001);
		db.updateSingleLearnTimes("101_2", 5001);
		ActivityManager.RunningTaskInfo study = new ActivityManager.RunningTaskInfo();
		study.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), CourseDetailActivity.class);
		ActivityManager am = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
		// Setting the running task so that its top activity is CourseDetailActivity makes the
		// study screen count as in front.
		shadowOf(am).setTasks(Collections.singletonList(study));
		// Clearing the request log leaves only what this screen start asks for.
		server.asked.clear();
		open(CourseDetailActivity.class, new Intent().putExtra("course_id", 101).putExtra("user_course_id", 5001));
		waitFor(() -> server.asked.contains("user_status.do"));
		// The study screen checks the user status but skips both the version check and the record
		// sync.
		assertFalse(server.asked.contains("version_check.do") || server.asked.contains("study_sync.do"));
		shadowOf(am).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
		open(MainCategoryActivity.class, new Intent());
		// With no tasks, the home screen start syncs, and the local list empties once the server
		// has accepted the record.
		waitFor(() -> db.getScormSync().isEmpty());
		JsonObject row = server.data.getAsJsonArray("study_record").get(0).getAsJsonObject();
		// The server's stored record carries the user id, course id, item key, session time and
		// learn count that were saved locally.
		assertEquals("1001 101 101_2 300 1", row.get("user_id") + " " + row.get("course_id") + " " + row.get("course_sco_id").getAsString()
				+ " " + row.get("session_time") + " " + row.get("learn_times"));
	}

	@Test
	public void forcedLogoutWhenDisabledOrLoggedInElsewhere() throws Exception {
		MainCategoryActivity home = home();
		// Disabling the user with a message makes the next screen start log out, toasting that
		// message and starting LoginActivity.
		server.data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("status", 0);
		server.data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("message", "账号已被管理员停用");
		home = open(MainCategoryActivity.class, new Intent());
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals("账号已被管理员停用", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		server.data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("status", 1);
		// Clearing the started activities lets the wait below see only the second logout.
		shadowOf(home).clearNextStartedActivities();
		home = home();
		// Logging the same account in elsewhere gives the other forced-logout path, with its own
		// toast.
		logInElsewhere("zhangsan", "Study2024");
		home = open(MainCategoryActivity.class, new Intent());
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals("您的账号已在其他设备登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
