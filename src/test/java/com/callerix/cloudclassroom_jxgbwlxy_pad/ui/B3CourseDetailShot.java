package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.User_Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.Parse;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.time.Duration;

/** throwaway: course page offline from the database, saved as a PNG */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class B3CourseDetailShot {
	@Test
	public void opens() throws Exception {
		Field instance = MyDbHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("user_id", "1001").commit();
		if (Boolean.getBoolean("b3.online")) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(new server.CourseServer().start(0)));
		} else
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		int courseId = Integer.getInteger("b3.course", 101);
		JsonObject data = JsonParser.parseReader(new FileReader("stubs/server/data.json")).getAsJsonObject();
		JsonObject answer = new JsonObject();
		answer.addProperty("status", 1);
		JsonArray course = new JsonArray(), scorm = new JsonArray();
		for (JsonElement c : data.getAsJsonArray("courses"))
			if (c.getAsJsonObject().get("id").getAsInt() == courseId)
				course.add(c);
		for (JsonElement s : data.getAsJsonArray("scorm"))
			if (s.getAsJsonObject().get("course_id").getAsInt() == courseId)
				scorm.add(s);
		answer.add("course", course);
		answer.add("scorm", scorm);
		MyDbHelper helper = MyDbHelper.getInstance(app);
		new Parse(app).saveCourseDetail(answer.toString(), helper);
		for (JsonElement u : data.getAsJsonArray("user_course"))
			if (u.getAsJsonObject().get("user_id").getAsInt() == 1001 && u.getAsJsonObject().get("course_id").getAsInt() == courseId)
				helper.getDbUtils().save(new Gson().fromJson(u, User_Course.class));

		Intent intent = new Intent(app, CourseDetailActivity.class).putExtra("course_id", courseId).putExtra("courseType", 1);
		CourseDetailActivity act = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication.getHandler().sendEmptyMessage(100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		if (Boolean.getBoolean("b3.click")) {
			android.view.ViewGroup list = (android.view.ViewGroup) act.findViewById(com.callerix.cloudclassroom_jxgbwlxy_pad.R.id.elv_list);
			list.getChildAt(1).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
			Intent next = shadowOf(act).getNextStartedActivity();
			System.out.println("B3DBG started " + next + " rows=" + list.getChildCount() + " title=" + act.findViewById(com.callerix.cloudclassroom_jxgbwlxy_pad.R.id.rl_title).getVisibility()
					+ " lt=" + helper.getLearn_times(act.mUser_CourseID, courseId + "_2") + " st=" + helper.getSession_time(act.mUser_CourseID, courseId + "_2") + " ucid=" + act.mUser_CourseID);
			if (next == null) {
				android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
				d.findViewById(com.callerix.cloudclassroom_jxgbwlxy_pad.R.id.btn_positive).performClick();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
				System.out.println("B3DBG played title=" + act.findViewById(com.callerix.cloudclassroom_jxgbwlxy_pad.R.id.rl_title).getVisibility()
						+ " lt=" + helper.getLearn_times(act.mUser_CourseID, courseId + "_2") + " st=" + helper.getSession_time(act.mUser_CourseID, courseId + "_2") + " dlg=" + d.isShowing());
			}
			if (next != null) {
				android.app.Activity player = Robolectric.buildActivity((Class<android.app.Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
				for (int i = 0; i < 100; i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
				shot(player, "target/b3-player-" + courseId + ".png");
				System.out.println("B3DBG sync " + helper.getScormSync().size() + " lt=" + helper.getLearn_times(5001, "101_2"));
			}
		}
		if (Boolean.getBoolean("b3.notes")) {
			act.findViewById(com.callerix.cloudclassroom_jxgbwlxy_pad.R.id.tv_tab_notes).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		shot(act, "target/b3-course-" + courseId + ".png");
	}

	private void shot(android.app.Activity act, String file) throws Exception {
		View root = act.getWindow().getDecorView();
		Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		try (FileOutputStream out = new FileOutputStream(new File(file))) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
