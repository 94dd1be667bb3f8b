/*
 * Stand-in for xUtils 2's HttpUtils (not served): real HTTP with HttpURLConnection on a worker
 * thread; the answer reaches the callback on the main thread, onSuccess only for a 2xx status.
 * GET answers are kept for the configured expiry (on the uptime clock), keyed by their URL.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	static final ExecutorService WORKERS = Executors.newCachedThreadPool();
	private static final Map<String, Object[]> CACHE = new ConcurrentHashMap<String, Object[]>();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private int connTimeout = 15000;
	private int soTimeout = 15000;
	private int retryCount = 3;
	private long cacheExpiry = 60 * 1000;

	public HttpUtils() {
	}

	public HttpUtils(int connTimeout) {
		this.connTimeout = connTimeout;
	}

	public HttpUtils configTimeout(int timeout) {
		connTimeout = timeout;
		return this;
	}

	public HttpUtils configSoTimeout(int timeout) {
		soTimeout = timeout;
		return this;
	}

	public HttpUtils configRequestRetryCount(int count) {
		retryCount = count;
		return this;
	}

	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		cacheExpiry = expiry;
		return this;
	}

	public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		WORKERS.execute(new Runnable() {
			@Override
			public void run() {
				Object[] kept = method == HttpMethod.GET ? CACHE.get(url) : null;
				if (kept != null && (Long) kept[0] > SystemClock.uptimeMillis()) {
					answer(callBack, (String) kept[1], null);
					return;
				}
				HttpException failure = null;
				// Each I/O failure is tried again at once, for up to retryCount + 1 attempts (4 by
				// default). A non-2xx status ends the loop with no retry, whereas xUtils leaves
				// retries to its retry handler.
				for (int attempt = 0; attempt <= retryCount; attempt++) {
					try {
						String body = request(method, url, params);
						if (method == HttpMethod.GET && cacheExpiry > 0) {
							CACHE.put(url, new Object[] { SystemClock.uptimeMillis() + cacheExpiry, body });
						}
						answer(callBack, body, null);
						return;
					} catch (HttpException e) {
						failure = e;
						break;
					} catch (IOException e) {
						failure = new HttpException(0, String.valueOf(e));
					}
				}
				answer(callBack, null, failure);
			}
		});
	}

	private String request(HttpMethod method, String url, RequestParams params)
			throws IOException, HttpException {
		HttpURLConnection connection = (HttpURLConnection) new URL(encode(url)).openConnection();
		try {
			connection.setConnectTimeout(connTimeout);
			connection.setReadTimeout(soTimeout);
			connection.setRequestMethod(method.name());
			if (params != null) {
				for (Map.Entry<String, String> header : params.headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (method == HttpMethod.POST) {
				String boundary = "----xutils" + System.nanoTime();
				RequestParams body = params != null ? params : new RequestParams();
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", body.bodyType(boundary));
				OutputStream out = connection.getOutputStream();
				body.writeBody(out, boundary);
				out.close();
			}
			int status = connection.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new HttpException(status, connection.getResponseMessage());
			}
			return new String(readAll(connection.getInputStream()), "UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/** Percent-encodes (as UTF-8) what may not stand raw in a URL: the app puts raw text there. */
	static String encode(String url) throws IOException {
		StringBuilder out = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			int c = b & 0xff;
			if (c <= ' ' || c >= 0x7f || "\"<>{}|\\^`".indexOf(c) >= 0) {
				out.append(String.format("%%%02X", c));
			} else {
				out.append((char) c);
			}
		}
		return out.toString();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	@SuppressWarnings("unchecked")
	private static <T> void answer(final RequestCallBack<T> callBack, final String body,
			final HttpException failure) {
		// Only onSuccess or onFailure is called, once, on the main thread. xUtils also calls
		// onStart and onLoading as the request proceeds.
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (failure == null) {
					callBack.onSuccess(new ResponseInfo<T>((T) body));
				} else {
					callBack.onFailure(failure, failure.getMessage());
				}
			}
		});
	}
}
