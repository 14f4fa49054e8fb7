/*
 * Stand-in for ShareSDK's PlatformActionListener (cn.sharesdk.framework), not the real SDK: the callback
 * of a platform action (authorize, share).
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/** 平台操作回调 */
public interface PlatformActionListener {

	/** 操作完成 */
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	/** 操作出错 */
	void onError(Platform platform, int action, Throwable t);

	/** 操作取消 */
	void onCancel(Platform platform, int action);
}
