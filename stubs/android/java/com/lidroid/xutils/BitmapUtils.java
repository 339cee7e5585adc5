/* Stand-in for xUtils 2's BitmapUtils, written for this app: display() loads a picture from an http(s) URL or a local file path on a small thread pool, decodes it with BitmapFactory and answers on the main thread (callback, or setImageBitmap when there is none). No caching. */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads each picture anew, at full size, on three daemon threads. Unlike xUtils, it has no memory
 * or disk cache and does not scale the bitmap down to the view's size.
 */
public class BitmapUtils {

	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "BitmapUtils");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * The context is ignored, since there is no cache directory to set up.
	 */
	public BitmapUtils(Context context) {
	}

	public void display(ImageView container, String uri) {
		display(container, uri, null);
	}

	public void display(final ImageView container, final String uri, final BitmapLoadCallBack<ImageView> callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		if (uri == null || uri.length() == 0) {
			main.post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.onLoadFailed(container, uri, null);
					}
				}
			});
			return;
		}
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap loaded = null;
				try {
					loaded = load(uri);
				} catch (IOException e) {
					loaded = null;
				} catch (RuntimeException e) {
					loaded = null;
				}
				final Bitmap bitmap = loaded;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (callback == null) {
							if (bitmap != null) {
								container.setImageBitmap(bitmap);
							}
						} else if (bitmap != null) {
							// Always reports URI because nothing is cached; the library can also
							// report MEMORY_CACHE or DISK_CACHE.
							callback.onLoadCompleted(container, uri, bitmap, new BitmapDisplayConfig(), BitmapLoadFrom.URI);
						} else {
							callback.onLoadFailed(container, uri, null);
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String uri) throws IOException {
		String lower = uri.toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			try {
				int code = conn.getResponseCode();
				if (code < 200 || code >= 300) {
					return null;
				}
				InputStream in = conn.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		}
		return BitmapFactory.decodeFile(uri);
	}
}
