/*
 * Stand-in for the Tencent Open SDK's IUiListener (com.tencent.tauth), not the real SDK: the login
 * callback, in the old SDK's form (onComplete takes a JSONObject).
 */
package com.tencent.tauth;

import org.json.JSONObject;

/** 登录等界面操作回调 */
public interface IUiListener {

	/** 完成 */
	void onComplete(JSONObject response);

	/** 出错 */
	void onError(UiError e);

	/** 取消 */
	void onCancel();
}
