package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.AppTestBase;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** scratch (not kept) */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class I7Scratch extends AppTestBase {
	static void shot(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("/tmp/i7/" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void shots() throws Exception {
		logIn("zhangsan", "Study2024");
		open(MainActivity.class, new Intent());
		waitFor(() -> !com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper.getInstance(RuntimeEnvironment.getApplication()).getuserCourseTypeList(101).isEmpty());
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class).putExtra("course_id", 101)
				.putExtra("assign_id", 0).putExtra("user_course_id", -1).putExtra("courseType", 1);
		CourseDetailActivity page = open(CourseDetailActivity.class, i);
		ExpandableListView elv = (ExpandableListView) page.findViewById(R.id.elv_list);
		waitFor(() -> page.mCourse != null);
		waitFor(() -> page.findViewById(R.id.elv_list) != null && ((ExpandableListView) page.findViewById(R.id.elv_list)).getChildCount() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		ExpandableListView l = (ExpandableListView) page.findViewById(R.id.elv_list);
		System.out.println("DBG rows=" + l.getChildCount() + " h=" + l.getHeight());
		shot(page, "course101");
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		l.getChildAt(1).findViewById(R.id.fl_download).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("DBG rows after=" + l.getChildCount() + " st1=" + ((TextView) l.getChildAt(1).findViewById(R.id.tv_status)).getText());
		l.getChildAt(2).findViewById(R.id.fl_download).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("DBG st1=" + ((TextView) l.getChildAt(1).findViewById(R.id.tv_status)).getText() + " st2=" + ((TextView) l.getChildAt(2).findViewById(R.id.tv_status)).getText());
		shot(page, "dl1");
		waitFor(() -> ((TextView) l.getChildAt(2).findViewById(R.id.tv_status)).getText().toString().equals("已下载"));
		System.out.println("DBG st1=" + ((TextView) l.getChildAt(1).findViewById(R.id.tv_status)).getText() + " st2=" + ((TextView) l.getChildAt(2).findViewById(R.id.tv_status)).getText());
		shot(page, "dl2");
		l.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shot(page, "play");
		System.out.println("DBG uri=" + shadowOf((android.widget.VideoView) page.findViewById(R.id.video_view)).getVideoURIString());
		page.findViewById(R.id.tv_delete).performClick();
		android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
		d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shot(page, "deleted");
		page.findViewById(R.id.tv_tab_notes).performClick();
		waitFor(() -> page.findViewById(R.id.et_advise) != null && ((TextView) page.findViewById(R.id.et_advise)).getText().length() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		shot(page, "notes");
		page.findViewById(R.id.tv_tab_directory).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		shot(page, "dirAgain");
		Intent j = new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class).putExtra("course_id", 104).putExtra("homeAndSearch", 1);
		CourseDetailActivity p4 = open(CourseDetailActivity.class, j);
		waitFor(() -> p4.mCourse != null);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		shot(p4, "course104");
		p4.findViewById(R.id.tv_join).performClick();
		waitFor(() -> p4.findViewById(R.id.tv_join).getVisibility() != View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		System.out.println("DBG toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		shot(p4, "course104joined");
	}
}
