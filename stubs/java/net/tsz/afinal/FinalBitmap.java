/*
 * Small working replacement of afinal's FinalBitmap (net.tsz.afinal), written from the app's calls; not
 * the original library. Loads an image from an http(s) URL or a file path on a worker thread and sets it
 * as the ImageView's image on the main thread; on error the configured fail image is set. One instance
 * per application, as in afinal.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 图片异步加载显示 */
public class FinalBitmap {
	private static final String TAG = "FinalBitmap";
	private static FinalBitmap sInstance;
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "FinalBitmap");
		t.setDaemon(true);
		return t;
	});

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** 每个 view 最后一次请求的地址（只在主线程读写），防止复用的 view 显示旧图 */
	private final Map<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();
	private int mLoadFailImage;

	private FinalBitmap(Context appContext) {
		mContext = appContext;
	}

	/** 获取实例（同一应用共用一个） */
	public static synchronized FinalBitmap create(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new FinalBitmap(app);
		}
		return sInstance;
	}

	/** 设置加载失败时显示的图片 */
	public FinalBitmap configLoadfailImage(int resId) {
		mLoadFailImage = resId;
		return this;
	}

	/** 异步加载 url（http(s) 地址或文件路径）并显示到 view 上 */
	public void display(final ImageView view, final String url) {
		if (view == null) {
			return;
		}
		mRequests.put(view, url);
		view.setImageDrawable(null);
		if (url == null || url.length() == 0) {
			show(view, null, mLoadFailImage);
			return;
		}
		final int failImage = mLoadFailImage;
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// This stub keeps no memory or disk cache, so every display call downloads or
				// reads and decodes the image again. afinal's FinalBitmap caches bitmaps in memory
				// and on disk.
				final Bitmap bitmap = load(url);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(mRequests.get(view))) {
							show(view, bitmap, failImage);
						}
					}
				});
			}
		});
	}

	private static void show(ImageView view, Bitmap bitmap, int failImage) {
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else if (failImage != 0) {
			view.setImageResource(failImage);
		}
	}

	private static Bitmap load(String url) {
		InputStream in = null;
		try {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				if (conn.getResponseCode() / 100 != 2) {
					Log.w(TAG, "HTTP " + conn.getResponseCode() + " for " + url);
					conn.disconnect();
					return null;
				}
				in = conn.getInputStream();
			} else {
				in = new FileInputStream(url.startsWith("file://") ? url.substring(7) : url);
			}
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.w(TAG, "load failed: " + url + " (" + e + ")");
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
