/*
 * Small working replacement of the maker's framework fw2 (com.renrelix.android.fw2), written from the
 * app's calls; not the original library. This file: short toasts.
 */
package com.renrelix.android.fw2.utils;

import android.widget.Toast;

/** Toast 帮助类（短时，使用 Application Context） */
public class ToastHelper {

	/** 显示字符串资源 */
	public static void showToast(int resId) {
		Toast.makeText(AppHelper.getContext(), resId, Toast.LENGTH_SHORT).show();
	}

	/** 显示文本 */
	public static void showToast(String text) {
		Toast.makeText(AppHelper.getContext(), text, Toast.LENGTH_SHORT).show();
	}
}
