/*
 * Stand-in for the Tencent Open SDK's UiError (com.tencent.tauth), not the real SDK: the error of a
 * login, code, message and detail.
 */
package com.tencent.tauth;

/** 界面操作错误 */
public class UiError {

	/** 错误码 */
	public int errorCode;
	/** 错误信息 */
	public String errorMessage;
	/** 错误详情 */
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
