/*
 * Stand-in for the Tencent Open SDK's IRequestListener (com.tencent.tauth), not the real SDK: the callback
 * of Tencent.requestAsync, in the old SDK's form (one method per failure kind).
 */
package com.tencent.tauth;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/** 开放接口调用回调 */
public interface IRequestListener {

	/** 完成 */
	void onComplete(JSONObject response, Object state);

	/** IO错误 */
	void onIOException(IOException e, Object state);

	/** 地址错误 */
	void onMalformedURLException(MalformedURLException e, Object state);

	/** 应答不是JSON */
	void onJSONException(JSONException e, Object state);

	/** 连接超时 */
	void onConnectTimeoutException(ConnectTimeoutException e, Object state);

	/** 读取超时 */
	void onSocketTimeoutException(SocketTimeoutException e, Object state);

	/** 网络不可用 */
	void onNetworkUnavailableException(NetworkUnavailableException e, Object state);

	/** HTTP状态错误 */
	void onHttpStatusException(HttpStatusException e, Object state);

	/** 其他错误 */
	void onUnknowException(Exception e, Object state);
}
