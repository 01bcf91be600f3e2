package com.callerix.cloudclassroom_jxgbwlxy_pad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper;
import com.callerix.cloudclassroom_jxgbwlxy_pad.download.DownloadCourseService;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.LoginActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.AppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import server.CourseServer;

/** Base of the tests that run the app against the server replacement: routes the app's HTTP to it, and clears the app's singletons, which outlive Robolectric's application. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected final CourseServer server = new CourseServer();

	@Before
	public void startServer() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
		reset(MyDbHelper.class, "instance");
		reset(DownloadCourseService.class, "downloadCourseManager");
		reset(DownloadCourseService.class, "downloadManager");
		reset(AppManager.class, "instance");
		MyApplication.MUserLogin = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static void reset(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper until the condition holds (the app's HTTP answers on background threads); fails after 5 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.call());
	}

	/** Logs in on the login screen as a user does; returns the intent of the screen it starts (null if none). */
	protected static Intent logIn(String name, String password) throws Exception {
		final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_name)).setText(name);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.enter).performClick();
		final Intent[] next = new Intent[1];
		waitFor(() -> next[0] != null || (next[0] = shadowOf(login).getNextStartedActivity()) != null || login.findViewById(R.id.enter).isClickable());
		return next[0];
	}

	/** Starts an activity of the app with the intent and runs it up to onResume. */
	protected static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}
}
