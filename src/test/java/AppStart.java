/*
 * Runs one full app launch in Robolectric against a local server and renders the first screen to a
 * PNG. The server starts on a free port before the app exists, so the proxy properties are in
 * place for its first request, and finally stops it whatever fails. After setup the main looper is
 * pumped for about a second, so answers posted back from other threads reach the screen before it
 * is drawn.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.CourseServer;

/**
 * The start command (not a test): mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false.
 * Starts the server replacement, routes the app's HTTP to it through the JVM proxy, boots the app from
 * its manifest (Robolectric makes its Application; the launcher activity is the one a device launcher
 * finds for MAIN/LAUNCHER) and saves the screen to target/AppStart.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		CourseServer server = new CourseServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
		try {
			Context app = RuntimeEnvironment.getApplication();
			// setPackage limits the query to the app's own activities; get(0) throws if none of
			// them declares MAIN/LAUNCHER.
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			ActivityInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo;
			// The intent handed to the activity names its own class.
			main.setClassName(info.packageName, info.name);
			Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), main)
					.setup().get();
			for (int i = 0; i < 100; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			View screen = activity.getWindow().getDecorView();
			// Uses the size the decor view was laid out at; createBitmap throws if either side is
			// zero.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			File png = new File("target", "AppStart.png");
			png.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen of " + info.name + " saved to " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
