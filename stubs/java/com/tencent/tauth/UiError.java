/*
 * Stand-in for the Tencent Open SDK's UiError (com.tencent.tauth), not the real SDK: the error of a
 * login. The app reads none of its fields, so it carries none (the reason is in the log).
 */
package com.tencent.tauth;

/** 界面操作错误 */
public class UiError {
}
