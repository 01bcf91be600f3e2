// Stands in for xUtils 2's HttpUtils: sends requests and downloads files on a small pool of
// background threads (see http.HttpHandler); the callbacks run on the main looper. GET puts the
// params in the query string, POST sends them in the body. Goes through the JVM's http.proxyHost.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	private static final ExecutorService POOL = pool(5);
	private final int timeout;

	public HttpUtils() {
		this(15000);
	}

	public HttpUtils(int connTimeout) {
		timeout = connTimeout;
	}

	static ExecutorService pool(int threads) {
		return Executors.newFixedThreadPool(threads, r -> {
			Thread t = new Thread(r, "xutils");
			t.setDaemon(true);
			return t;
		});
	}

	public HttpHandler<String> send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		return send(method, url, null, callBack);
	}

	public HttpHandler<String> send(HttpMethod method, String url, RequestParams params,
			RequestCallBack<String> callBack) {
		return start(new HttpHandler<String>(method, url, params, null, false, false, timeout, callBack));
	}

	public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
		return download(HttpMethod.GET, url, target, null, false, false, callBack);
	}

	public HttpHandler<File> download(HttpMethod method, String url, String target, RequestParams params,
			RequestCallBack<File> callBack) {
		return download(method, url, target, params, false, false, callBack);
	}

	public HttpHandler<File> download(HttpMethod method, String url, String target, RequestParams params,
			boolean autoResume, RequestCallBack<File> callBack) {
		return download(method, url, target, params, autoResume, false, callBack);
	}

	/** autoRename: save under the Content-Disposition file name, when the answer gives one. */
	public HttpHandler<File> download(HttpMethod method, String url, String target, RequestParams params,
			boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
		return start(new HttpHandler<File>(method, url, params, new File(target), autoResume, autoRename, timeout,
				callBack));
	}

	private static <T> HttpHandler<T> start(HttpHandler<T> handler) {
		POOL.execute(handler);
		return handler;
	}
}
