/*
 * Small working replacement of the maker's framework fw2 (com.renrelix.android.fw2), written from the
 * app's calls; not the original library. This file: string and string-array resources.
 */
package com.renrelix.android.fw2.utils;

import android.content.Context;

/** 资源帮助类 */
public class ResourceHelper {

	/** 字符串资源 */
	public static String getString(int resId) {
		return AppHelper.getContext().getString(resId);
	}

	/** 带格式参数的字符串资源 */
	public static String getString(int resId, Object... formatArgs) {
		return AppHelper.getContext().getString(resId, formatArgs);
	}

	/** 按资源名取字符串数组（&lt;string-array name="..."&gt;） */
	public static String[] getStringArray(String name) {
		Context context = AppHelper.getContext();
		int resId = context.getResources().getIdentifier(name, "array", context.getPackageName());
		return context.getResources().getStringArray(resId);
	}
}
