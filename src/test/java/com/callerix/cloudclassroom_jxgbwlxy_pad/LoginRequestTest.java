/*
 * Sends the login request straight through HttpUtils, with no screen involved, and checks the
 * parsed answer for an accepted and a refused password.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Login;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.DesUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.junit.Test;

/** login.do through the xUtils replacement to the server replacement, read back into Login. */
public class LoginRequestTest extends AppTestBase {

	private Login login(String password) throws Exception {
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", "zhangsan");
		// The password is sent as DesUtil.encrypt returns it, not as typed.
		params.addBodyParameter("password", DesUtil.encrypt(password));
		// The array lets the anonymous callback hand its text out. waitFor pumps the main looper,
		// so a callback posted there can run.
		final String[] answer = new String[1];
		new HttpUtils().send(HttpRequest.HttpMethod.POST, HttpUrls.LOGIN_URL, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				answer[0] = info.result;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the text is not JSON, so the test stops when Gson parses it rather
				// than getting an empty Login.
				answer[0] = "failure " + msg;
			}
		});
		waitFor(() -> answer[0] != null);
		return new Gson().fromJson(answer[0], Login.class);
	}

	@Test
	public void rightPasswordLogsInWrongOneIsRefused() throws Exception {
		Login login = login("Study2024");
		assertEquals(1, login.getStatus());
		assertEquals(0, login.getWeakPwd());
		assertEquals(1001, login.getUser().getId());
		assertEquals(1, login.getUser().getStatus());
		assertEquals("张三", login.getUser().getRealname());
		assertNotNull(login.getUser().getClientid());
		// The same user with a different password must be refused, with status 0, a message and no
		// user object.
		Login refused = login("Study2025");
		assertEquals(0, refused.getStatus());
		assertEquals("密码错误", refused.getMessage());
		assertNull(refused.getUser());
	}
}
