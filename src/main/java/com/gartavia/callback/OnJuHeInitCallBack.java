/*
 * Channel init result; JuHeSdk turns a null success info into an empty JSONObject.
 */
package com.gartavia.callback;

import org.json.JSONObject;

public interface OnJuHeInitCallBack {
    void onJuHeInitSuccess(JSONObject info);

    void onJuHeInitFailed(String errorCode, String errorMsg, String errorExt);
}
