/*
 * Stand-in for ShareSDK's Wechat platform (cn.sharesdk.wechat.friends), not the real SDK: the Platform named NAME;
 * its behaviour is that of cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/** 微信好友平台（替身） */
public class Wechat extends Platform {

	/** 平台名称 */
	public static final String NAME = "Wechat";

	public Wechat(Context context) {
		super(context, NAME);
	}
}
