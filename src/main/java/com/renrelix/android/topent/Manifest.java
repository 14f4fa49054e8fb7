/*
 * Exposes a single permission name as Manifest.permission.JPUSH_MESSAGE.
 */
package com.renrelix.android.topent;

/**
 * 极光推送自定义消息权限
 */
public final class Manifest {
    public static final class permission {
		public static final String JPUSH_MESSAGE="com.renrelix.android.topent.permission.JPUSH_MESSAGE";
	};
}
