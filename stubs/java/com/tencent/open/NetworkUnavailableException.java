/*
 * Stand-in for the Tencent Open SDK's NetworkUnavailableException (com.tencent.open), not the real SDK: an exception type that
 * IRequestListener reports.
 */
package com.tencent.open;

/** 网络不可用 */
public class NetworkUnavailableException extends Exception {
}
