/*
 * Creates a payment order on the server and routes it by the order_type the server returns. "web"
 * opens JallaRenPayView with a voucher-center URL, "google" hands off to JallaRenGooglePayCtrl,
 * and any other value goes to JallaRenExtendsApi.doExtendsPay. Calls within five seconds of the
 * last accepted call are refused with a toast. The product id, order id and amount of an accepted
 * order are saved in JallaRenStatus, and failures to create an order reach the SDK listener's
 * onPayFailed.
 */
package com.jallaren.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jallaren.imp.JallaRenExtendsApi;
import com.jallaren.imp.JallaRenSDKImp;
import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenHttpsApi;
import com.jallaren.tools.JallaRenLanguage;
import com.jallaren.tools.JallaRenMD5;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.tools.JallaRenToast;
import com.jallaren.utils.JallaRenSDKConstants;
import com.jallaren.views.JallaRenPayView;

import org.json.JSONException;
import org.json.JSONObject;

public class JallaRenPayManager {
    public static JallaRenPayManager payController = null;
    /**
     * Sent as both order-type arguments of the request and used as the prefix of extra.
     */
    private static String type = "jallaren";
    /**
     * Both times are whole seconds since the epoch, from System.currentTimeMillis()/1000.
     */
    private long currentPayTime = 0;
    private long lastPayTime = 0;
    /**
     * Last order_type returned by the server; onActivityResult only logs it.
     */
    private String order_type_from_server;

    public static JallaRenPayManager instance() {
        if (payController == null) {
            payController = new JallaRenPayManager();
        }
        return payController;
    }

    public void createOrder(final Activity activity, final String userid, final String token, final String appOrderId, final String productName, final String productId, final String price, final String extendInfo, final String serverId, final String serverName, final String roleId, final String roleName, final String roleLevel) {
        // Throttle: lastPayTime starts at 0, so the first call passes. It is updated before the
        // request is sent, so a call at 1004 after one at 1000 is refused whatever became of the
        // first order.
        currentPayTime = System.currentTimeMillis()/1000;
        if(currentPayTime - lastPayTime < 5){
            JallaRenToast.showMsg(activity, JallaRenRes.getString(activity, "jallaren_pay_warning_1"));
            return;
        }
        lastPayTime = currentPayTime;
        // Has the form type:price, e.g. "jallaren:4.99".
        final String extra = type + ":" + price;
        // Upper-case MD5 of the app secret followed by each parameter name and value, in
        // alphabetical name order with no separators. roleId and roleName are sent but not part of
        // this string, and any new signed field must keep the order.
        String orderid_sign = JallaRenMD5.upperCaseMd5(JallaRenAppInfo.getAppSecret(activity) +
                "access_token" + token + "account" + price + "app_name" + JallaRenAppInfo.getAppName(activity) +
                "app_order_id" + appOrderId  + "channel" + JallaRenAppInfo.getAppChannel(activity) +
                "client_id" + JallaRenAppInfo.getAppId(activity)  + "extend" + extendInfo  +
                "extra" + extra + "gateway" + serverId + "order_type" + type + "product_id" + productId +
                "product_name" + productName + "user_id" + userid);

        JallaRenHttpsApi.getInstance().jallarenCreateOrder(activity, userid, token,
                type, appOrderId, productName, productId, price, extendInfo, serverId, type, extra, roleId, roleName, orderid_sign, new JallaRenHttpsResult() {
                    @Override
                    public void result(String resultString) {
                        // A null reply ends the flow without calling the listener or showing a
                        // message.
                        if(resultString == null) return;
                        try {
                            final JSONObject json = new JSONObject(resultString);
                            if(json.optBoolean("status"))//订单生成成功
                            {
                                // The payment path is chosen from the reply's order_type, not from
                                // the type sent in the request.
                                order_type_from_server = json.optJSONObject("data").optString("order_type");
                                JallaRenStatus.instance().productId = productId;
                                JallaRenStatus.instance().orderId = json.optJSONObject("data").optString("order_id");
                                JallaRenStatus.instance().amount = price;

                                // The web path builds a URL from the order id, access token,
                                // language and an extend value. That value is the JSON text
                                // {"isPortrait":true}. It then starts JallaRenPayView with the URL
                                // and the order details as extras.
                                if(order_type_from_server.equals("web")){
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            JSONObject object = new JSONObject();
                                            try {
                                                object.put("isPortrait", true);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            final String webUrl = JallaRenSDKConstants.JallaRenSDK_USERCENTER_URL + "/voucherCenter?orderId=" + json.optJSONObject("data").optString("order_id") + "&access_token=" + token + "&language=" +
                                                    JallaRenLanguage.getLanguage(activity) + "&extend=" + object;
                                            Intent intent = new Intent();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("orderid", json.optJSONObject("data").optString("order_id"));
                                            bundle.putString("price", price);
                                            bundle.putString("url", webUrl);
                                            bundle.putString("token", token);
                                            bundle.putString("product_id", productId);
                                            intent.putExtras(bundle);
                                            intent.setClass(activity, JallaRenPayView.class);
                                            activity.startActivity(intent);
                                        }
                                    });
                                }else if(order_type_from_server.equals("google")){//切换到谷歌支付
                                    startGooglePay(activity, userid, token, productName, productId, price, extendInfo, serverId, roleId, roleName, json.optJSONObject("data").optString("order_id"));
                                }
                                else{//继承的第三方支付
                                    // Any other order_type, including an empty one, uses the
                                    // extended payment, which alone also receives serverName and
                                    // roleLevel.
                                    JallaRenExtendsApi.instance().doExtendsPay(userid, token, json.optJSONObject("data").optString("order_id"), productName, productId, price, extendInfo, serverId, serverName, roleId, roleName, roleLevel);
                                }
                            }else{//订单生成失败
                                // A false status gives the listener code -1 with the server
                                // message, which is also shown as a toast.
                                JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-1", json.optString("message"), "-1");
                                JallaRenToast.showMsg(activity, json.optString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-1","create order json error", "-1");
                        }
                    }
                });

    }

    private void startGooglePay(Activity activity, String userid, String token, String productName, String productId, String price, String extendInfo, String serverId, String roleId, String roleName, String orderId) {
        JallaRenGooglePayCtrl.instance().startGooglePay(activity, userid, token, productName, productId, price, extendInfo, serverId, roleId, roleName, orderId);
    }

    /**
     * Receives activity results but does nothing except log the last order type.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("kxd", "onActivityResult order_type_from_server = " + order_type_from_server);
    }
}
