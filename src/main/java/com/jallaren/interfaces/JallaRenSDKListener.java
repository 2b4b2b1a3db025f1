/*
 * Failures carry code, message and extra strings. Logout and pay success carry no data, and login
 * success passes only the user id and access token.
 */
package com.jallaren.interfaces;

import org.json.JSONObject;

/**
 * The game's listener for every SDK result.
 */
public interface JallaRenSDKListener {
    void onInitSuccess(JSONObject data);

    void onInitFailed(String code, String msg, String extra);

    void onLoginSuccess(String userid, String accessToken);

    void onLoginFailed(String code, String msg, String extra);

    void onLogoutSuccess();

    void onPaySuccess();

    void onPayFailed(String code, String msg, String extra);
}
