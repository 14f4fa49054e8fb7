/*
 * Small working replacement of the maker's framework fw2 (com.renrelix.android.fw2), written from the
 * app's calls; not the original library. This file: application context, paths, screen and version info.
 */
package com.renrelix.android.fw2.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

/** 应用信息帮助类，持有 Application Context */
public class AppHelper {

	private static Context sContext;

	/** 初始化（Application.onCreate 中调用一次） */
	public static void init(Context context) {
		Context appContext = context.getApplicationContext();
		sContext = appContext != null ? appContext : context;
	}

	/** Application Context */
	public static Context getContext() {
		if (sContext == null) {
			throw new IllegalStateException("AppHelper.init(Context) has not been called");
		}
		return sContext;
	}

	/** 应用可写目录（已存在，以 "/" 结尾） */
	public static String getBaseFilePath() {
		File dir = getContext().getFilesDir();
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/** 屏幕宽度（像素） */
	public static int getScreenWidth() {
		return getContext().getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高度（像素） */
	public static int getScreenHeight() {
		return getContext().getResources().getDisplayMetrics().heightPixels;
	}

	/** 当前版本名，取不到时为 "" */
	public static String getCurrentVersionName() {
		Context context = getContext();
		try {
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return versionName == null ? "" : versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 产品 id（字符串资源 config_pid），不是数字时为 0 */
	public static int getCurrentPid() {
		try {
			return Integer.parseInt(getContext().getString(R.string.config_pid).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 复制文本到剪贴板 */
	public static void copyToClipboard(String text) {
		ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
	}
}
