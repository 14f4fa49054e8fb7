/*
 * Small working replacement of the maker's framework fw2 (com.renrelix.android.fw2), written from the
 * app's calls; not the original library. This file: network state.
 */
package com.renrelix.android.fw2.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** 网络状态帮助类 */
public class NetworkHelper {

	/** 当前是否有已连接的网络 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
