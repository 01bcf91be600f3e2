package com.callerix.cloudclassroom_jxgbwlxy_pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Login;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.DesUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.CourseServer;

/** login.do through the xUtils replacement to the server replacement, read back into Login. */
@RunWith(RobolectricTestRunner.class)
public class LoginRequestTest {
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

	private Login login(String name, String password) throws Exception {
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", name);
		params.addBodyParameter("password", DesUtil.encrypt(password));
		final String[] answer = new String[1];
		new HttpUtils().send(HttpRequest.HttpMethod.POST, HttpUrls.LOGIN_URL, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				answer[0] = info.result;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				answer[0] = "failure " + msg;
			}
		});
		for (int i = 0; i < 1000 && answer[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return new Gson().fromJson(answer[0], Login.class);
	}

	@Test
	public void rightPasswordLogsIn() throws Exception {
		Login login = login("zhangsan", "Study2024");
		assertEquals(1, login.getStatus());
		assertEquals(0, login.getWeakPwd());
		assertEquals(1001, login.getUser().getId());
		assertEquals(1, login.getUser().getStatus());
		assertEquals("张三", login.getUser().getRealname());
		assertNotNull(login.getUser().getClientid());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		Login login = login("zhangsan", "Study2025");
		assertEquals(0, login.getStatus());
		assertEquals("密码错误", login.getMessage());
		assertNull(login.getUser());
	}
}
