/*
 * Stand-in for ShareSDK's QQ platform (cn.sharesdk.tencent.qq), not the real SDK: the Platform named NAME;
 * its behaviour is that of cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/** QQ平台（替身） */
public class QQ extends Platform {

	/** 平台名称 */
	public static final String NAME = "QQ";

	public QQ(Context context) {
		super(context, NAME);
	}
}
