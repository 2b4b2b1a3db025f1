/*
 * Result of doJuHeChannelPay: a message on success, or code, message and extra on failure.
 */
package com.gartavia.callback;

public interface OnJuHePayCallBack {
    void onJuHePaySuccess(String msg);

    void onJuHePayFailed(String errorCode, String errorMsg, String errorExt);
}
