// Stands in for xUtils 2's HttpHandler: one request, run on HttpUtils' pool over HttpURLConnection,
// its callbacks posted to the main looper. A download goes to a temporary file renamed onto the
// target on success; cancel() stops the transfer, and then only onCancelled is called.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

public class HttpHandler<T> implements Runnable {
	private final HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final File target;
	private final boolean autoResume, autoRename;
	private final int timeout;
	private final RequestCallBack<T> callBack;
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled, finished;
	private volatile HttpURLConnection conn;
	private long lastLoading, lastCurrent = -1;

	public HttpHandler(HttpMethod method, String url, RequestParams params, File target, boolean autoResume,
			boolean autoRename, int timeout, RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		this.timeout = timeout;
		this.callBack = callBack;
	}

	public void cancel() {
		if (cancelled || finished)
			return;
		cancelled = true;
		HttpURLConnection c = conn;
		if (c != null)
			c.disconnect();
		main.post(() -> callBack.onCancelled());
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		if (cancelled)
			return;
		main.post(() -> {
			if (!cancelled)
				callBack.onStart();
		});
		File tmp = null;
		try {
			String query = params == null ? "" : params.query();
			boolean get = method == HttpMethod.GET;
			String u = get && query.length() > 0 ? url + (url.indexOf('?') < 0 ? '?' : '&') + query : url;
			HttpURLConnection c = (HttpURLConnection) new URL(u).openConnection();
			conn = c;
			c.setConnectTimeout(timeout);
			c.setReadTimeout(timeout);
			c.setRequestMethod(method.name());
			long have = target != null && autoResume && target.exists() ? target.length() : 0;
			if (have > 0)
				c.setRequestProperty("Range", "bytes=" + have + "-");
			if (!get && params != null)
				params.writeBody(c);
			int code = c.getResponseCode();
			if (code < 200 || code > 299) {
				fail(new HttpException(code, c.getResponseMessage()), c.getResponseMessage());
				return;
			}
			if (code != 206)
				have = 0;
			long total = c.getContentLengthLong();
			if (total >= 0)
				total += have;
			Object result;
			if (target == null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(c.getInputStream(), out, have, total);
				// Always UTF-8; xUtils 2 takes the charset from the response.
				result = out.toString("UTF-8");
			} else {
				File dest = target;
				String disposition = c.getHeaderField("Content-Disposition");
				if (autoRename && disposition != null && disposition.contains("filename="))
					dest = new File(target.getAbsoluteFile().getParentFile(),
							disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").trim());
				File dir = dest.getAbsoluteFile().getParentFile();
				dir.mkdirs();
				// The target is replaced only on success, so a failed or cancelled download leaves
				// nothing to resume; xUtils 2 appends to the target itself.
				tmp = File.createTempFile(dest.getName() + ".part", null, dir);
				OutputStream out = new FileOutputStream(tmp);
				try {
					if (have > 0)
						Files.copy(target.toPath(), out);
					copy(c.getInputStream(), out, have, total);
				} finally {
					out.close();
				}
				if (!tmp.renameTo(dest))
					throw new IOException("cannot rename " + tmp + " to " + dest);
				result = dest;
			}
			final ResponseInfo<T> info = new ResponseInfo<T>((T) result, code);
			main.post(() -> {
				if (cancelled)
					return;
				finished = true;
				callBack.onSuccess(info);
			});
		} catch (IOException e) {
			fail(new HttpException(e), e.getMessage());
		} finally {
			if (tmp != null)
				tmp.delete();
		}
	}

	private void copy(InputStream in, OutputStream out, long current, long total) throws IOException {
		byte[] buf = new byte[8192];
		try {
			for (int n; (n = in.read(buf)) != -1;) {
				if (cancelled)
					throw new IOException("cancelled");
				out.write(buf, 0, n);
				current += n;
				loading(total, current, false);
			}
		} finally {
			in.close();
		}
		loading(total, current, true);
	}

	private void loading(final long total, final long current, boolean last) {
		long now = System.nanoTime();
		// At most every 100 ms and never as upload progress; xUtils 2 paces by the callback's rate
		// and reports uploads too.
		if (current == lastCurrent || !last && now - lastLoading < 100000000L)
			return;
		lastLoading = now;
		lastCurrent = current;
		main.post(() -> {
			if (!cancelled && !finished)
				callBack.onLoading(total, current, false);
		});
	}

	private void fail(final HttpException error, final String msg) {
		main.post(() -> {
			if (cancelled)
				return;
			finished = true;
			callBack.onFailure(error, msg);
		});
	}
}
