package com.renrelix.android.topent.callback;

/**
 * JS回调接口--点击文章中的视频缩略图（JS对象名 "videobrowse"）
 * 实现类自行在方法上标注 @JavascriptInterface；该方法在 WebView 的 JS 线程上被调用。
 */
public interface VideoBrowseCallBackImpl {

	/**
	 * 点击了视频
	 *
	 * @param position 视频在文章视频列表中的位置
	 */
	public void callback(int position);
}
