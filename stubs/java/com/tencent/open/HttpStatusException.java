/*
 * Stand-in for the Tencent Open SDK's HttpStatusException (com.tencent.open), not the real SDK: an exception type that
 * IRequestListener reports.
 */
package com.tencent.open;

/** HTTP状态错误 */
public class HttpStatusException extends Exception {
}
