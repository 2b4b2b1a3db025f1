/*
 * Channel login results: user info on success, code, message and extra on failure, and a message
 * on logout.
 */
package com.gartavia.callback;

import com.gartavia.utils.JuHeChannelUserInfo;

public interface OnJuHeChannelLoginCallback {
    void onJuHeChannelLoginSuccess(JuHeChannelUserInfo userInfo);

    void onJuHeChannelLoginFailed(String errorCode, String errorMsg, String errorExt);

    void onJuHeChannelLogoutSuccess(String msg);
}
