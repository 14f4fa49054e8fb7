/*
 * Stand-in for Umeng's MobclickAgent (com.umeng.analytics), not the real SDK: records each analytics call
 * in the log (tag "MobclickAgent") and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/** 友盟统计（替身）：只记录调用 */
public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	/** 页面开始 */
	public static void onPageStart(String pageName) {
		Log.d(TAG, "onPageStart " + pageName);
	}

	/** 页面结束 */
	public static void onPageEnd(String pageName) {
		Log.d(TAG, "onPageEnd " + pageName);
	}

	/** 界面恢复 */
	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getName());
	}

	/** 界面暂停 */
	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getName());
	}

	/**
	 * 自定义事件
	 * @param eventId 事件ID
	 * @param label 事件标签
	 */
	public static void onEvent(Context context, String eventId, String label) {
		Log.d(TAG, "onEvent " + eventId + " " + label);
	}
}
