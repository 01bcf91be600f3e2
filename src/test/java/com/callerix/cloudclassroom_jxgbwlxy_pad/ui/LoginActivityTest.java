/*
 * Drives LoginActivity through Robolectric. Each test types into the login or password-change
 * views, taps a button, and checks the result through the started Intent, the latest alert dialog
 * or the latest toast. The helpers type, fill and tap all reach their views through a dialog or a
 * root view. Saved credentials are checked in the config SharedPreferences, where the password is
 * kept as DesUtil.encrypt of the plain text. They are also checked in a freshly set-up
 * LoginActivity, which must show them again.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.AppTestBase;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.home.MainCategoryActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.DesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The login screen and its password dialog (ChangePassword) against the server replacement. */
public class LoginActivityTest extends AppTestBase {

	/**
	 * Looks the field up from the root of the given view, so any field in the same window can be
	 * filled through one view already in hand. A wrong id gives null from findViewById, and
	 * setText then throws a NullPointerException.
	 */
	private static void type(TextView v, int id, String text) {
		((TextView) v.getRootView().findViewById(id)).setText(text);
	}

	/** Taps the view of the dialog and waits for the toast it ends with. */
	private static String tap(Dialog d, int id) throws Exception {
		// Clearing the toast record first means a toast left over from an earlier step cannot end
		// the wait below.
		ShadowToast.reset();
		d.findViewById(id).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * All five fields are overwritten, empty strings included, so a later fill fully replaces an
	 * earlier one. Every id is reached through the username field's root view.
	 */
	private static void fill(Dialog d, String name, String mobile, String code, String pw, String pw2) {
		TextView v = (TextView) d.findViewById(R.id.et_username);
		type(v, R.id.et_username, name);
		type(v, R.id.ed_phone, mobile);
		type(v, R.id.edit_code, code);
		type(v, R.id.ed_password, pw);
		type(v, R.id.ed_password2, pw2);
	}

	@Test
	public void loginOpensTheHomeScreenAndIsFilledInNextTime() throws Exception {
		// A successful login yields the Intent it started, and that Intent must target the home
		// category screen.
		Intent next = logIn("zhangsan", "Study2024");
		assertEquals(MainCategoryActivity.class.getName(), next.getComponent().getClassName());
		// The home screen is opened from that Intent before a new LoginActivity is set up. The new
		// screen must then show the saved name and the plain password.
		open(MainCategoryActivity.class, next);
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("zhangsan", ((TextView) again.findViewById(R.id.et_name)).getText().toString());
		assertEquals("Study2024", ((TextView) again.findViewById(R.id.et_password)).getText().toString());
	}

	@Test
	public void refusedLoginsSayWhy() throws Exception {
		// Empty name and empty password are refused with an alert dialog, while a wrong password
		// and a disabled account come back as toasts. In every case logIn yields null.
		assertNull(logIn("", "x"));
		assertEquals("用户名不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(logIn("zhangsan", ""));
		assertEquals("密码不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(logIn("zhangsan", "Study2025"));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(logIn("wangwu", "Wang2024"));
		assertEquals("该账号已停用，请联系管理员", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weakPasswordIsChangedWithAnSmsCodeThenTheNewOneLogsIn() throws Exception {
		// An account with a weak password is not let in. The password dialog opens instead, and
		// the screen that owns it is reached through the static LoginActivity.activity.
		assertNull(logIn("lisi", "123456"));
		LoginActivity login = LoginActivity.activity;
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("注：密码须为8位以上，由字母和数字组成", ((TextView) d.findViewById(R.id.tv_tips)).getText().toString());
		fill(d, "lisi", "13800000002", "", "Lisi2024", "Lisi2024");
		assertEquals("验证码已发送至13800000002", tap(d, R.id.btn_getcode));
		TextView button = (TextView) d.findViewById(R.id.btn_getcode);
		// After a send, the code button counts down from 59s. Idling the main looper for 60
		// seconds runs the whole countdown and restores the label.
		assertEquals("重新获取(59s)", button.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("获取验证码", button.getText().toString());
		// The server records each sent code under the key "name mobile"; here that is the code for
		// this account and number.
		type(button, R.id.edit_code, server.smsCodes.get("lisi 13800000002"));
		assertEquals("密码修改成功", tap(d, R.id.Change_password));
		assertFalse(d.isShowing());
		// After the change the dialog is closed and preferences hold the new password encrypted.
		// The login field holds it in plain text, so tapping enter logs straight in.
		assertEquals(DesUtil.encrypt("Lisi2024"), RuntimeEnvironment.getApplication()
				.getSharedPreferences("config", Context.MODE_PRIVATE).getString("password", null));
		assertEquals("Lisi2024", ((TextView) login.findViewById(R.id.et_password)).getText().toString());
		login.findViewById(R.id.enter).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainCategoryActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void passwordDialogRefusesBadInput() throws Exception {
		// Here the dialog is opened from the reset link without any earlier login.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.tv_reset_password).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The refusals are set off one at a time by correcting one field per step: no mobile, a
		// mobile not bound to the account, no code, new passwords that differ, then a wrong code.
		assertEquals("请输入手机号", tap(d, R.id.btn_getcode));
		fill(d, "lisi", "13800000001", "", "Lisi2024", "Lisi2024");
		assertEquals("手机号与该账号绑定的不一致", tap(d, R.id.btn_getcode));
		assertEquals("请输入验证码", tap(d, R.id.Change_password));
		fill(d, "lisi", "13800000002", "123456", "Lisi2024", "Lisi2025");
		assertEquals("两次输入的新密码不一致", tap(d, R.id.Change_password));
		type((TextView) d.findViewById(R.id.ed_password2), R.id.ed_password2, "Lisi2024");
		assertEquals("验证码错误", tap(d, R.id.Change_password));
		// No refusal changed the password, so the new one still fails with the wrong-password
		// toast.
		assertNull(logIn("lisi", "Lisi2024"));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
	}
}
