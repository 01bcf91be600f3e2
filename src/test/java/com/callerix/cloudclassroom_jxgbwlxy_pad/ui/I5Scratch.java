package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.PopupWindow;

import com.callerix.cloudclassroom_jxgbwlxy_pad.AppTestBase;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.FileOutputStream;

/** scratch (not kept) */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class I5Scratch extends AppTestBase {
	static void shot(View v, String name) throws Exception {
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("/tmp/i5/" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void look() throws Exception {
		logIn("zhangsan", "Study2024");
		SetActivity set = open(SetActivity.class, new Intent());
		waitFor(() -> true);
		shot(set.getWindow().getDecorView(), "set");
		for (int id : new int[] { R.id.btn0, R.id.btn1, R.id.btn_reset, R.id.btn3 }) {
			set.findViewById(id).performClick();
			PopupWindow p = shadowOf(set.getApplication()).getLatestPopupWindow();
			View c = p.getContentView();
			shot(c, "pop" + id);
			p.dismiss();
		}
	}
}
