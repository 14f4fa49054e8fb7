/*
 * Stand-in for ShareSDK's WechatMoments platform (cn.sharesdk.wechat.moments), not the real SDK: the Platform named NAME;
 * its behaviour is that of cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/** 微信朋友圈平台（替身） */
public class WechatMoments extends Platform {

	/** 平台名称 */
	public static final String NAME = "WechatMoments";

	public WechatMoments(Context context) {
		super(context, NAME);
	}
}
