/*
 * Stand-in for xUtils 2's HttpUtils, written for this app: download() fetches a URL with
 * HttpURLConnection on a background thread into the target file, and reports on the main thread:
 * onLoading(total, current, false) at most about every 100 ms while bytes arrive and once at the
 * end, then onSuccess with the file, or onFailure (non-2xx status, I/O error).
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	private static final long PROGRESS_INTERVAL_MS = 100;

	public HttpUtils() {
	}

	public HttpHandler<File> download(final String url, final String target, final RequestCallBack<File> callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final File file = fetch(url, new File(target), main, callback);
					main.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(new ResponseInfo<File>(file));
						}
					});
				} catch (final HttpException e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							callback.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}, "HttpUtils-download");
		worker.setDaemon(true);
		worker.start();
		// The HttpHandler returned here is created fresh and is not linked to the worker thread,
		// so calling it cannot stop this download. This differs from xUtils, where the handler
		// that download returns can cancel the request.
		return new HttpHandler<File>();
	}

	private static File fetch(String url, File file, Handler main, RequestCallBack<File> callback) throws HttpException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new HttpException("HTTP " + code + " " + conn.getResponseMessage());
			}
			long total = conn.getContentLengthLong();
			long current = 0;
			long lastReport = Long.MIN_VALUE / 2;
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			InputStream in = conn.getInputStream();
			try {
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						current += n;
						long now = System.nanoTime() / 1000000L;
						if (now - lastReport >= PROGRESS_INTERVAL_MS) {
							lastReport = now;
							postLoading(main, callback, total, current);
						}
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			postLoading(main, callback, total < 0 ? current : total, current);
			return file;
		} catch (IOException e) {
			throw new HttpException(e.getMessage() != null ? e.getMessage() : e.toString(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void postLoading(Handler main, final RequestCallBack<File> callback, final long total, final long current) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callback.onLoading(total, current, false);
			}
		});
	}
}
