/*
 * Small working replacement of the maker's framework fw2 (com.renrelix.android.fw2), written from the
 * app's calls; not the original library. This file: the callback interface of RequestHelper.
 */
package com.renrelix.android.fw2.helper;

import com.android.volley.VolleyError;

/** 网络请求回调（主线程回调） */
public interface ResponseListener {

	/**
	 * 请求成功
	 * @param gact 请求实体的 gact
	 * @param response 响应内容
	 * @param extras 发起请求时传入的附加参数（原样返回，不为 null）
	 * @return 由调用方自行约定，框架忽略
	 */
	boolean onResponseSuccess(int gact, String response, Object... extras);

	/**
	 * 请求失败
	 * @param gact 请求实体的 gact
	 * @param response 错误响应内容，无响应时为错误信息
	 * @param error Volley 错误
	 * @param extras 发起请求时传入的附加参数（原样返回，不为 null）
	 * @return 由调用方自行约定，框架忽略
	 */
	boolean onResponseError(int gact, String response, VolleyError error, Object... extras);
}
