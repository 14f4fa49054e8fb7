/*
 * Stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework), not the real SDK: the authorized account of
 * one platform, kept in SharedPreferences "sharesdk_<platform name>" so it survives a restart.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Properties;

/** 平台帐号信息（替身） */
public class PlatformDb {

	private final String mPlatformName;
	private final SharedPreferences mPrefs;

	PlatformDb(Context context, String platformName) {
		mPlatformName = platformName;
		mPrefs = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
	}

	/**
	 * 按键读取帐号字段（userID、nickname、token、expiresIn、expiresTime、icon）
	 * @return 字段值，没有时为空串
	 */
	public String get(String key) {
		return mPrefs.getString(key, "");
	}

	/** 平台名称 */
	public String getPlatformNname() {
		return mPlatformName;
	}

	/** 用户ID */
	public String getUserId() {
		return get("userID");
	}

	/** 用户昵称 */
	public String getUserName() {
		return get("nickname");
	}

	/** 授权令牌 */
	public String getToken() {
		return get("token");
	}

	/** 头像地址 */
	public String getUserIcon() {
		return get("icon");
	}

	/** 令牌有效期（秒），0 表示不过期 */
	public long getExpiresIn() {
		return toLong(get("expiresIn"));
	}

	boolean isValid() {
		if (getToken().isEmpty()) {
			return false;
		}
		return getExpiresIn() == 0 || toLong(get("expiresTime")) > System.currentTimeMillis();
	}

	void putAccount(Properties account) {
		long expiresIn = toLong(account.getProperty("expiresIn"));
		mPrefs.edit()
				.putString("userID", account.getProperty("userId", ""))
				.putString("nickname", account.getProperty("userName", ""))
				.putString("token", account.getProperty("token", ""))
				.putString("icon", account.getProperty("icon", ""))
				.putString("expiresIn", String.valueOf(expiresIn))
				.putString("expiresTime", String.valueOf(System.currentTimeMillis() + expiresIn * 1000))
				.apply();
	}

	void removeAccount() {
		mPrefs.edit().clear().apply();
	}

	private static long toLong(String value) {
		try {
			return value == null ? 0 : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
