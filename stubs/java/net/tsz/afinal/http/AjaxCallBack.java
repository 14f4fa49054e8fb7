/*
 * Small working replacement of afinal's AjaxCallBack (net.tsz.afinal.http), written from the app's calls;
 * not the original library. Callback of FinalHttp; called on the main thread.
 */
package net.tsz.afinal.http;

/** 网络请求回调（主线程回调） */
public abstract class AjaxCallBack<T> {

	/** 请求成功 */
	public void onSuccess(T t) {
	}

	/**
	 * 请求失败
	 * @param t 异常
	 * @param errorNo HTTP 状态码，没有应答时为 0
	 * @param strMsg 错误信息
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
