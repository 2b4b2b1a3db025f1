/*
 * Like the common callback, but success delivers a plain String instead of JSON.
 */
package com.jallaren.interfaces;

public interface JallaRenStrCallBack {
    void onSuccess(String data);

    void onFailed(String code, String msg, String extra);
}
