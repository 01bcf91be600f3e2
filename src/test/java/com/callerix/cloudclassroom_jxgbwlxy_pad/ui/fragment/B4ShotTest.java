package com.callerix.cloudclassroom_jxgbwlxy_pad.ui.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.MainActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.Encrypt;
import com.callerix.cloudclassroom_jxgbwlxy_pad.widget.DelSlideListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import server.CourseServer;

/** throwaway: the Learn-centre tab to PNGs */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class B4ShotTest {
	private final CourseServer server = new CourseServer();

	@Before
	public void start() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("user_id", "1001").commit();
		Encrypt.saveUserInfo(app, "{status:1,system_uuid:'jxgbwlxy',is_class_teacher:'1',user:{id:1001,realname:'张三',uuid:'u1001',status:1}}");
	}

	@After
	public void stop() throws Exception {
		server.stop();
		Field instance = com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private static void idle() throws Exception {
		for (int i = 0; i < 100; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void shot(Activity activity, String name) throws Exception {
		idle();
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("/tmp/b4_" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void shotView(View screen, String name) throws Exception {
		idle();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("/tmp/b4_" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void swipe(DelSlideListView list, int row) {
		View v = list.getChildAt(row);
		float y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, y, 0));
	}

	@Test
	public void shots() throws Exception {
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000, 400, 400);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		((android.support.v4.app.FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);
		shot(main, "unstudied");
		com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper.getInstance(main).getDbUtils().save(new com.google.gson.Gson().fromJson("{user_course_id:5009,course_id:103,type:1,status:0,elective_time:'2024-06-01 09:00:00'}", com.callerix.cloudclassroom_jxgbwlxy_pad.bean.User_Course.class));
		main.findViewById(R.id.rl_xuanxiu).performClick();
		shot(main, "xuanxiu_before");
		DelSlideListView list = (DelSlideListView) main.findViewById(R.id.delListView);
		System.out.println("xuanxiu rows " + list.getCount());
		if (list.getCount() > 0) {
			swipe(list, 0);
			shot(main, "xuanxiu_swiped");
			list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
			idle();
			android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			System.out.println("dialog " + d + " showing " + (d != null && d.isShowing()));
			shotView(d.getWindow().getDecorView(), "dialog");
			d.dismiss();
		}
		main.findViewById(R.id.rl_bixiu).performClick();
		shot(main, "bixiu");
		main.findViewById(R.id.rl_yiwancheng).performClick();
		shot(main, "yiwancheng");
		main.findViewById(R.id.rl_studyfiles).performClick();
		shot(main, "studyfiles");
		com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper db = com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper.getInstance(main);
		com.google.gson.Gson gson = new com.google.gson.Gson();
		db.getDbUtils().save(gson.fromJson("{id:2,course_id:101,course_sco_id:'101_2',sco_id:'2',group_id:'101_1',sco_name:'1.1 主线与统领',sco_url:'s1/index.html',type:2}", com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Scorm.class));
		db.getDbUtils().save(gson.fromJson("{id:3,course_id:101,course_sco_id:'101_3',sco_id:'3',group_id:'101_1',sco_name:'1.2 全面从严治党',sco_url:'s2/index.html',type:2}", com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Scorm.class));
		db.saveDownloadCourse(gson.fromJson("{course_sco_id:'101_2',status:4,progress:40,create_time:'2024-05-01 10:00:00',path:'/x/1.mp4'}", com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Download_Course.class));
		db.saveDownloadCourse(gson.fromJson("{course_sco_id:'101_3',status:5,progress:100,create_time:'2024-05-01 10:00:00',path:'/x/1.mp4'}", com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Download_Course.class));
		main.findViewById(R.id.rl_xiazai).performClick();
		shot(main, "xiazai");
		android.widget.ExpandableListView elv = (android.widget.ExpandableListView) main.findViewById(R.id.elv_list);
		elv.getChildAt(0).findViewById(R.id.tv_course_detail).performClick();
		System.out.println("started " + shadowOf(main).getNextStartedActivity());
		main.findViewById(R.id.tv_edit).performClick();
		idle();
		System.out.println("checkbox " + (elv.getChildCount() > 1 ? elv.getChildAt(1).findViewById(R.id.checkBox).getVisibility() : -1));
		main.findViewById(R.id.tv_edit).performClick();
		idle();
		elv.getChildAt(1).findViewById(R.id.fl_download).performClick();
		idle();
		System.out.println("status after click " + db.check_Download_Status("101_2"));
		shot(main, "xiazai_after");
		main.findViewById(R.id.rbCompleted).performClick();
		shot(main, "xiazai_done");
		main.findViewById(R.id.rl_unstudiedbixiu).performClick();
		main.findViewById(R.id.tv_pici).performClick();
		idle();
		shotView(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "pici");
	}
}
