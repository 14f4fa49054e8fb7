package com.renrelix.android.topent.callback;

/**
 * JS回调接口--点击投票结果中的媒体（JS对象名 "voteresult"）
 * 实现类自行在方法上标注 @JavascriptInterface；该方法在 WebView 的 JS 线程上被调用。
 */
public interface VoteResultCallBackImpl {

	/**
	 * 点击了投票结果中的视频/图片
	 *
	 * @param position 投票结果的位置
	 */
	public void callback(int position);
}
