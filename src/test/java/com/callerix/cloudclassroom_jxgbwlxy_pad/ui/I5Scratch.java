package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** scratch (not kept) */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class I5Scratch extends SetActivityTest {
	@Test
	public void look() throws Exception {
		SetActivity set = settings();
		popup(set, R.id.btn0).findViewById(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(set).getNextStartedActivityForResult().intent;
		picture(camera);
		shadowOf(set).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(set).getNextStartedActivityForResult().intent;
		shadowOf(set).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture(crop)));
		ImageView head = (ImageView) set.findViewById(R.id.roundImage_two_border);
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable);
		View v = set.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("/tmp/i5/avatar.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
