/*
 * Stand-in for ShareSDK's QZone platform (cn.sharesdk.tencent.qzone), not the real SDK: the Platform named NAME;
 * its behaviour is that of cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/** QQ空间平台（替身） */
public class QZone extends Platform {

	/** 平台名称 */
	public static final String NAME = "QZone";

	public QZone(Context context) {
		super(context, NAME);
	}
}
