/*
 * Downloads a playlist text file over HTTP on a background thread and reports the distinct segment
 * addresses it lists. parse stores the URL and the callback in static fields and starts
 * M3UParseThread. The thread reads the response line by line and posts either a success message
 * carrying the list or a failure message to sParseHandler, which invokes the stored callback.
 * Because the target and listener are static, the callback that receives each message is the one
 * set by the latest parse call when that message is handled.
 */
package com.renrelix.android.topent.helper;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renrelix.android.fw2.utils.Helper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * mp4的m3u8文件解析类
 *
 */
public final class Mp4M3UParseHelper {
	
	/**
	 * 解析成功
	 */
	public static final int PARSE_RESULT_SUCCESS = 1;
	
	/**
	 * 解析失败
	 */
	public static final int PARSE_RESULT_FAIL = 0;
	
	/**
	 * 目标
	 */
	private static String sTarget;
	
	/**
	 * 事件监听
	 */
	private static M3UParseCallBack sListener;
	
	/**
	 * 接收处理解析结果
	 */
	private static Handler sParseHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The no-argument Handler is bound to the looper of the thread that first initialized
			// this class, so callbacks run there. Messages with any other what value are ignored.
			switch (msg.what) {
			case PARSE_RESULT_SUCCESS:
				invokeParseSuccess((LinkedList<String>) msg.obj);
				break;
				
			case PARSE_RESULT_FAIL:
				invokeParseFail();
				break;
			}
		}
	}; 
	
	/**
	 * 解析m3u类型文件
	 * 
	 * @param target
	 * @param listener
	 */
	public static void parse(String target, M3UParseCallBack listener) {
		// The thread reads these fields when it runs and the handler reads them when each message
		// arrives, not at this call.
		sTarget = target;
		sListener = listener;
		M3UParseThread t = new M3UParseThread();
		t.start();
	}

	/**
	 * 下载指定地址中的字符
	 * 
	 * @param url
	 * @return
	 */
	private static HttpResponse getResponseFromUrl(String url) {
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);

			HttpResponse response = client.execute(get);
			// A status other than 200 returns null, and so does any exception thrown by execute.
			// The thread treats null as a failure.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return response;
			}
		} catch (Exception e) {
			Log.e("Mp4M3UParseHelper", "下载m3u文件失败：" + e.getMessage());
		}
		return null;
	}
	
	/**
	 * 调用解析成功处理
	 * 
	 * @param resultList
	 */
	private static void invokeParseSuccess(LinkedList<String> resultList) {
		if (Helper.isNotNull(sListener)) {
			sListener.onParseSuccess(resultList);
		}
	}
	
	/**
	 * 调用解析失败处理
	 */
	private static void invokeParseFail() {
		if (Helper.isNotNull(sListener)) {
			sListener.onParseFail();
		}
	}
	
	/**
	 * 解析线程
	 * 
	 */
	private static class M3UParseThread extends Thread {
		
		@Override
		public void run() {
			// An empty target, or a list that cannot be fetched or read, reports failure.
			if (!Helper.isEmpty(sTarget)) {
				LinkedList<String> resultList = new LinkedList<String>();
				HttpResponse resp = getResponseFromUrl(sTarget);
				
				if (resp != null) {
					try {
						InputStream in = resp.getEntity().getContent();
						BufferedReader reader = new BufferedReader(new InputStreamReader(in));
						String line = "";
						int urlEndIndex = 0;
						while ((line = reader.readLine()) != null) {
							if (!Helper.isEmpty(line)) {
								
								urlEndIndex = line.indexOf("?");
								
								// 去掉参数和.ts后缀，保留不重复的分段地址
								if (line.startsWith("http://") && urlEndIndex >= 0) {
									line = line.substring(0, urlEndIndex).replace(".ts", "");
									
									// The list keeps first-seen order, and an address that repeats
									// is added only once.
									if (!resultList.contains(line)) {
										resultList.add(line);
									}
								}
							}
						}
						
						reader.close();
						in.close();
						// Success is reported even when no line matched, in which case the list is
						// empty.
						Message.obtain(sParseHandler, PARSE_RESULT_SUCCESS, resultList).sendToTarget();
						return;
					} catch (Exception e) {
						// A read error reports failure instead of success; the response is closed.
						try {
							resp.getEntity().consumeContent();
						} catch (Exception closeError) {
							Log.e("Mp4M3UParseHelper", "关闭m3u响应失败：" + closeError.getMessage());
						}
						Message.obtain(sParseHandler, PARSE_RESULT_FAIL).sendToTarget();
					}
				} else {
					// 列表下载失败（非200或网络错误）
					Message.obtain(sParseHandler, PARSE_RESULT_FAIL).sendToTarget();
				}
			} else {
				// 目标为空
				Message.obtain(sParseHandler, PARSE_RESULT_FAIL).sendToTarget();
			}
		}
	}
	
	/**
	 * 解析事件回调接口
	 * 
	 */
	public interface M3UParseCallBack {
		/**
		 * Both methods run on the handler's looper thread, not on the parse thread.
		 */
		public void onParseSuccess(LinkedList<String> resultList);
		public void onParseFail();
	}
}
