/*
 * Logs in, opens SetActivity and drives each of its rows: avatar, password, reset, update check,
 * cache, download quality, about and log out. Rows that open a PopupWindow are reached through
 * popup, which returns the content of the application's latest popup; shown reads that same popup
 * again to check that it closed. Results are read from toasts, alert dialogs, the activity's sp
 * preferences and dbHelper database, the files under MyApplication's course and root directories,
 * and the server's JSON data. Native graphics mode makes the avatar bitmaps that are written and
 * decoded keep real pixel values.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.AppTestBase;
import com.callerix.cloudclassroom_jxgbwlxy_pad.DownloadStatus;
import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Download_Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Login;
import com.callerix.cloudclassroom_jxgbwlxy_pad.receiver.NetworkStateService;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.DesUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.Encrypt;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.FileUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The rows of the settings screen (SetActivity) as zhangsan uses them, against the server replacement. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetActivityTest extends AppTestBase {

	/**
	 * Every test starts logged in as the same account, so the settings, database and files belong
	 * to user 1001.
	 */
	static SetActivity settings() throws Exception {
		logIn("zhangsan", "Study2024");
		return open(SetActivity.class, new Intent());
	}

	/** Taps the row and returns the content of the popup it opens. */
	static View popup(SetActivity set, int row) {
		set.findViewById(row).performClick();
		// The popup is taken from the application's shadow. The assertion fails the test if the
		// latest popup is not showing after the tap.
		PopupWindow pop = shadowOf(set.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return pop.getContentView();
	}

	static PopupWindow shown(SetActivity set) {
		return shadowOf(set.getApplication()).getLatestPopupWindow();
	}

	static void type(View v, int id, String text) {
		((EditText) v.findViewById(id)).setText(text);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Saves a Download_Course row for the item, then sets the wanted status through
	 * updateDownloadCourseStatus.
	 */
	void downloadRow(SetActivity set, String sco, int status) {
		Download_Course row = new Download_Course();
		row.setCourse_sco_id(sco);
		row.setCreate_time("2024-05-01 10:00:00");
		set.dbHelper.saveDownloadCourse(row);
		set.dbHelper.updateDownloadCourseStatus(sco, status);
	}

	/** What the camera or the crop screen does: a red picture written where the request asks. */
	static Bitmap picture(Intent request) throws Exception {
		// Writes a 300 × 300 solid red JPEG at quality 90 to the path in EXTRA_OUTPUT. A request
		// without that extra throws a NullPointerException. The bitmap is also returned so it can
		// serve as a crop result's data extra.
		Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return b;
	}

	@Test
	public void cameraPictureIsUploadedAndBecomesTheAvatar() throws Exception {
		SetActivity set = settings();
		// Taking a photo starts the camera for a result and then the crop screen; each gets the
		// red picture at its output path.
		popup(set, R.id.btn0).findViewById(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(set).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		picture(camera);
		shadowOf(set).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(set).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(set).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture(crop)));
		// Once the upload succeeds, the avatar path from the server is held both in MUserLogin and
		// in the encrypted user info that Encrypt stores.
		waitFor(() -> "上传成功".equals(toast()));
		String avatar = MyApplication.MUserLogin.getUser().getAvatar();
		assertEquals("/avatar/1001_1.jpg", avatar);
		String stored = Encrypt.decrypt("ENCRYPTION_KEY_PLACEHOLDER", Encrypt.getUserInfo(set));
		assertEquals(avatar, new Gson().fromJson(stored, Login.class).getUser().getAvatar());
		// the header shows the picture the server stored and serves back
		ImageView head = (ImageView) set.findViewById(R.id.roundImage_two_border);
		// The header starts with the nullpic image. The wait ends when a bitmap from any other
		// source replaces it.
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable && shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.nullpic);
		int pixel = ((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(50, 50);
		// Pixel (50,50) must still be clearly red after JPEG compression: red above 200 and green
		// below 60.
		assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);
	}

	@Test
	public void galleryFileThatIsNoPictureFailsTheUpload() throws Exception {
		SetActivity set = settings();
		popup(set, R.id.btn0).findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = shadowOf(set).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData()); // the user's own pictures
		// Plain text bytes are written where a picked picture would go, so the upload must fail
		// and the avatar must stay empty.
		Files.write(new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), "text".getBytes());
		shadowOf(set).receiveResult(pick, Activity.RESULT_OK, null);
		waitFor(() -> "上传失败".equals(toast()));
		assertEquals("", MyApplication.MUserLogin.getUser().getAvatar());
	}

	@Test
	public void passwordPopupChangesThePasswordWithTheSmsCode() throws Exception {
		SetActivity set = settings();
		View v = popup(set, R.id.btn1);
		type(v, R.id.et_username, "zhangsan");
		type(v, R.id.ed_phone, "13800000001");
		v.findViewById(R.id.btn_getcode).performClick();
		waitFor(() -> "验证码已发送至13800000001".equals(toast()));
		// After a send, the code button stays disabled while the wait runs.
		assertFalse(v.findViewById(R.id.btn_getcode).isEnabled());
		type(v, R.id.edit_code, server.smsCodes.get("zhangsan 13800000001"));
		type(v, R.id.ed_password, "NewPass2025");
		// A confirmation that does not match is refused at once, with no wait. Once it matches,
		// the popup closes, the new password is stored encrypted, and a fresh login with it
		// succeeds.
		type(v, R.id.ed_password2, "NewPass2024");
		v.findViewById(R.id.Change_password).performClick();
		assertEquals(set.getString(R.string.new_again_disaffinity), toast());
		type(v, R.id.ed_password2, "NewPass2025");
		v.findViewById(R.id.Change_password).performClick();
		waitFor(() -> !shown(set).isShowing());
		assertEquals("密码修改成功", toast());
		assertEquals(DesUtil.encrypt("NewPass2025"), set.sp.getString("password", null));
		assertNotNull(logIn("zhangsan", "NewPass2025"));
	}

	@Test
	public void resetPopupPutsBackTheFirstPasswordOnlyWhenTheRealNameMatches() throws Exception {
		SetActivity set = settings();
		// The added JSON object is the one the server's users array holds, so its password field
		// shows every change the server makes.
		JsonObject zhaoliu = JsonParser.parseString("{id:1009, login_name:'zhaoliu', password:'Zhaoliu2024', realname:'赵六',"
				+ " mobile:'13800000009', status:1, message:'', weakPwd:0, uuid:'u1009', avatar:'', is_class_teacher:'0'}").getAsJsonObject();
		server.data.getAsJsonArray("users").add(zhaoliu);
		View v = popup(set, R.id.btn1); // a user the server holds changes the password first
		type(v, R.id.et_username, "zhaoliu");
		type(v, R.id.ed_phone, "13800000009");
		v.findViewById(R.id.btn_getcode).performClick();
		waitFor(() -> "验证码已发送至13800000009".equals(toast()));
		type(v, R.id.edit_code, server.smsCodes.get("zhaoliu 13800000009"));
		type(v, R.id.ed_password, "Changed2025");
		type(v, R.id.ed_password2, "Changed2025");
		v.findViewById(R.id.Change_password).performClick();
		waitFor(() -> "密码修改成功".equals(toast()));
		// Reset takes a login name and a real name. A wrong real name leaves the changed password
		// in place; the right one puts back the account's first password and closes the popup.
		v = popup(set, R.id.btn_reset);
		type(v, R.id.et_identity, "zhaoliu");
		type(v, R.id.et_realname, "李四");
		v.findViewById(R.id.reset_password).performClick();
		waitFor(() -> set.getString(R.string.reset_password_err).equals(toast()));
		assertEquals("Changed2025", zhaoliu.get("password").getAsString());
		type(v, R.id.et_realname, "赵六");
		v.findViewById(R.id.reset_password).performClick();
		waitFor(() -> set.getString(R.string.reset_password_ok).equals(toast()));
		assertFalse(shown(set).isShowing());
		assertEquals("Zhaoliu2024", zhaoliu.get("password").getAsString());
	}

	@Test
	public void updateCheckSaysLatestThenOffersTheNewerVersion() throws Exception {
		SetActivity set = settings();
		// With no newer entry in versions, the check shows the latest-version message. After an
		// entry with device 4 and version 1.1 is added, a second check offers it with its message
		// and an upgrade button.
		set.findViewById(R.id.btn2).performClick();
		waitFor(() -> set.getString(R.string.version_is_lastest).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		JsonObject v = new JsonObject();
		v.addProperty("device", "4");
		v.addProperty("version", "1.1");
		v.addProperty("message", "新增头像上传");
		server.data.getAsJsonArray("versions").add(v);
		set.findViewById(R.id.btn2).performClick();
		waitFor(() -> "更新".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新增头像上传", shadowOf(update).getMessage());
		assertEquals("立即升级", update.getButton(AlertDialog.BUTTON_POSITIVE).getText());
	}

	@Test
	public void clearCacheRemovesOtherUsersFilesAndCoursesNotDownloaded() throws Exception {
		SetActivity set = settings();
		coursesSaved();
		// Only 101_2 is marked complete, so course C101 has a finished download and C102 has none.
		downloadRow(set, "101_2", DownloadStatus.DOWNLOAD_COMPLETE);
		File dbs = set.getDatabasePath("1001_CloudClassRoom.db").getParentFile();
		// Another user's database, an unrelated db file and another user's folder under rootFile
		// are created to see which of them survive.
		for (String name : new String[] { "1002_CloudClassRoom.db", "other.db" })
			new File(dbs, name).createNewFile();
		File downloaded = new File(MyApplication.getCourseDir("C101")), notDownloaded = new File(MyApplication.getCourseDir("C102"));
		File otherUser = new File(MyApplication.rootFile, "1002/img");
		otherUser.mkdirs();
		set.findViewById(R.id.btn4).performClick();
		// Clearing keeps this user's database and the unrelated file. It deletes the other user's
		// database and folder, and removes the course folder that has no completed download.
		assertEquals("缓存清除完毕!", toast());
		assertTrue(new File(dbs, "1001_CloudClassRoom.db").exists() && new File(dbs, "other.db").exists());
		assertFalse(new File(dbs, "1002_CloudClassRoom.db").exists());
		assertTrue(downloaded.exists());
		assertFalse(notDownloaded.exists() || otherUser.getParentFile().exists());
	}

	@Test
	public void downloadQualityChoiceIsSavedAndUsedByTheNextDownload() throws Exception {
		SetActivity set = settings();
		View v = popup(set, R.id.btn6);
		// Tick 02 starts out shown. Picking rl_undamage and confirming closes the popup, and on
		// reopening the tick is on 01.
		assertEquals(View.VISIBLE, v.findViewById(R.id.iv_tick02).getVisibility());
		v.findViewById(R.id.rl_undamage).performClick();
		v.findViewById(R.id.iv_confirm).performClick();
		assertFalse(shown(set).isShowing());
		v = popup(set, R.id.btn6);
		assertEquals(View.VISIBLE, v.findViewById(R.id.iv_tick01).getVisibility());
		assertEquals(View.INVISIBLE, v.findViewById(R.id.iv_tick02).getVisibility());
		coursesSaved();
		// The next download's list file then starts with the _L video for 101_2.
		set.downloadManager.downloadCourse("101_2");
		waitFor(() -> set.dbHelper.check_Download_Status("101_2") == DownloadStatus.DOWNLOAD_COMPLETE);
		assertTrue(FileUtil.ReadTxtFile(set.dbHelper.GetDownloadPath("101_2").getPath()).startsWith("video C101/s1/1_L.mp4\n"));
	}

	@Test
	public void aboutShowsTheManifestVersion() throws Exception {
		SetActivity set = settings();
		// Read from tv_version in the about popup.
		assertEquals("1.0", ((TextView) popup(set, R.id.btn3).findViewById(R.id.tv_version)).getText().toString());
	}

	@Test
	public void logOutPausesDownloadsAndKeepsNameAndPassword() throws Exception {
		SetActivity set = settings();
		coursesSaved();
		// A download still running at log-out must end up paused.
		downloadRow(set, "101_2", DownloadStatus.DOWNLOADING);
		assertEquals("1001", set.sp.getString("user_id", null));
		// Logging out clears user_id, pauses downloads, stops NetworkStateService, starts
		// LoginActivity and finishes the activity. The name and password are kept for the login
		// screen.
		set.findViewById(R.id.iv_exit).performClick();
		assertNull(set.sp.getString("user_id", null)); // the user's settings are gone with the files
		assertEquals(DownloadStatus.PAUSE, set.dbHelper.check_Download_Status("101_2"));
		assertEquals(NetworkStateService.class.getName(),
				shadowOf(set.getApplication()).getNextStoppedService().getComponent().getClassName());
		Intent next = shadowOf(set).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(set.isFinishing());
		LoginActivity login = open(LoginActivity.class, next);
		assertEquals("zhangsan", ((EditText) login.findViewById(R.id.et_name)).getText().toString());
		assertEquals("Study2024", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
	}
}
