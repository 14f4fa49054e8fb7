/*
 * Stand-in for the Tencent Open SDK's Tencent (com.tencent.tauth), not the real SDK: login answers on the
 * main thread from the "qq" entry of signin-account.properties on the classpath (none there: onError);
 * the session (openid, token, expiry) is kept in memory; requestAsync sends nothing, it logs what it would
 * send and answers the listener on the main thread with that request echoed back.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Properties;

import cn.sharesdk.framework.ShareSDK;

import org.json.JSONException;
import org.json.JSONObject;

/** 腾讯开放平台入口（替身）：QQ登录与接口调用 */
public class Tencent {

	private static final String TAG = "Tencent";
	private static final String ACCOUNT_ENTRY = "qq";

	private final String mAppId;
	private String mOpenId;
	private String mAccessToken;
	private long mExpiresTime;

	private Tencent(String appId) {
		mAppId = appId;
	}

	/**
	 * 创建实例
	 * @param appId 应用ID
	 * @param context 上下文
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** 设置用户openid */
	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	/**
	 * 设置令牌
	 * @param accessToken 令牌
	 * @param expiresIn 剩余有效秒数
	 */
	public void setAccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
		long seconds;
		try {
			seconds = Long.parseLong(expiresIn);
		} catch (NumberFormatException e) {
			seconds = 0;
		}
		mExpiresTime = System.currentTimeMillis() + seconds * 1000;
	}

	/** 令牌是否存在且未过期 */
	public boolean isSessionValid() {
		return mAccessToken != null && mAccessToken.length() > 0 && System.currentTimeMillis() < mExpiresTime;
	}

	/** 是否可以调用接口（会话有效且有openid） */
	public boolean ready(Context context) {
		return isSessionValid() && mOpenId != null && mOpenId.length() > 0;
	}

	/**
	 * 登录：在主线程回调 onComplete（openid、access_token、expires_in）或 onError
	 * @return 0
	 */
	public int login(Activity activity, String scope, final IUiListener listener) {
		// Both the activity and the scope are ignored here. The real SDK uses the activity to open
		// QQ's or a web authorization screen for the requested scope, and answers only after the
		// user acts.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Properties account = ShareSDK.readAccount(ACCOUNT_ENTRY);
				if (account == null) {
					Log.w(TAG, "no \"" + ACCOUNT_ENTRY + "\" account in " + ShareSDK.ACCOUNT_FILE + ", login fails");
					if (listener != null) {
						listener.onError(new UiError());
					}
					return;
				}
				String expiresIn = account.getProperty("expiresIn", "0");
				setOpenId(account.getProperty("userId"));
				setAccessToken(account.getProperty("token"), expiresIn);
				JSONObject response = new JSONObject();
				try {
					response.put("ret", 0);
					response.put("openid", mOpenId);
					response.put("access_token", mAccessToken);
					response.put("expires_in", expiresIn);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				Log.i(TAG, "logged in as " + mOpenId);
				if (listener != null) {
					listener.onComplete(response);
				}
			}
		});
		return 0;
	}

	/** 注销：清除会话 */
	public void logout(Context context) {
		mOpenId = null;
		mAccessToken = null;
		mExpiresTime = 0;
	}

	/**
	 * 异步调用开放接口：记录将发送的请求，在主线程以回显该请求的JSON回调 onComplete
	 * @param graphPath 接口路径，如 "t/add_pic_t"
	 * @param params 接口参数
	 * @param httpMethod "GET" 或 "POST"
	 * @param listener 结果回调
	 * @param state 原样传回回调
	 */
	public void requestAsync(String graphPath, Bundle params, String httpMethod, final IRequestListener listener, final Object state) {
		final JSONObject response = new JSONObject();
		try {
			JSONObject sent = new JSONObject();
			sent.put("oauth_consumer_key", mAppId);
			sent.put("openid", mOpenId);
			sent.put("access_token", mAccessToken);
			if (params != null) {
				for (String key : params.keySet()) {
					Object value = params.get(key);
					sent.put(key, value instanceof byte[] ? ((byte[]) value).length + " bytes" : String.valueOf(value));
				}
			}
			response.put("ret", 0);
			response.put("msg", "ok");
			response.put("graph_path", graphPath);
			response.put("method", httpMethod);
			response.put("params", sent);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Log.i(TAG, "would " + httpMethod + " " + graphPath + ": " + response.optJSONObject("params"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(response, state);
				}
			}
		});
	}
}
