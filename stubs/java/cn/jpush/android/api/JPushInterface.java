/*
 * Stand-in for JPush's JPushInterface (cn.jpush.android.api), not the real SDK (Maven Central only has
 * JPush's server-side REST SDK): the broadcast action and extras of a received message; stopping and
 * resuming push are only logged. Nothing connects to a push service.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/** 极光推送（替身）：常量与推送开关 */
public class JPushInterface {

	/** 收到自定义消息的广播 */
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	/** 附加字段（JSON） */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	/** 消息内容 */
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	private static final String TAG = "JPush";

	/** 停止推送 */
	public static void stopPush(Context context) {
		// The real JPushInterface stops the push service here, so no messages arrive until
		// resumePush; this stub reaches no service, and receiving is unaffected.
		Log.d(TAG, "stopPush");
	}

	/** 恢复推送 */
	public static void resumePush(Context context) {
		Log.d(TAG, "resumePush");
	}
}
