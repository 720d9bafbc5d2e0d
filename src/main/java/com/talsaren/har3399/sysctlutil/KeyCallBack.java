/*
 * Receives each forwarded key event's code and value on the polling thread.
 */
package com.talsaren.har3399.sysctlutil;

public interface KeyCallBack {
    void onKey(int code, int value);//code 键值内容
}
