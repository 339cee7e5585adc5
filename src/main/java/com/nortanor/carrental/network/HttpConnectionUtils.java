package com.nortanor.carrental.network;

import android.os.Handler;
import android.os.Looper;

import com.nortanor.carrental.parse.BaseParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the app's requests. Parameters go form-encoded (in the body for Post, in the query for
 * Get); the request and the parsing run off the main thread, one at a time, so answers arrive in
 * the order the requests were made (a screen that reloads, e.g. on a tab switch, shows its last
 * request). The callback is answered on the main thread. Any failure (network, HTTP status other
 * than 200, unparsable answer) goes to fail.
 */
public class HttpConnectionUtils {

	public enum HttpUtilsMethod {
		Get, Post
	}

	public interface JsonRequestCallBack<T> {
		void success(T object);

		void fail(String errorinfo);
	}

	private static HttpConnectionUtils instance;

	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private HttpConnectionUtils() {
	}

	public static synchronized HttpConnectionUtils getInstance() {
		if (instance == null) {
			instance = new HttpConnectionUtils();
		}
		return instance;
	}

	public <T> void getJsonData(final HttpUtilsMethod method, final String url,
			final Set<Map.Entry<String, String>> params, final BaseParser<T> parser,
			final JsonRequestCallBack<T> callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final T object = parser.parseObject(request(method, url, params));
					if (object == null) {
						throw new IOException("empty answer");
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.success(object);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.fail(e.toString());
						}
					});
				}
			}
		});
	}

	private String request(HttpUtilsMethod method, String url, Set<Map.Entry<String, String>> params)
			throws IOException {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> param : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				String value = param.getValue() == null ? "" : param.getValue();
				form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		String target = url;
		if (method == HttpUtilsMethod.Get && form.length() > 0) {
			target += (url.contains("?") ? "&" : "?") + form;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (method == HttpUtilsMethod.Post) {
				byte[] body = form.toString().getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				text.write(buffer, 0, n);
			}
			in.close();
			return text.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
