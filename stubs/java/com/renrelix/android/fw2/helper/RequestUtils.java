/*
 * Small working replacement of the maker's framework fw2 (com.renrelix.android.fw2), written from the
 * app's calls; not the original library. This file: request parameter conversion.
 */
package com.renrelix.android.fw2.helper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** 请求参数工具 */
public class RequestUtils {

	/**
	 * 把一层的 JSON 对象转为表单参数（值取 String.valueOf）
	 * @throws JSONException 不是 JSON 对象时
	 */
	public static Map<String, String> toMap(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		Map<String, String> map = new LinkedHashMap<String, String>();
		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, String.valueOf(jsonObject.get(key)));
		}
		return map;
	}
}
