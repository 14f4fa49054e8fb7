package com.renrelix.android.topent.callback;

/**
 * JS回调接口--文章详情页操作（JS对象名 "articledetail"）
 * 实现类自行在方法上标注 @JavascriptInterface；该方法在 WebView 的 JS 线程上被调用。
 */
public interface ArticleDetailCallBackImpl {

	/**
	 * 文章详情页上的操作
	 *
	 * @param operate 0 写评论、1 查看全部评论、2 查看原文、3 相关新闻、4 缓存顶/踩结果
	 * @param attribute 操作附带的数据（如相关新闻的链接、"topOf"/"stepOn" 开头的顶踩结果）
	 */
	public void callback(int operate, String attribute);
}
