/*
 * Callback that receives a name and a message when a program error is reported.
 */
package com.iflytek.pushclient.internal.device;

/***
 * 程序异常回调
 */
public interface ErrorCallback {
    public void onNotify(String name, String message);
}
