/*
 * Stand-in for Umeng's UmengUpdateAgent (com.umeng.update), not the real SDK: records each call in the
 * log (tag "UmengUpdateAgent"); no update is ever checked or offered.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

/** 友盟自动更新（替身）：只记录调用 */
public class UmengUpdateAgent {

	private static final String TAG = "UmengUpdateAgent";

	/** 是否只在WiFi下检查更新 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		Log.d(TAG, "setUpdateOnlyWifi " + onlyWifi);
	}

	/** 检查更新 */
	public static void update(Context context) {
		Log.d(TAG, "update " + context.getClass().getName());
	}
}
