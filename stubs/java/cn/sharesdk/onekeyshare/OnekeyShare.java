/*
 * Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare), not the real SDK: show() sends nothing;
 * it logs what it would share to the chosen platform and, on the main thread, calls the callback's
 * onComplete with a HashMap of the share params ("text", "imagePath").
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

/** 一键分享（替身）：记录要分享的内容并回调 */
public class OnekeyShare {

	private final HashMap<String, Object> mParams = new HashMap<String, Object>();
	private String mPlatform;
	private PlatformActionListener mCallback;

	/** 分享文字 */
	public void setText(String text) {
		mParams.put("text", text);
	}

	/** 分享图片的本地路径 */
	public void setImagePath(String imagePath) {
		mParams.put("imagePath", imagePath);
	}

	/** 直接分享到的平台名称 */
	public void setPlatform(String platform) {
		mPlatform = platform;
	}

	/** 分享结果回调 */
	public void setCallback(PlatformActionListener callback) {
		mCallback = callback;
	}

	/** 执行分享：记录将发送的内容，在主线程回调 onComplete */
	public void show(Context context) {
		final Platform platform = mPlatform == null ? null : ShareSDK.getPlatform(context, mPlatform);
		final HashMap<String, Object> params = new HashMap<String, Object>(mParams);
		final PlatformActionListener callback = mCallback;
		Log.i("OnekeyShare", "would share to " + mPlatform + ": " + params);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onComplete(platform, Platform.ACTION_SHARE, params);
				}
			}
		});
	}
}
