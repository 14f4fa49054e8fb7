/*
 * Small working replacement of the maker's framework fw2 (com.renrelix.android.fw2), written from the
 * app's calls; not the original library. This file: HTTP requests over Volley 1.2.1 and the User-Agent1
 * header. Wire format (the server replacement reads exactly this):
 *  - header "User-Agent1": the caller's value (a URL query string, see getUserAgent1);
 *  - POST with a Map: application/x-www-form-urlencoded body of the fields;
 *  - POST with a non-empty JSON String: header "post-gzip: gzip" and the body
 *    Stack.gzipWrapPostData("data", form body), i.e. the gzip of the JSON text;
 *    an empty JSON String: empty form body, no post-gzip header;
 *  - GET: the Map (or the JSON String flattened by RequestUtils.toMap) as the URL query string.
 */
package com.renrelix.android.fw2.helper;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Stack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.renrelix.android.fw2.utils.AppHelper;
import com.renrelix.android.fw2.utils.Helper;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** 网络请求帮助类（Volley，回调在主线程，请求以包名为 tag） */
public class RequestHelper {

	private static final String TAG = "RequestHelper";
	/** 自定义请求头 */
	private static final String HEADER_USER_AGENT1 = "User-Agent1";
	/** JSON 参数所在的表单字段 */
	private static final String KEY_DATA = "data";
	/** 设备注册地址 */
	private static final String URL_DEVICE_REGISTRATION = "http://api.example/gact.ashx?gact=100";
	private static final int GACT_DEVICE_REGISTRATION = 100;

	private static RequestQueue sRequestQueue;

	/** 不带用户信息的 User-Agent1（应用与设备信息） */
	public static String getUserAgent1() {
		return getUserAgent1(0, null, null, null, null, null, null, null);
	}

	/**
	 * 生成 User-Agent1：URL 查询串（UTF-8 编码），键 ch、pid、pt、dt、ver、dev，以及 uid、key、nick；空值不写入
	 * @param type 本应用总为 0，未使用
	 * @param userId 用户 id
	 * @param loginKey 登录 key
	 * @param nickName 昵称
	 * @param reserved1 本应用总为 null，未使用
	 * @param reserved2 本应用总为 null，未使用
	 * @param reserved3 本应用总为 null，未使用
	 * @param reserved4 本应用总为 null，未使用
	 */
	public static String getUserAgent1(int type, String userId, String loginKey, String nickName,
			String reserved1, String reserved2, String reserved3, String reserved4) {
		Context context = AppHelper.getContext();
		Map<String, String> fields = getConfigFields(context);
		fields.put("ver", AppHelper.getCurrentVersionName());
		fields.put("dev", getDeviceId(context));
		fields.put("uid", userId);
		fields.put("key", loginKey);
		fields.put("nick", nickName);
		fields.values().removeIf(value -> value == null || value.isEmpty());
		return encodeForm(fields);
	}

	/** 设备注册（不关心结果） */
	public static void postDeviceRegistration(String userAgent1) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("gact", String.valueOf(GACT_DEVICE_REGISTRATION));
		params.putAll(getConfigFields(AppHelper.getContext()));
		post(new RequestEntity.Builder().setGact(GACT_DEVICE_REGISTRATION).setUrl(URL_DEVICE_REGISTRATION)
				.setRequestHeader(userAgent1).setRequestParamsMap(params).getRequestEntity(), null);
	}

	/**
	 * POST 请求
	 * @param listener 可为 null
	 * @param extras 回调时原样返回
	 */
	public static void post(RequestEntity entity, ResponseListener listener, Object... extras) {
		Map<String, String> headers = getHeaders(entity);
		byte[] body;
		if (Helper.isNotNull(entity.getRequestParamsMap())) {
			body = encodeForm(entity.getRequestParamsMap()).getBytes(StandardCharsets.UTF_8);
		} else if (Helper.isNotEmpty(entity.getRequestParams())) {
			headers.put(Stack.GZIP_HEADER_KEY, Stack.GZIP_HEADER_VALUE);
			// Stack reads the value from the form body (Uri.getQueryParameter decodes it once): the
			// gzip then holds exactly the JSON text, even when it contains '&', '#', '+' or '%'.
			String formBody = KEY_DATA + "=" + encode(entity.getRequestParams());
			body = Stack.gzipWrapPostData(KEY_DATA, formBody.getBytes(StandardCharsets.UTF_8));
		} else {
			body = new byte[0];
		}
		send(Request.Method.POST, entity.getUrl(), headers, body, entity.getGact(), listener, extras);
	}

	/**
	 * GET 请求，参数拼在地址后，不使用缓存
	 * @param listener 可为 null
	 * @param extras 回调时原样返回
	 */
	public static void get(RequestEntity entity, ResponseListener listener, Object... extras) {
		Map<String, String> params = entity.getRequestParamsMap();
		if (Helper.isNull(params) && Helper.isNotEmpty(entity.getRequestParams())) {
			try {
				params = RequestUtils.toMap(entity.getRequestParams());
			} catch (JSONException e) {
				Log.w(TAG, "GET params are not a JSON object: " + entity.getRequestParams(), e);
			}
		}
		String url = entity.getUrl();
		String query = Helper.isNull(params) ? "" : encodeForm(params);
		if (Helper.isNotEmpty(query)) {
			url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		send(Request.Method.GET, url, getHeaders(entity), null, entity.getGact(), listener, extras);
	}

	private static void send(int method, String url, Map<String, String> headers, byte[] body, final int gact,
			final ResponseListener listener, Object... extras) {
		final Object[] fExtras = extras == null ? new Object[0] : extras;
		Fw2Request request = new Fw2Request(method, url, headers, body, response -> {
			if (Helper.isNotNull(listener)) {
				listener.onResponseSuccess(gact, response, fExtras);
			}
		}, error -> {
			if (Helper.isNotNull(listener)) {
				listener.onResponseError(gact, getErrorText(error), error, fExtras);
			}
		});
		Context context = AppHelper.getContext();
		request.setTag(context.getPackageName());
		request.setShouldCache(false);
		// No retry: a POST is never sent twice.
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		getRequestQueue(context).add(request);
	}

	/** 取消队列中带此 tag 的请求（本框架的请求以包名为 tag） */
	public static synchronized void cancelAll(Object tag) {
		if (Helper.isNotNull(sRequestQueue)) {
			sRequestQueue.cancelAll(tag);
		}
	}

	private static synchronized RequestQueue getRequestQueue(Context context) {
		if (Helper.isNull(sRequestQueue)) {
			sRequestQueue = Volley.newRequestQueue(context);
		}
		return sRequestQueue;
	}

	private static Map<String, String> getHeaders(RequestEntity entity) {
		Map<String, String> headers = new HashMap<String, String>();
		if (Helper.isNotNull(entity.getRequestHeader())) {
			headers.put(HEADER_USER_AGENT1, entity.getRequestHeader());
		}
		return headers;
	}

	/** fw2 的配置字符串：渠道、产品 id、平台类型、设备类型 */
	private static Map<String, String> getConfigFields(Context context) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("ch", context.getString(R.string.config_channel));
		fields.put("pid", context.getString(R.string.config_pid));
		fields.put("pt", context.getString(R.string.config_pt));
		fields.put("dt", context.getString(R.string.config_dt));
		return fields;
	}

	private static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return Helper.isEmpty(id) ? "0" : id;
	}

	private static String getErrorText(VolleyError error) {
		NetworkResponse response = error.networkResponse;
		if (Helper.isNotNull(response) && Helper.isNotNull(response.data)) {
			return decode(response);
		}
		return Helper.isNotNull(error.getMessage()) ? error.getMessage() : error.toString();
	}

	/** 表单编码；值为 null 的字段不写入 */
	private static String encodeForm(Map<String, String> fields) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (Helper.isNull(field.getKey()) || Helper.isNull(field.getValue())) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(encode(field.getKey())).append('=').append(encode(field.getValue()));
		}
		return sb.toString();
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(NetworkResponse response) {
		try {
			return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return new String(response.data, StandardCharsets.UTF_8);
		}
	}

	/** 携带请求头与请求体（表单类型，Volley 默认的 UTF-8 表单）的字符串请求，响应默认按 UTF-8 解码 */
	private static class Fw2Request extends StringRequest {

		private final Map<String, String> mHeaders;
		private final byte[] mBody;

		Fw2Request(int method, String url, Map<String, String> headers, byte[] body,
				Response.Listener<String> listener, Response.ErrorListener errorListener) {
			super(method, url, listener, errorListener);
			mHeaders = headers;
			mBody = body;
		}

		@Override
		public Map<String, String> getHeaders() {
			return mHeaders;
		}

		@Override
		public byte[] getBody() {
			return mBody;
		}

		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse response) {
			return Response.success(decode(response), null);
		}
	}
}
