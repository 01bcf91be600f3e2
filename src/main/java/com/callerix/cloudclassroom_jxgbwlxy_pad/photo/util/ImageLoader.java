/*
 * Each DisplayImage1 call records the url as the latest one wanted for that ImageView. A shared
 * pool of three threads then loads the bitmap from the image directory, downloading the file first
 * if it is absent. The result is posted to the main thread and set only if the view still wants
 * the same url, so a reused view never shows an older image. The map holds views weakly, so views
 * that are discarded can still be collected.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.photo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程下载图片，存到图片目录（MyApplication.getImgDir() 下，名为 FileUtil.getFileName(url)），
 * 再在主线程显示到 ImageView；目录里已有的直接读取。
 */
public class ImageLoader {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** 每个 ImageView 最后要显示的地址，旧的请求回来时不再显示 */
	private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
	}

	/**
	 * @param isCompress true 时按 1/4 的宽高解码
	 */
	public void DisplayImage1(final String url, final ImageView imageView, final boolean isCompress) {
		// Registering the url before queueing the work means a later call for the same view
		// overrides this one.
		views.put(imageView, url);
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, isCompress);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null && url.equals(views.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url, boolean isCompress) {
		File file = new File(MyApplication.getImgDir(), FileUtil.getFileName(url));
		try {
			// A cached file is decoded directly; only a missing file triggers a download, with
			// 15-second connect and read timeouts.
			if (!file.exists()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				// A response other than 200 returns null, so the view keeps whatever it already
				// showed.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				// 先写临时文件，完整后再改名
				File tmp = new File(file.getPath() + ".tmp");
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(tmp);
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
				tmp.renameTo(file);
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A sample size of 4 decodes a quarter of each dimension, so 800x600 becomes 200x150
			// and uses about one sixteenth of the memory.
			opts.inSampleSize = isCompress ? 4 : 1;
			return BitmapFactory.decodeFile(file.getPath(), opts);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
