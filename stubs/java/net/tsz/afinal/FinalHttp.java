/*
 * Small working replacement of afinal's FinalHttp (net.tsz.afinal), written from the app's calls; not the
 * original library. Only download(): fetches a URL into a file on a worker thread and reports through
 * AjaxCallBack on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** HTTP 文件下载 */
public class FinalHttp {
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * 下载 url 到 target 文件
	 * @param url 地址
	 * @param target 保存的文件路径
	 * @param callBack 回调（主线程）
	 */
	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		// Each call starts a new thread and returns nothing, unlike afinal, whose download returns
		// an HttpHandler that can stop it and can report progress through onStart and onLoading.
		new Thread("FinalHttp-download") {
			@Override
			public void run() {
				int code = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(30000);
					code = conn.getResponseCode();
					if (code / 100 != 2) {
						conn.disconnect();
						throw new IOException("HTTP " + code + " for " + url);
					}
					final File file = new File(target);
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[8192];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						out.close();
						in.close();
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (final IOException e) {
					final int errorNo = code;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, errorNo, e.getMessage());
						}
					});
				}
			}
		}.start();
	}
}
