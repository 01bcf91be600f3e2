package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.AppTestBase;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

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

	CourseDetailActivity page(int id) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class).putExtra("course_id", id)
				.putExtra("assign_id", 0).putExtra("user_course_id", -1).putExtra("courseType", 1);
		CourseDetailActivity page = open(CourseDetailActivity.class, i);
		waitFor(() -> page.mCourse != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return page;
	}

	@Test
	public void shots() throws Exception {
		Bitmap wb = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream wo = new java.io.ByteArrayOutputStream();
		wb.compress(Bitmap.CompressFormat.PNG, 100, wo);
		android.graphics.BitmapFactory.decodeByteArray(wo.toByteArray(), 0, wo.size());
		long t0 = System.currentTimeMillis();
		logIn("zhangsan", "Study2024");
		open(MainActivity.class, new Intent());
		waitFor(() -> !MyDbHelper.getInstance(RuntimeEnvironment.getApplication()).getuserCourseTypeList(101).isEmpty());
		System.out.println("DBG login+main ms=" + (System.currentTimeMillis() - t0));
		CourseDetailActivity p1 = page(101);
		MyDbHelper db = MyDbHelper.getInstance(RuntimeEnvironment.getApplication());
		Bundle b = new Bundle();
		b.putSerializable("scrom", db.getCourseScorm("101_2"));
		b.putSerializable("course", db.findCourseById(101));
		Intent vi = new Intent(RuntimeEnvironment.getApplication(), SingleVideoActivity.class).putExtras(b).putExtra("user_course_id", 5001).putExtra("DownloadType", true);
		SingleVideoActivity v = open(SingleVideoActivity.class, vi);
		android.widget.VideoView vv = (android.widget.VideoView) v.findViewById(R.id.mvideo);
		System.out.println("DBG uri=" + shadowOf(vv).getVideoURIString() + " playing=" + vv.isPlaying());
		shot(v, "video");
		v.findViewById(R.id.iv_allcourse).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.widget.PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ExpandableListView pl = (ExpandableListView) pw.getContentView().findViewById(R.id.pop_list);
		System.out.println("DBG popup rows=" + pl.getChildCount() + " showing=" + pw.isShowing());
		shot(v, "videoPopup");
		pl.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("DBG uri=" + shadowOf(vv).getVideoURIString() + " playing=" + vv.isPlaying());
		v.findViewById(R.id.tv_resolution).performClick();
		shot(v, "videoRes");
		((android.widget.RadioButton) v.findViewById(R.id.rb01)).performClick();
		System.out.println("DBG uri=" + shadowOf(vv).getVideoURIString() + " playing=" + vv.isPlaying());
		System.out.println("DBG total ms=" + (System.currentTimeMillis() - t0));
	}
}
