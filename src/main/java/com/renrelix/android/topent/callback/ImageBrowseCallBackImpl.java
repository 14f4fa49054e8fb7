package com.renrelix.android.topent.callback;

/**
 * JS回调接口--点击文章中的图片（JS对象名 "imagebrowse"）
 * 实现类自行在方法上标注 @JavascriptInterface；该方法在 WebView 的 JS 线程上被调用。
 */
public interface ImageBrowseCallBackImpl {

	/**
	 * 点击了图片
	 *
	 * @param position 图片在文章图片列表中的位置
	 */
	public void callback(int position);
}
