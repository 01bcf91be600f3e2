package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.home.MainCategoryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.CourseServer;

/** A user types a name and password on the login screen, taps 登录 and lands on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
	private final CourseServer server = new CourseServer();

	@Before
	public void start() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void loginLandsOnHomeScreen() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_name)).setText("zhangsan");
		((EditText) login.findViewById(R.id.et_password)).setText("Study2024");
		login.findViewById(R.id.enter).performClick();
		Intent next = null;
		for (int i = 0; i < 500 && next == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(login).getNextStartedActivity();
		}
		assertEquals(MainCategoryActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(MainCategoryActivity.class, next).setup();
	}
}
