/*
 * Gives each test a fresh server on a free port and points the app's HTTP at it through JVM proxy
 * properties before the test body runs. Static singletons are nulled by reflection, so each test
 * rebuilds its database helper, download managers and app manager, with no user logged in. Tests
 * then drive screens with open and logIn. They keep pace with the app's background work through
 * waitFor and settle, which pump the main looper between checks.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Scorm;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.User_Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper;
import com.callerix.cloudclassroom_jxgbwlxy_pad.download.DownloadCourseService;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.LoginActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.AppManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import com.lidroid.xutils.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import server.CourseServer;

/** Base of the tests that run the app against the server replacement: routes the app's HTTP to it, and clears the app's singletons, which outlive Robolectric's application. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * JUnit makes a new instance for each test method, so each test gets its own server and data,
	 * which it may change before sending requests.
	 */
	protected final CourseServer server = new CourseServer();

	@Before
	public void startServer() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		// start(0) lets the server choose a free port, and the port it returns becomes the proxy
		// port.
		System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
		// The field names must match the classes exactly; after a rename getDeclaredField throws
		// and every test stops in setup.
		reset(MyDbHelper.class, "instance");
		reset(DownloadCourseService.class, "downloadCourseManager");
		reset(DownloadCourseService.class, "downloadManager");
		reset(AppManager.class, "instance");
		// MUserLogin is reachable, so it is cleared directly without reflection.
		MyApplication.MUserLogin = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static void reset(Class<?> c, String name) throws Exception {
		// Only static fields work here, since the target object passed to set is null.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper until the condition holds (the app's HTTP answers and its 5-second timers run on other threads); fails after 10 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked once before any pause, so a condition that already holds
		// returns without running the looper. Up to 1000 rounds of a 10 ms sleep and a looper idle
		// give roughly 10 s.
		boolean held = condition.call();
		for (int i = 0; i < 1000 && !held; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			held = condition.call();
		}
		assertTrue("timed out", held); // not asked again: a timer of the app may start a request meanwhile
	}

	/** Waits until the app's HTTP pool has nothing running or queued and the main looper is idle. */
	protected static void settle() throws Exception {
		// POOL is a private static field of HttpUtils, so it is read by reflection. Its counts
		// show requests still running or waiting.
		Field f = HttpUtils.class.getDeclaredField("POOL");
		f.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(null);
		// Idling first lets callbacks already queued run before the pool is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// All three must hold in the same check, because a callback may start another request that
		// keeps the pool busy.
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Logs in on the login screen as a user does; returns the intent of the screen it starts (null if none). */
	protected static Intent logIn(String name, String password) throws Exception {
		// Each call builds a new login screen and fills only the name and password fields before
		// enter is clicked.
		final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_name)).setText(name);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.enter).performClick();
		// getNextStartedActivity removes the intent it returns, so the intent is kept in the array
		// and the short-circuit stops asking once it is set. Waiting also ends when enter is
		// clickable, and null is returned then.
		final Intent[] next = new Intent[1];
		waitFor(() -> next[0] != null || (next[0] = shadowOf(login).getNextStartedActivity()) != null || login.findViewById(R.id.enter).isClickable());
		return next[0];
	}

	/** Starts an activity of the app with the intent and runs it up to onResume. */
	protected static <T extends Activity> T open(Class<T> c, Intent intent) {
		// setup runs the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The server's courses and items and zhangsan's (1001) enrolments in the local database, as the course screens leave them. */
	protected MyDbHelper coursesSaved() throws Exception {
		// Lets a test fill the local tables the way the course screens would, without visiting
		// them. Courses and scorm items are saved with saveOrUpdate; enrolments are kept only for
		// user_id 1001 and saved with save.
		MyDbHelper db = MyDbHelper.getInstance(RuntimeEnvironment.getApplication());
		Gson gson = new Gson();
		for (JsonElement e : server.data.getAsJsonArray("courses"))
			db.getDbUtils().saveOrUpdate(gson.fromJson(e, Course.class));
		for (JsonElement e : server.data.getAsJsonArray("scorm"))
			db.getDbUtils().saveOrUpdate(gson.fromJson(e, Scorm.class));
		for (JsonElement e : server.data.getAsJsonArray("user_course"))
			if (e.getAsJsonObject().get("user_id").getAsInt() == 1001)
				db.getDbUtils().save(gson.fromJson(e, User_Course.class));
		return db;
	}
}
