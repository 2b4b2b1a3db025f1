/*
 * Generic result callback: JSON data on success, or code, message and extra.
 */
package com.jallaren.interfaces;

import org.json.JSONObject;

public interface JallaRenCommonCallBack {
    void onSuccess(JSONObject data);

    void onFailed(String code, String msg, String extra);
}
