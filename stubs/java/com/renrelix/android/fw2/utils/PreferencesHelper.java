/*
 * Small working replacement of the maker's framework fw2 (com.renrelix.android.fw2), written from the
 * app's calls; not the original library. This file: a SharedPreferences wrapper.
 */
package com.renrelix.android.fw2.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** SharedPreferences 帮助类，写入立即提交 */
public class PreferencesHelper {

	private final SharedPreferences mPreferences;

	private PreferencesHelper(SharedPreferences preferences) {
		mPreferences = preferences;
	}

	/** 默认文件（包名_preferences） */
	public static PreferencesHelper getInstance() {
		return new PreferencesHelper(PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext()));
	}

	/** 指定文件名 */
	public static PreferencesHelper getInstance(String fileName) {
		return new PreferencesHelper(AppHelper.getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE));
	}

	/** 读取字符串，不存在时为 "" */
	public String getString(String key) {
		return getString(key, "");
	}

	/** 读取字符串 */
	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	/** 读取整数，不存在时为 0 */
	public int getInt(String key) {
		return mPreferences.getInt(key, 0);
	}

	/** 读取布尔值，不存在时为 false */
	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	/** 读取布尔值 */
	public boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	/** 保存字符串 */
	public void putString(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}

	/** 保存整数 */
	public void putInt(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}

	/** 保存布尔值 */
	public void putBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}
}
