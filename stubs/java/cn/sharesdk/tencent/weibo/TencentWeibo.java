/*
 * Stand-in for ShareSDK's TencentWeibo platform (cn.sharesdk.tencent.weibo), not the real SDK: the Platform named NAME;
 * its behaviour is that of cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.tencent.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/** 腾讯微博平台（替身） */
public class TencentWeibo extends Platform {

	/** 平台名称 */
	public static final String NAME = "TencentWeibo";

	public TencentWeibo(Context context) {
		super(context, NAME);
	}
}
