/*
 * Small working replacement of the maker's framework fw2 (com.renrelix.android.fw2), written from the
 * app's calls; not the original library. This file: a Gson wrapper.
 */
package com.renrelix.android.fw2.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/** JSON 帮助类（Gson 默认设置） */
public class JsonHelper {

	private static final String TAG = "JsonHelper";
	private static final Gson GSON = new Gson();

	/** 对象转 JSON */
	public static String toJson(Object obj) {
		return GSON.toJson(obj);
	}

	/** JSON 转对象；空串或格式错误时为 null */
	public static <T> T fromJson(String json, Class<T> clazz) {
		return fromJson(json, (Type) clazz);
	}

	/** JSON 转对象（泛型类型）；空串或格式错误时为 null */
	public static <T> T fromJson(String json, Type type) {
		if (Helper.isEmpty(json)) {
			return null;
		}
		try {
			return GSON.fromJson(json, type);
		} catch (JsonParseException e) {
			Log.w(TAG, "not parsed as " + type + ": " + e.getMessage());
			return null;
		}
	}
}
