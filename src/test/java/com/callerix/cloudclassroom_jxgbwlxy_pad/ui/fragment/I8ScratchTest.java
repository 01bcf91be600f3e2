package com.callerix.cloudclassroom_jxgbwlxy_pad.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.AppTestBase;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class I8ScratchTest extends AppTestBase {
	static void shot(android.app.Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("/tmp/i8-" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void dump(View v, String ind) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof android.widget.ProgressBar) System.out.println("DUMP" + ind + v + " parent " + v.getParent());
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + " ");
	}

	@Test
	public void look() throws Exception {
		logIn("zhangsan", "Study2024");
		MainActivity main = open(MainActivity.class, new Intent());
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(R.id.tabhost);
		java.lang.reflect.Field f = MainActivity.class.getDeclaredField("mTabHost"); f.setAccessible(true); Object th = f.get(main); System.out.println("TH " + th + " vs " + tabs + " fin " + main.isFinishing() + " " + ((FragmentTabHost) th).getTabWidget().getTabCount());
		System.out.println("TABS " + tabs.getTabWidget().getTabCount() + " cur " + tabs.getCurrentTab() + " " + tabs.getTabWidget().getChildCount());
		tabs.setCurrentTab(2);
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		final ListView list = (ListView) main.findViewById(R.id.delListView);
		try { waitFor(() -> list != null && list.getCount() > 0); } catch (Throwable t) {}
		System.out.println("JSON " + com.callerix.cloudclassroom_jxgbwlxy_pad.util.FileUtil.ReadTxtFile(com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication.getUserJsonDir() + "/unstudied_bixiu_course.json"));
		System.out.println("ASSIGN " + com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper.getInstance(main).getAssignList().size()+ " " + com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper.getInstance(main).getUnstudiedCourseList().size());
		shot(main, "unstudied"); dump(main.getWindow().getDecorView(), "");
		main.findViewById(R.id.rl_bixiu).performClick();
		waitFor(() -> list.getCount() > 0);
		Thread.sleep(300);
		shot(main, "bixiu");
	}
}
