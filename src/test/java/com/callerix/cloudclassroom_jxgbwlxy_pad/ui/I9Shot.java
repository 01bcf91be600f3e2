package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import static com.callerix.cloudclassroom_jxgbwlxy_pad.ui.ClassTabTest.classPage;
import static com.callerix.cloudclassroom_jxgbwlxy_pad.ui.ClassTabTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;

import com.callerix.cloudclassroom_jxgbwlxy_pad.AppTestBase;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

/** scratch: screenshots (not kept) */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class I9Shot extends AppTestBase {
	public static void shot(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("/tmp/i9/" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void warm() {
		Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, o);
		BitmapFactory.decodeByteArray(o.toByteArray(), 0, o.size());
	}

	@Test
	public void shots() throws Exception {
		warm();
		org.robolectric.shadows.ShadowLog.stream = System.out;
		java.net.HttpURLConnection hc = (java.net.HttpURLConnection) new java.net.URL("http://www.academy.example/tm/upload/photo/s_p501.jpg").openConnection();
		System.out.println("DBG code=" + hc.getResponseCode() + " len=" + hc.getInputStream().readAllBytes().length);
		ClassDetailActivity page = classPage();
		waitFor(() -> ((GridView) page.findViewById(R.id.gv_photo)).getChildCount() == 3);
		Thread.sleep(1500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		shot(page, "page");
		android.graphics.drawable.Drawable d = ((android.widget.ImageView) ((GridView) page.findViewById(R.id.gv_photo)).getChildAt(0).findViewById(R.id.iv_photo)).getDrawable();
		System.out.println("DBG drawable=" + d + " " + (d == null ? "" : d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight()));
		Bitmap bm = BitmapFactory.decodeFile(new java.io.File(page.getCacheDir(), "xBitmapCache").listFiles()[0].getPath());
		System.out.println("DBG decode=" + bm + " px=" + Integer.toHexString(bm.getPixel(5, 5)) + " dpx=" + Integer.toHexString(((android.graphics.drawable.BitmapDrawable) d).getBitmap().getPixel(5, 5)));
		shot(page, "page2");
		TeachSchdeulActivity s = open(TeachSchdeulActivity.class, tap(page, R.id.tv_schedule));
		waitFor(() -> ((ListView) s.findViewById(R.id.mList)).getChildCount() > 0);
		shot(s, "schedule");
		GroupListActivity g = open(GroupListActivity.class, tap(page, R.id.tv_classmate));
		waitFor(() -> ((ListView) g.findViewById(R.id.mList)).getChildCount() == 3);
		shot(g, "group");
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250);
		TeachResActivity r = open(TeachResActivity.class, tap(page, R.id.tv_resource));
		ListView list = (ListView) r.findViewById(R.id.mList);
		waitFor(() -> list.getChildCount() == 2);
		list.getChildAt(0).findViewById(R.id.iv_download).performClick();
		shot(r, "res_loading");
		waitFor(() -> "已下载".equals(((android.widget.TextView) list.getChildAt(0).findViewById(R.id.tv_status)).getText().toString()));
		shot(r, "res_online");
		r.findViewById(R.id.offline).performClick();
		waitFor(() -> list.getChildCount() == 1);
		shot(r, "res_offline");
		ChatActivity c = open(ChatActivity.class, tap(page, R.id.tv_chat));
		waitFor(() -> !c.dialog_loading.isShowing());
		shot(c, "chat");
		((GridView) page.findViewById(R.id.gv_photo)).performItemClick(null, 2, 2);
		PhotoViewActivity pv = open(PhotoViewActivity.class, shadowOf(page).getNextStartedActivity());
		android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager) pv.findViewById(R.id.vp_photo);
		Thread.sleep(1500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (int i = 0; i < vp.getChildCount(); i++) System.out.println("DBG page " + i + " d=" + ((android.widget.ImageView) vp.getChildAt(i).findViewById(R.id.div)).getDrawable() + " w=" + vp.getChildAt(i).getWidth());
		System.out.println("DBG img=" + java.util.Arrays.toString(new java.io.File(com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication.getImgDir()).list()));
		shot(pv, "photo");
		MainActivity main = open(MainActivity.class, new Intent());
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
		waitFor(() -> main.findViewById(R.id.list) != null && ((ListView) main.findViewById(R.id.list)).getCount() == 2);
		shot(main, "classtab");
	}
}
