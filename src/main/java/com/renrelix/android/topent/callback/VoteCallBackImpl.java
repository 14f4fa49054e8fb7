package com.renrelix.android.topent.callback;

/**
 * JS回调接口--提交投票（JS对象名 "votedetail"）
 * 实现类自行在方法上标注 @JavascriptInterface；该方法在 WebView 的 JS 线程上被调用。
 */
public interface VoteCallBackImpl {

	/**
	 * 提交投票
	 *
	 * @param arr 本次的投票选择（缓存为投票结果）
	 * @param result 提交给服务器的投票结果（JSON 片段）
	 */
	public void callback(String arr, String result);
}
