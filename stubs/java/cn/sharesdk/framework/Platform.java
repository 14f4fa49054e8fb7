/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework), not the real SDK: authorize() answers on the
 * main thread from the platform's account in signin-account.properties (none there: onError) and keeps
 * it in the platform's PlatformDb (SharedPreferences), so it stays valid until removeAccount().
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Properties;

/** 第三方平台（替身）：授权、帐号信息与操作回调 */
public class Platform {

	/** 操作：授权 */
	public static final int ACTION_AUTHORIZING = 1;
	/** 操作：分享 */
	public static final int ACTION_SHARE = 9;

	private static final String TAG = "ShareSDK";

	final Context mContext;
	private final String mName;
	private final PlatformDb mDb;
	private PlatformActionListener mListener;

	protected Platform(Context context, String name) {
		mContext = context;
		mName = name;
		mDb = new PlatformDb(context, name);
	}

	/** 平台帐号信息 */
	public PlatformDb getDb() {
		return mDb;
	}

	/** 是否已授权且未过期 */
	public boolean isValid() {
		return mDb.isValid();
	}

	/** 移除授权帐号 */
	public void removeAccount() {
		mDb.removeAccount();
	}

	/** 设置操作回调 */
	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	/** 取得操作回调 */
	public PlatformActionListener getPlatformActionListener() {
		return mListener;
	}

	/** 授权：在主线程回调当时设置的监听器 */
	public void authorize() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				PlatformActionListener listener = mListener;
				Properties account = ShareSDK.readAccount(mName);
				if (account == null) {
					Log.w(TAG, mName + ": no account in " + ShareSDK.ACCOUNT_FILE + ", authorization fails");
					if (listener != null) {
						listener.onError(Platform.this, ACTION_AUTHORIZING,
								new Throwable(ShareSDK.ACCOUNT_FILE + " 中没有 " + mName + " 的帐号"));
					}
					return;
				}
				mDb.putAccount(account);
				Log.i(TAG, mName + ": authorized as " + mDb.getUserId());
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_AUTHORIZING, null);
				}
			}
		});
	}
}
