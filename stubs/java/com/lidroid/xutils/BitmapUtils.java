// Stands in for xUtils 2's BitmapUtils: display() loads an image (an http URL through the JVM's
// proxy, or a local file path) on a background thread and sets it on the ImageView on the main
// looper; the loading image shows meanwhile, the failed image on error. Memory cache + disk folder.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;

public class BitmapUtils {
	private static final ExecutorService POOL = HttpUtils.pool(3);
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(8 << 20) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final File diskDir;
	private int loadingImage, failedImage;

	public BitmapUtils(Context context) {
		diskDir = new File(context.getCacheDir(), "xBitmapCache");
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		failedImage = resId;
	}

	public void display(final ImageView view, final String uri) {
		final String key = String.valueOf(uri);
		final int failed = failedImage;
		pending.put(view, key);
		Bitmap cached = memory.get(key);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		if (loadingImage != 0)
			view.setImageResource(loadingImage);
		POOL.execute(() -> {
			Bitmap loaded = null;
			try {
				loaded = load(key);
			} catch (Exception e) {
				android.util.Log.w("BitmapUtils", key + ": " + e);
			}
			final Bitmap bitmap = loaded;
			main.post(() -> {
				if (!key.equals(pending.get(view)))
					return;
				pending.remove(view);
				if (bitmap != null) {
					memory.put(key, bitmap);
					view.setImageBitmap(bitmap);
				} else if (failed != 0)
					view.setImageResource(failed);
			});
		});
	}

	private Bitmap load(String uri) throws Exception {
		if (!uri.startsWith("http:") && !uri.startsWith("https:"))
			return BitmapFactory.decodeFile(uri);
		File file = new File(diskDir, new BigInteger(1, MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8")))
				.toString(16));
		if (!file.exists()) {
			HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
			c.setConnectTimeout(15000);
			c.setReadTimeout(15000);
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			diskDir.mkdirs();
			File tmp = File.createTempFile(file.getName(), null, diskDir);
			try (InputStream in = c.getInputStream()) {
				Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
				tmp.renameTo(file);
			} finally {
				tmp.delete();
			}
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null)
			file.delete();
		return bitmap;
	}

	public void clearMemoryCache() {
		memory.evictAll();
	}

	public void clearDiskCache() {
		File[] files = diskDir.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
	}

	public void clearCache() {
		clearMemoryCache();
		clearDiskCache();
	}
}
