/*
 * Success-or-failure callback for doJuHeChannelExtendsApi: JSON data on success, a message on
 * failure.
 */
package com.gartavia.callback;

import org.json.JSONObject;

public interface JuHeCommonCb {
    void onJuHeSuccess(JSONObject data);

    void onJuHeFail(String msg);
}
