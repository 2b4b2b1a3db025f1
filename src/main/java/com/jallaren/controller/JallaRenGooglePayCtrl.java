/*
 * Runs a Google Play in-app purchase for one product and reports each outcome to the SDK
 * listener's onPayFailed or onPaySuccess. startGooglePay stores the order context in fields,
 * builds the billing client once, connects, looks up the product and launches the billing flow
 * tagged with the game order id. Purchases from the update listener or from queryHistory go to
 * verifyGoogleOrder, which signs the Base64 purchase JSON with an uppercase MD5, posts it to the
 * backend, consumes it and, on success, calls checkOrderSuccess to fill JallaRenStatus and send
 * analytics events. The order fields are shared by every callback, so they hold the values of the
 * latest call.
 */
package com.jallaren.controller;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.jallaren.imp.JallaRenSDKImp;
import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenDeviceInfo;
import com.jallaren.tools.JallaRenHttpsApi;
import com.jallaren.tools.JallaRenMD5;
import com.jallaren.tools.JallaRenToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached through the lazily created static instance, so every purchase flow and login replay
 * shares one billing client and one set of order fields.
 */
public class JallaRenGooglePayCtrl {
    /*
    Google Pay
     */
    private PurchasesUpdatedListener purchasesUpdatedListener;
    /**
     * Built once in initGoogle and then reused. selectOrder, queryHistory and consumeProduct
     * dereference it without building it, so initGoogle (directly or through startGooglePay) has
     * to run before them.
     */
    private BillingClient billingClient;

    /**
     * productId, price and userid are overwritten by each startGooglePay call. selectOrder
     * overwrites userid too. Purchases replayed later are therefore reported with the latest
     * values, not those of their own order.
     */
    private String productId;
    private String price;
    private String userid;
    public Activity activity;

    /**
     * Flipped to true on the first initGoogle call, so startGooglePay builds the listener and
     * client only once.
     */
    private boolean inited = false;

    private String hyOrderId;

    public static JallaRenGooglePayCtrl googlePayCtrl;

    /**
     * The null check has no locking, so the first call is expected to happen on one thread.
     */
    public static JallaRenGooglePayCtrl instance() {
        if (googlePayCtrl == null) {
            googlePayCtrl = new JallaRenGooglePayCtrl();
        }
        return googlePayCtrl;
    }

    /**
     * The context is stored before connecting because every later step runs in asynchronous
     * billing callbacks that read it from fields. A new connection is started on each call, even
     * when the client is already connected.
     */
    public void startGooglePay(Activity activity, String email, String roleid, String username, String spid, String price, String _orderid, String appSecret, String appId, String bundleId, String hyOrderId2) {
        this.activity = activity;
        this.hyOrderId = hyOrderId2;
        this.productId = spid;
        this.price = price;
        this.userid = email;

        // Google 基础配置和補單
        if (!inited)
            initGoogle(activity);

        // Connect to Google
        billingClient.startConnection(new BillingClientStateListener() {
            // A response code of 0 is the library's OK code; any other code, or a null result,
            // fails the payment with -2.
            public void onBillingSetupFinished(BillingResult result) {
                Log.d("kxd", "onBillingSetupFinished ---------------------");
                if (result != null && result.getResponseCode() == 0) {
                    // Get Product Detail
                    showProductList();
                } else {
                    // 绑定失败 SKU商品明细
                    JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-2", "onBillingSetupFinished " + result.getResponseCode(), "-2");
                }
            }

            // Reports -2 and does not reconnect; the next startGooglePay or selectOrder call opens
            // a new connection.
            public void onBillingServiceDisconnected() {
                // 绑定异常 主动被google 断开链接
                Log.d("kxd", "onBillingServiceDisconnected ---------------------");
                JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-2", "onBillingServiceDisconnected", "-2");
            }
        });
    }

    /**
     * The listener and client are each created only while null, so later calls keep the first
     * listener and client and only replace the stored activity.
     */
    public void initGoogle(Activity activity) {
        // gp初始化
        this.activity = activity;
        inited = true;

        Log.d("kxd", "initGoogle ------------- 0");
        if (purchasesUpdatedListener == null) {
            Log.d("kxd", "purchasesUpdatedListener == null");
            // 购买成功回调
            this.purchasesUpdatedListener = new PurchasesUpdatedListener() {
                // Code 0 verifies every returned purchase. Code 7 (item already owned) calls
                // queryHistory to find and verify the unconsumed copy that blocks the new buy.
                // Every other code, including a user cancel, fails with -4.
                public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                    Log.d("kxd", "initGoogle ------------- 1");
                    if (result.getResponseCode() == 0 && purchases != null) {
                        // 客户端回调成功，去后端验证
                        Log.d("kxd", "initGoogle ------------- 1-0");
                        for (Purchase purchase : purchases) {
                            verifyGoogleOrder(purchase);
                        }
                    } else if (result.getResponseCode() == 7) {
                        // 用当前google账号拉取支付 说已经购买了
                        Log.d("kxd", "initGoogle ------------- 1-1");
                        queryHistory();
                    } else {
                        Log.d("kxd", "initGoogle ------------- 1-2");
                        // 用户手动取消了 or 购买失败
                        JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-4", "onPurchasesUpdated " + result.getResponseCode(), "-4");
                    }
                }
            };
        } else
            Log.d("kxd", "purchasesUpdatedListener != null");

        Log.d("kxd", "initGoogle ------------- 2");
        if (billingClient == null) {
            Log.d("kxd", "billingClient == null");
            // enablePendingPurchases is set when the client is built, before any connection is
            // made.
            this.billingClient = BillingClient.newBuilder(activity).setListener(this.purchasesUpdatedListener).enablePendingPurchases().build();
        } else
            Log.d("kxd", "billingClient != null");

        Log.d("kxd", "initGoogle ------------- 3");
    }

    /**
     * Called at login to recover purchases that were paid but never consumed. It runs queryHistory
     * once setup finishes, whatever the setup response code is, and a disconnect is only logged.
     */
    public void selectOrder(String email) {
        // 客户端登录选择订单
        Log.d("kxd", "connectGoogle --------------------- ");
        this.userid = email;
        this.billingClient.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult result) {
                Log.d("kxd", "onBillingSetupFinished --------------------- 1");
                queryHistory();
            }

            public void onBillingServiceDisconnected() {
                Log.d("kxd", "onBillingServiceDisconnected --------------------- 0");
            }

        });
    }

    /**
     * Asks Play for the details of the single stored productId as an in-app type. It launches the
     * billing flow only when the returned SKU matches that id exactly. A success with no matching
     * SKU ends with no listener callback.
     */
    private void showProductList() {
        List<String> proList = new ArrayList<>();
        proList.add(this.productId);
        Log.i("kxd", "google pay showProductList product_id = " + this.productId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(proList).setType("inapp");
        this.billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                if (result.getResponseCode() == 0 && skuDetailsList != null) {
                    for (SkuDetails skuDetail : skuDetailsList) {
                        String skuId = skuDetail.getSku();
                        if (JallaRenGooglePayCtrl.this.productId.equals(skuId)) {
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetail)
                                    .setObfuscatedAccountId(JallaRenGooglePayCtrl.this.hyOrderId)
                                    .setObfuscatedProfileId(JallaRenGooglePayCtrl.this.hyOrderId)
                                    .build();
                            JallaRenGooglePayCtrl.this.billingClient.launchBillingFlow(JallaRenGooglePayCtrl.this.activity, billingFlowParams);
                        }
                    }
                } else {
                    // SKU商品明细 失败
                    JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-3", "onSkuDetailsResponse " + result.getResponseCode(), "-3");
                }
            }
        });
    }

    /**
     * Lists the in-app purchases the account still owns, meaning those not yet consumed, and sends
     * each one through verifyGoogleOrder. An empty list ends the flow with no callback, while a
     * non-zero code fails with -5.
     */
    public void queryHistory() {
        // 查询google服务器最后一次没有消耗的商品
        Log.d("kxd", "查询是否有需要消耗的商品");
        this.billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {

                Log.d("kxd", "查询是否有需要消耗的商品 onQueryPurchasesResponse 1");

                if (result.getResponseCode() == 0 && purchases != null) {
                    // 查询是否有需要消耗的商品
                    Log.d("kxd", "查询是否有需要消耗的商品 onQueryPurchasesResponse 2, " + purchases.size());
                    for (Purchase purchase : purchases) {
                        verifyGoogleOrder(purchase);
                    }
                } else {
                    JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-5", "onPurchaseHistoryResponse " + result.getResponseCode(), "-5");
                }
            }
        });
    }

    /**
     * Signs and uploads one purchase for server-side checking. The purchase is consumed only
     * inside the server callback, so a purchase whose upload never answers stays owned and shows
     * up again in queryHistory.
     */
    private void verifyGoogleOrder(Purchase purchase) {
        Log.i("kxd", "\ngoogle pay onPurchasesUpdated");
        Log.i("kxd", "purchase.getAccountIdentifiers().getObfuscatedAccountId() = " + purchase.getAccountIdentifiers().getObfuscatedAccountId());
        Log.i("kxd", "purchase.getAccountIdentifiers().getObfuscatedProfileId() = " + purchase.getAccountIdentifiers().getObfuscatedProfileId());
        Log.i("kxd", "purchase.getDeveloperPayload() = " + purchase.getDeveloperPayload());
        Log.i("kxd", "purchase.getOrderId() = " + purchase.getOrderId());
        Log.i("kxd", "purchase.getOriginalJson() = " + purchase.getOriginalJson());
        Log.i("kxd", "purchase.getPackageName() = " + purchase.getPackageName());
        Log.i("kxd", "purchase.getPurchaseToken() = " + purchase.getPurchaseToken());
        Log.i("kxd", "purchase.getSignature() = " + purchase.getSignature());
        Log.i("kxd", "purchase.getPurchaseState() = " + purchase.getPurchaseState());
        Log.i("kxd", "purchase.getPurchaseTime() = " + purchase.getPurchaseTime());
        Log.i("kxd", "purchase.getQuantity() = " + purchase.getQuantity());
        Log.i("kxd", "purchase.getSkus() = " + purchase.getSkus());

        String originalJson = purchase.getOriginalJson();
        Log.i("kxd", "originalJson = " + originalJson);

        String obfuscatedAccountId;
        try {
            JSONObject _json = new JSONObject(originalJson);
            // Empty when the purchase was launched without an account id. The signature then omits
            // the order id pair, and the backend receives an empty order id.
            obfuscatedAccountId = _json.optString("obfuscatedAccountId", "");
            Log.i("kxd", "obfuscatedAccountId = " + obfuscatedAccountId);

            // The JSON is encoded in the platform default charset. Base64.DEFAULT inserts line
            // breaks, and because the signature covers this exact encoded text, the backend must
            // hash the same string it receives.
            final byte[] _data = originalJson.getBytes();
            String base64OriginalJson = new String(Base64.encode(_data, Base64.DEFAULT));
            Log.i("kxd", "base64OriginalJson = " + base64OriginalJson);

            //Verify sign
            Log.i("kxd", "getAppId == " + JallaRenAppInfo.getAppId(activity));
            Log.i("kxd", "getBundleId == " + JallaRenAppInfo.getBundleId(activity));
            Log.i("kxd", "getAppVersionCode == " + JallaRenAppInfo.getAppVersionCode(activity));
            String unsign = "";

            // The signature text is the app secret followed by key/value pairs in key order. For
            // example, with secret S, id 1, package p, version 3, order A and JSON J, it reads
            // Sclient_id1client_packagepclient_version3orderidAoriginalJsonJ, which is then
            // MD5-hashed in uppercase.
            if (obfuscatedAccountId.equals("")) {
                unsign += JallaRenAppInfo.getAppSecret(activity)
                        + "client_id" + JallaRenAppInfo.getAppId(activity)
                        + "client_package" + JallaRenAppInfo.getBundleId(activity)
                        + "client_version" + JallaRenAppInfo.getAppVersionCode(activity)
                        + "originalJson" + base64OriginalJson;
            } else {
                unsign += JallaRenAppInfo.getAppSecret(activity)
                        + "client_id" + JallaRenAppInfo.getAppId(activity)
                        + "client_package" + JallaRenAppInfo.getBundleId(activity)
                        + "client_version" + JallaRenAppInfo.getAppVersionCode(activity)
                        + "orderid" + obfuscatedAccountId
                        + "originalJson" + base64OriginalJson;
            }
            String sign = JallaRenMD5.upperCaseMd5(unsign);
            Log.i("kxd", "sign == " + sign + ", userid = " + userid);

            // The server reply arrives in the result callback below. Consumption, the success or
            // failure report and the order check all happen there.
            JallaRenHttpsApi.getInstance().jallarenVerifyGoogleOrder(activity, userid, obfuscatedAccountId, JallaRenAppInfo.getAppId(activity), JallaRenAppInfo.getBundleId(activity), JallaRenAppInfo.getAppVersionCode(activity), base64OriginalJson, sign, new JallaRenHttpsResult() {

                @Override
                public void result(String res) {
                    //消耗商品
                    consumeProduct(purchase);

                    if (res == null){
                        JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-6", "res == null", "-6");
                        return;
                    }

                    try {
                        JSONObject _json = new JSONObject(res);
                        // Success is a boolean status field in the reply. On success the listener
                        // is told first, and the order check follows only when hyOrderId is
                        // non-empty. On rejection the server message is shown and reported with
                        // -6.
                        if (_json.optBoolean("status")) {
                            // Verification Success
                            JallaRenSDKImp.instance().getJallaRenSDKListener().onPaySuccess();

                            // Check order
                            if (JallaRenGooglePayCtrl.this.hyOrderId != null && !JallaRenGooglePayCtrl.this.hyOrderId.equals("")) {
                                JallaRenGooglePayCtrl.this.checkOrderSuccess(JallaRenGooglePayCtrl.this.hyOrderId);
                            }
                        } else {
                            // Verification Failed
                            JallaRenToast.showMsg(activity, _json.optString("message"));
                            JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-6", _json.optString("message"), "-6");
                        }
                    } catch (JSONException e) {
                        // Verification Failed
                        e.printStackTrace();
                        JallaRenToast.showMsg(JallaRenGooglePayCtrl.this.activity, "google verify json error");
                        JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-6", "google verify json error", "-6");
                    }

                }
            });
        } catch (JSONException e) {
            // If the original purchase JSON does not parse, the error is only logged. No listener
            // callback is made and the purchase is not consumed.
            e.printStackTrace();
            Log.d("kxd", "exception = " + e.toString());
        }
    }

    /**
     * Consuming frees the one-time product so it can be bought again and keeps it out of later
     * queryHistory results. The consume response code is read but not acted on.
     */
    private void consumeProduct(Purchase purchase) {
        // Consumption product
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                billingResult.getResponseCode();
            }
        };
        this.billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Builds its own signature from the app secret plus the app_id, bundleId, deviceid and
     * order_id pairs, and then asks the backend for the order's statistics.
     */
    private void checkOrderSuccess(final String orderid) {
        final String sign = JallaRenMD5.upperCaseMd5(
                JallaRenAppInfo.getAppSecret(this.activity)
                        + "app_id" + JallaRenAppInfo.getAppId(this.activity)
                        + "bundleId" + JallaRenAppInfo.getBundleId(this.activity)
                        + "deviceid" + JallaRenDeviceInfo.getAndroidID(this.activity)
                        + "order_id" + orderid
        );

        JallaRenHttpsApi.getInstance().jallarenCheckOrderStatus(this.activity, JallaRenDeviceInfo.getAndroidID(this.activity), JallaRenAppInfo.getAppId(this.activity), JallaRenAppInfo.getBundleId(this.activity), orderid, sign, new JallaRenHttpsResult() {
            public void result(String res) {
                // A null reply or a false status ends silently, because the payment was already
                // reported as successful.
                if (res == null) {
                    return;
                }

                try {
                    JSONObject _json = new JSONObject(res);
                    // The data object fills the shared JallaRenStatus, with amount and productId
                    // taken from this controller's fields. The generic pay events then fire for
                    // every successful status, whatever num is.
                    if (_json.optBoolean("status")) {
                        // 统计
                        int num = _json.optJSONObject("data").optInt("num");
                        JallaRenStatus.instance().orderCurrency = _json.optJSONObject("data").optString("currency");
                        JallaRenStatus.instance().orderId = orderid;
                        JallaRenStatus.instance().payType = _json.optJSONObject("data").optString("pay_type");
                        JallaRenStatus.instance().productId = JallaRenGooglePayCtrl.this.productId;
                        // firstPay is true only when num is exactly 1.
                        if (num == 1) {
                            JallaRenStatus.instance().firstPay = true;
                        } else {
                            JallaRenStatus.instance().firstPay = false;
                        }
                        JallaRenStatus.instance().amount = JallaRenGooglePayCtrl.this.price;
                        JallaRenStatus.instance().payTime = _json.optJSONObject("data").optString("pay_time");
                        JallaRenAppsFlyerCtrl.instance().afEventPay(activity, JallaRenGooglePayCtrl.this.price);
                        JallaRenFirebaseCtrl.instance().firebaseEventPay(activity, JallaRenGooglePayCtrl.this.price);

                        // 根据购买次数自定义事件上报
                        if (num == 1) {
                            Log.d("kxd", "上报首次付费");
                            // 首次付费
                            JSONObject json = new JSONObject();
                            try {
                                json.put("event_name", "first_purchase");
                            } catch (JSONException e) {
                                // put with a fixed string key and value is not expected to throw,
                                // so the checked exception is rethrown unchecked rather than
                                // handled.
                                throw new RuntimeException(e);
                            }
                            JallaRenAppsFlyerCtrl.instance().afZdyEvent(activity, json);
                            JallaRenFirebaseCtrl.instance().firebaseZdyEvent(activity, json);
                            JallaRenFbEventCtrl.instance().fbZdyEvent(activity, json);
                        } else if (num == 2) {
                            // 二次付费
                            Log.d("kxd", "上报二次付费");
                            JSONObject json = new JSONObject();
                            try {
                                json.put("event_name", "second_purchase");
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                            JallaRenAppsFlyerCtrl.instance().afZdyEvent(activity, json);
                            JallaRenFirebaseCtrl.instance().firebaseZdyEvent(activity, json);
                            JallaRenFbEventCtrl.instance().fbZdyEvent(activity, json);
                        } else if (num == 3) {
                            // 三次付费
                            Log.d("kxd", "上报三次付费");
                            JSONObject json = new JSONObject();
                            try {
                                json.put("event_name", "third_purchase");
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                            JallaRenAppsFlyerCtrl.instance().afZdyEvent(activity, json);
                            JallaRenFirebaseCtrl.instance().firebaseZdyEvent(activity, json);
                            JallaRenFbEventCtrl.instance().fbZdyEvent(activity, json);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Left empty because billing results reach this class through purchasesUpdatedListener, not
     * through activity results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
