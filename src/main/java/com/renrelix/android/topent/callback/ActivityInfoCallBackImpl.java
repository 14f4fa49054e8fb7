package com.renrelix.android.topent.callback;

/**
 * JS回调接口--活动网页（JS对象名 "local_obj"）
 * 实现类自行在方法上标注 @JavascriptInterface；该方法在 WebView 的 JS 线程上被调用。
 */
public interface ActivityInfoCallBackImpl {

	/**
	 * 网页回传数据
	 *
	 * @param fData URI 形式的数据，如 "?type=share&shareMessageField=..&shareImageUrlField=.."
	 */
	public void onJSCallback(String fData);
}
