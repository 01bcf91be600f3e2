package com.callerix.cloudclassroom_jxgbwlxy_pad.catalogue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.callerix.cloudclassroom_jxgbwlxy_pad.AppTestBase;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** scratch: screens to PNGs */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class I6ShotTest extends AppTestBase {
	static void shot(View screen, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("/tmp/i6_" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
	static void pause(int ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) { Thread.sleep(10); shadowOf(android.os.Looper.getMainLooper()).idle(); }
	}

	static void dump(View v, String ind) {
		int[] l = new int[2]; v.getLocationOnScreen(l);
		if (v.getVisibility()==View.VISIBLE && l[0] <= 640 && l[1] <= 400 && l[0]+v.getWidth() >= 640 && l[1]+v.getHeight()>=400) System.out.println(ind + v.getClass().getName() + " " + l[0]+","+l[1]+" "+v.getWidth()+"x"+v.getHeight());
		if (v instanceof android.view.ViewGroup) for (int i=0;i<((android.view.ViewGroup)v).getChildCount();i++) dump(((android.view.ViewGroup)v).getChildAt(i), ind+" ");
	}
	@Test
	public void shots() throws Exception {
		logIn("zhangsan", "Study2024");
		if (true) { MainActivity main = open(MainActivity.class, null); pause(1500);
		((com.handmark.pulltorefresh.library.PullToRefreshScrollView) main.findViewById(R.id.pull_refresh_scrollview)).getRefreshableView().scrollTo(0, 2000);
		pause(500);
		shot(main.getWindow().getDecorView(), "recommend_bottom"); return; }
		Activity a = open(com.callerix.cloudclassroom_jxgbwlxy_pad.ui.CourseListActivity.class, new android.content.Intent().putExtra("type", 6).putExtra("name", "热门课程"));
		pause(1500); shot(a.getWindow().getDecorView(), "hot");
		a = open(com.callerix.cloudclassroom_jxgbwlxy_pad.ui.CourseListActivity.class, new android.content.Intent().putExtra("type", 5).putExtra("name", "最新课程"));
		pause(1500); a.findViewById(R.id.btn_select).performClick(); pause(1500); shot(a.getWindow().getDecorView(), "newest_month");
		a = open(com.callerix.cloudclassroom_jxgbwlxy_pad.ui.TeacherMoreActivity.class, null);
		pause(1500); shot(a.getWindow().getDecorView(), "teachers");
		a = open(com.callerix.cloudclassroom_jxgbwlxy_pad.ui.MicroActivity.class, new android.content.Intent().putExtra("user_id", "1001"));
		pause(1500); shot(a.getWindow().getDecorView(), "micro");
		a = open(com.callerix.cloudclassroom_jxgbwlxy_pad.ui.NotificationActivity.class, new android.content.Intent().putExtra("relation_id", "jxgbwlxy"));
		pause(1500); shot(a.getWindow().getDecorView(), "notice");
		a = open(com.callerix.cloudclassroom_jxgbwlxy_pad.ui.SerachActivity.class, null);
		((android.widget.SearchView) a.findViewById(R.id.search)).setQuery("党", true);
		pause(1500); shot(a.getWindow().getDecorView(), "search");
		MainActivity main = open(MainActivity.class, null);
		pause(1500);
		((com.handmark.pulltorefresh.library.PullToRefreshScrollView) main.findViewById(R.id.pull_refresh_scrollview)).getRefreshableView().scrollTo(0, 2000);
		pause(500);
		shot(main.getWindow().getDecorView(), "recommend_bottom");
		shot(main.getWindow().getDecorView(), "recommend");
	}
}
