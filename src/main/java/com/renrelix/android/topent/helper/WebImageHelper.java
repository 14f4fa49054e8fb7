/*
 * Downloads images into an on-disk cache and reports the results through DownLoadCallBack on the
 * main thread. startDownLoadImg maps a URL to a cache file with getImageCachePath and answers at
 * once when a non-empty file is already there; otherwise it hands the URL to a three-thread pool
 * that runs download. download streams into a temporary file in the cache directory and moves it
 * onto the target only after a complete, non-empty read. Every outcome, immediate ones included,
 * goes through postFail, postLoading or postSuccess, which post to the main looper and skip a null
 * callback.
 */
package com.renrelix.android.topent.helper;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.topent.app.TopEntApplication;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网页图片下载与缓存辅助类
 * 图片缓存在应用缓存目录的 webimage/ 下，文件名为小写URL的MD5，因此URL大小写不同也对应同一文件。
 * 下载在后台线程进行，回调在主线程执行。
 */
public class WebImageHelper {
	private static final String TAG = WebImageHelper.class.getSimpleName();

	/** 缓存目录名 */
	private static final String CACHE_DIR_NAME = "webimage";

	/** 下载线程（守护线程，不阻止进程退出） */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "WebImageDownload");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * 图片下载回调，params 为 startDownLoadImg 传入的附加参数
	 */
	public interface DownLoadCallBack {
		/**
		 * 下载完成前报告本次下载的字节数
		 */
		public void onLoading(long progress, Object... params);

		/**
		 * 下载失败
		 *
		 * @param cause 失败原因
		 */
		public void onFail(String cause, Object... params);

		/**
		 * 下载成功（或已有缓存）
		 *
		 * @param url 原始图片地址
		 */
		public void onSuccess(String url, Object... params);
	}

	/**
	 * 获取图片的本地缓存路径（文件不一定存在）
	 *
	 * @param url 图片地址
	 * @return 缓存文件的绝对路径
	 */
	public static String getImageCachePath(String url) {
		// Lower-casing with the English locale avoids locale-specific mappings such as the Turkish
		// dotless i, so a given URL always maps to the same file name. A null URL is hashed as an
		// empty key.
		String key = Helper.isNull(url) ? "" : url.toLowerCase(Locale.ENGLISH);
		// Calling this also creates the webimage directory if needed, through getImageCacheDir.
		return new File(getImageCacheDir(), md5(key)).getAbsolutePath();
	}

	/**
	 * 下载图片到本地缓存，已有缓存时直接回调成功
	 *
	 * @param url 图片地址
	 * @param callBack 回调（可为null），在主线程执行
	 * @param params 原样传回回调的附加参数
	 */
	public static void startDownLoadImg(final String url, final DownLoadCallBack callBack, final Object... params) {
		// Even an empty URL reports its failure through a post to the main thread, so callbacks
		// never run inside this call.
		if (Helper.isEmpty(url)) {
			postFail(callBack, "图片地址为空", params);
			return;
		}

		final File target = new File(getImageCachePath(url));
		// A zero-length file counts as not cached and is downloaded again.
		if (target.exists() && target.length() > 0) {
			postSuccess(callBack, url, params);
			return;
		}

		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread. target was built on the caller's thread, so the cache
				// directory was already created by then.
				download(url, target, callBack, params);
			}
		});
	}

	private static void download(String url, File target, DownLoadCallBack callBack, Object... params) {
		File temp = null;
		URLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = new URL(url).openConnection();
			// 15 s to connect and 30 s between reads; exceeding either throws a
			// SocketTimeoutException, an IOException caught below.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn instanceof HttpURLConnection) {
				// getResponseCode sends the request. Any status other than 200 fails, even other
				// 2xx codes such as 206. Non-HTTP connections skip this check.
				int code = ((HttpURLConnection) conn).getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					postFail(callBack, "HTTP " + code, params);
					return;
				}
			}

			// 先写临时文件，完整下载后再改名，避免留下半个文件
			temp = File.createTempFile("img", ".tmp", target.getParentFile());
			in = conn.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buf = new byte[8192];
			long total = 0;
			int len;
			// Copies in 8192-byte chunks while total counts the bytes written; for example, a
			// 20000-byte image takes reads of 8192, 8192 and 3616 when each read fills what it
			// can.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				total += len;
			}
			// Closed before the rename so all bytes are flushed; out is then nulled so the finally
			// block does not close it a second time.
			out.close();
			out = null;

			// Fails when nothing was read, or when the rename failed and no target exists. If the
			// rename fails but the target is present, for example written by a parallel download,
			// that file is accepted.
			if (total == 0 || !(temp.renameTo(target) || target.exists())) {
				postFail(callBack, "图片保存失败", params);
				return;
			}
			// onLoading is sent once, with the final byte total, just before onSuccess; there is
			// no incremental progress.
			postLoading(callBack, total, params);
			postSuccess(callBack, url, params);
		} catch (IOException e) {
			Log.e(TAG, "图片下载失败：" + url, e);
			// The cause passed on is the exception's toString, its class name plus message.
			postFail(callBack, e.toString(), params);
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			// After a successful rename the temp file no longer exists, so this only removes
			// leftovers of failed downloads.
			if (Helper.isNotNull(temp) && temp.exists()) {
				temp.delete();
			}
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).disconnect();
			}
		}
	}

	/**
	 * Resolved again on every call. The result of mkdirs is not checked; if the directory cannot
	 * be made, createTempFile throws and download reports the failure.
	 */
	private static File getImageCacheDir() {
		File dir = new File(TopEntApplication.getInstance().getCacheDir(), CACHE_DIR_NAME);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Hex-encodes the 16-byte MD5 digest as 32 lowercase characters. The b & 0xff mask turns a
	 * negative byte such as -1 into 255, which is written as ff.
	 */
	private static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform is required to provide MD5, so this branch is not expected to
			// run; it is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	private static void closeQuietly(Closeable closeable) {
		if (Helper.isNotNull(closeable)) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each post builds a Handler on the main looper, so the callback always runs later on the main
	 * thread, whatever thread calls this. params is the same array that was given to
	 * startDownLoadImg.
	 */
	private static void postLoading(final DownLoadCallBack callBack, final long progress, final Object... params) {
		if (Helper.isNull(callBack)) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(progress, params);
			}
		});
	}

	private static void postFail(final DownLoadCallBack callBack, final String cause, final Object... params) {
		if (Helper.isNull(callBack)) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onFail(cause, params);
			}
		});
	}

	private static void postSuccess(final DownLoadCallBack callBack, final String url, final Object... params) {
		if (Helper.isNull(callBack)) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(url, params);
			}
		});
	}
}
