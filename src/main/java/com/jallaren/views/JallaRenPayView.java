/*
 * Hosts a payment web page in a WebView and, when the user leaves it, asks the server whether the
 * order was paid. It then reports the result to the SDK listener and analytics before finishing.
 * onCreate reads the page URL and order details from the launching intent, configures the WebView,
 * exposes this activity to page scripts as "android", and loads the URL. The close button, the
 * back key and the page's closeWebView call all lead to checkOrderSuccess, which the checkingOrder
 * flag guards against overlapping queries. Navigation from the page goes through
 * shouldOverrideUrlLoadingInner, which hands intent: and other non-http(s) links to the system and
 * leaves http/https to the WebView.
 */
package com.jallaren.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.jallaren.controller.JallaRenAppsFlyerCtrl;
import com.jallaren.controller.JallaRenFbEventCtrl;
import com.jallaren.controller.JallaRenFirebaseCtrl;
import com.jallaren.imp.JallaRenSDKImp;
import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenDeviceInfo;
import com.jallaren.tools.JallaRenHttpsApi;
import com.jallaren.tools.JallaRenMD5;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.tools.JallaRenToast;
import com.jallaren.views.zdy.JallaRenRoundWebView;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JallaRenPayView extends JallaRenBaseActivity {

    /**
     * Same object as this, assigned in onCreate; used as the Context for resources, the HTTP call,
     * analytics and launching intents.
     */
    private Activity activity;

    private String url;

    /**
     * Filled from intent extras in onCreate; orderid is what every status query sends, while
     * product_id and price are copied into JallaRenStatus and price goes to analytics on success.
     */
    private String orderid;
    private String product_id;
    private String price;
    private String token;


    private JallaRenLoadingDialog loadingDialog;
    private Button jallaren_pay_bt_close;
    private WebView jallaren_pay_webview;
    private JallaRenRoundWebView jallaren_usercenter_webview;


    /**
     * Schemes the WebView keeps loading itself; any other scheme is handed off to the system by
     * shouldOverrideUrlLoadingInner.
     */
    private List<String> HTTP_SCHEMES = Arrays.asList("http", "https");

    /**
     * Set when a status query starts and cleared only when the response is null; any non-null
     * response finishes the activity instead, so repeated close or back presses during a query
     * send no second request and no second listener callback.
     */
    private boolean checkingOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = JallaRenPayView.this;

        // Records this screen as the current activity in the shared JallaRenStatus singleton.
        JallaRenStatus.instance().currentActivity = activity;


        this.setContentView(JallaRenRes.getLayoutId(this, "jallaren_pay_view"));

        // getExtras() must be non-null or this line throws NullPointerException; a missing key
        // just leaves the field null.
        url = getIntent().getExtras().getString("url");
        orderid = getIntent().getExtras().getString("orderid");
        product_id = getIntent().getExtras().getString("product_id");
        price = getIntent().getExtras().getString("price");
        token = getIntent().getExtras().getString("token");

        jallaren_pay_bt_close = this.findViewById(JallaRenRes.getId(activity, "jallaren_pay_bt_close"));
        jallaren_pay_webview = this.findViewById(JallaRenRes.getId(activity, "jallaren_pay_webview"));


        // Closing does not finish directly: it starts the order status query, and the query's
        // callback finishes the activity.
        jallaren_pay_bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("kxd", "jallaren_payermax_bt_close click");
                checkOrderSuccess(orderid);
            }
        });

        jallaren_pay_webview.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("kxd", "setWebViewClient onPageFinished");
            }


            // Older String overload; both overloads delegate to shouldOverrideUrlLoadingInner so
            // handling is the same on every API level.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.i("kxd", "setWebViewClient shouldOverrideUrlLoading == url : " + url);

                if (shouldOverrideUrlLoadingInner(view, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A null request or URL becomes "", which the inner check rejects, so the WebView
                // falls back to its default loading.
                String url = request == null || request.getUrl() == null ? "" : request.getUrl().toString();

                Log.d("kxd", "shouldOverrideUrlLoading url=" + (request == null ? "" : request.getUrl().toString()));

                if (shouldOverrideUrlLoadingInner(view, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }


        });

        jallaren_pay_webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Log.i("kxd", "setWebChromeClient onJsConfirm");
                return super.onJsConfirm(view, url, message, result);

            }

            // super is not called, so full-screen requests from the page are only logged and no
            // custom view is shown.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                Log.i("kxd", "setWebChromeClient onShowCustomView");

            }

            @Override
            public void onHideCustomView() {
                Log.i("kxd", "setWebChromeClient onHideCustomView");
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.i("kxd", "setWebChromeClient onJsAlert");
                return super.onJsAlert(null, url, message, result);

            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

        });

        // JavaScript, multiple windows and DOM storage are enabled because the payment page is a
        // scripted web app; zoom is allowed but the on-screen zoom buttons are hidden.
        WebSettings webSettings = jallaren_pay_webview.getSettings();
        webSettings.setJavaScriptEnabled(true);   //支持js
        webSettings.setSupportMultipleWindows(true);   //启用或禁用WebView浏览多个窗口的支持
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  //设置 JavaScript 是否能够打开窗口
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setBuiltInZoomControls(true); //设置是否支持缩放
        webSettings.setSupportZoom(true); //设置是否支持缩放
        webSettings.setDisplayZoomControls(false); //不显示webview缩放按钮
        webSettings.setTextZoom(100);//设置文本的缩放百分比

        webSettings.setSaveFormData(true);
        webSettings.setUseWideViewPort(true);   //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);  // 缩放至屏幕的大小


        // Local file access and file-URL universal access are turned off; the latter only exists
        // from API 16, hence its version check.
        webSettings.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode and setAcceptThirdPartyCookies were added in API 21, so they run
            // only on Lollipop and newer.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(jallaren_pay_webview, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        activity.getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setDomStorageEnabled(true);
        // 设置webview数据库可用
        webSettings.setDatabaseEnabled(true);
        // 设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);


        // Removes interface names that some platform WebView builds register by default; the try
        // keeps a failure here from aborting setup.
        try {
            jallaren_pay_webview.removeJavascriptInterface("searchBoxJavaBridge_");
            jallaren_pay_webview.removeJavascriptInterface("accessibility");
            jallaren_pay_webview.removeJavascriptInterface("accessibilityTraversal");
        } catch (Exception ignored) {

        }


        // enableSlowWholeDocumentDraw exists from API 21, so it is gated like the settings above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }


        // Page scripts can call window.android.closeWebView(...); on API 17+ only methods
        // annotated @JavascriptInterface are reachable this way.
        jallaren_pay_webview.addJavascriptInterface(this, "android");

        Log.d("kxd", "pay url = " + url);
        jallaren_pay_webview.loadUrl(url);



    }

    /**
     * Invoked from page JavaScript on a WebView background thread, not the UI thread; msg is only
     * logged, and the call starts the same status query as the close button.
     */
    @JavascriptInterface
    public void closeWebView(String msg) {

        Log.d("kxd", "huanyu js closeWebView = " + msg);


        checkOrderSuccess(orderid);

    }


    /**
     * Builds a signature from the app secret followed by key and value pairs in the order app_id,
     * bundleId, deviceid, order_id, joined with no separators, and then takes the upper-case MD5.
     * For example, secret S, app id 7, bundle b, device d and order 42 give
     * "Sapp_id7bundleIdbdeviceiddorder_id42". A null order_id is appended as the text "null".
     */
    private void checkOrderSuccess(String order_id) {
        if (checkingOrder) {
            return;
        }
        checkingOrder = true;

        String sign = JallaRenMD5.upperCaseMd5(JallaRenAppInfo.getAppSecret(activity) + "app_id" +
                JallaRenAppInfo.getAppId(activity) + "bundleId" +
                JallaRenAppInfo.getBundleId(activity) + "deviceid" +
                JallaRenDeviceInfo.getAndroidID(activity) + "order_id" +
                order_id);

        JallaRenHttpsApi.getInstance().jallarenCheckOrderStatus(activity,
                JallaRenDeviceInfo.getAndroidID(activity),
                JallaRenAppInfo.getAppId(activity),
                JallaRenAppInfo.getBundleId(activity),
                order_id,
                sign,
                new JallaRenHttpsResult() {
                    @Override
                    public void result(String result) {

                        // A null result means the request produced no body: the flag is cleared so
                        // close or back can retry, the activity stays open and the listener hears
                        // nothing.
                        if (result == null) {
                            checkingOrder = false;
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            // A success response must carry a "data" object; its num field sets
                            // firstPay (true only when it is 1) and selects the milestone event
                            // below.
                            if (jsonObject.optBoolean("status")) {
                                JallaRenSDKImp.instance().getJallaRenSDKListener().onPaySuccess();

                                int num =jsonObject.optJSONObject("data").optInt("num");
                                JallaRenStatus.instance().orderCurrency = jsonObject.optJSONObject("data").optString("currency");
                                JallaRenStatus.instance().orderId = order_id;
                                JallaRenStatus.instance().payType = jsonObject.optJSONObject("data").optString("pay_type");
                                JallaRenStatus.instance().productId = product_id;
                                if(num == 1){
                                    JallaRenStatus.instance().firstPay = true;
                                }else{
                                    JallaRenStatus.instance().firstPay = false;
                                }
                                JallaRenStatus.instance().payTime = jsonObject.optJSONObject("data").optString("pay_time");

                                // price is the string from the launching intent, not a value from
                                // the server response.
                                JallaRenStatus.instance().amount = price;


                                // Every successful payment is reported to AppsFlyer, Firebase and
                                // Facebook with the same price string.
                                JallaRenAppsFlyerCtrl.instance().afEventPay(activity,price);

                                JallaRenFirebaseCtrl.instance().firebaseEventPay(activity,price);


                                JallaRenFbEventCtrl.instance().fbEventPay(activity,price);

                                // Only num values 1, 2 and 3 fill this object and send a milestone
                                // event; any other value, including 0 when the field is missing,
                                // sends no custom event.
                                JSONObject eventObj = new JSONObject();

                                if(num == 1){
                                    android.util.Log.d("kxd", "上报首次付费");
                                    try {
                                        eventObj.put("event_name","first_purchase");
                                    } catch (JSONException e) {
                                        // put with a fixed key and string value does not throw
                                        // JSONException, so the wrapper only satisfies the checked
                                        // exception.
                                        throw new RuntimeException(e);
                                    }
                                    JallaRenAppsFlyerCtrl.instance().afZdyEvent(activity,eventObj);

                                    JallaRenFirebaseCtrl.instance().firebaseZdyEvent(activity,eventObj);


                                    JallaRenFbEventCtrl.instance().fbZdyEvent(activity,eventObj);
                                }else if(num == 2){
                                    android.util.Log.d("kxd", "上报二次付费");
                                    try {
                                        eventObj.put("event_name","second_purchase");
                                    } catch (JSONException e) {
                                        throw new RuntimeException(e);
                                    }
                                    JallaRenAppsFlyerCtrl.instance().afZdyEvent(activity,eventObj);

                                    JallaRenFirebaseCtrl.instance().firebaseZdyEvent(activity,eventObj);


                                    JallaRenFbEventCtrl.instance().fbZdyEvent(activity,eventObj);
                                }else if(num == 3){
                                    android.util.Log.d("kxd", "上报三次付费");
                                    try {
                                        eventObj.put("event_name","third_purchase");
                                    } catch (JSONException e) {
                                        throw new RuntimeException(e);
                                    }
                                    JallaRenAppsFlyerCtrl.instance().afZdyEvent(activity,eventObj);

                                    JallaRenFirebaseCtrl.instance().firebaseZdyEvent(activity,eventObj);


                                    JallaRenFbEventCtrl.instance().fbZdyEvent(activity,eventObj);
                                }



                            } else {
                                // status false is a server-side failure: its message is shown and
                                // passed to onPayFailed with "-3" in both code positions.
                                JallaRenToast.showMsg(activity, jsonObject.optString("message"));
                                JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-3", jsonObject.optString("message"), "-3");
                            }



                        } catch (JSONException e) {
                            // A body that is not valid JSON is reported as a failure with a fixed
                            // message rather than left pending.
                            e.printStackTrace();

                            JallaRenToast.showMsg(activity, "tradeQuery json error");
                            JallaRenSDKImp.instance().getJallaRenSDKListener().onPayFailed("-3", "tradeQuery json error", "-3");
                        }


                        // Reached after both success and failure, so any non-null response closes
                        // the screen; checkingOrder is not reset because the activity is ending.
                        JallaRenPayView.this.finish();


                    }
                });
    }


    private boolean shouldOverrideUrlLoadingInner(WebView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {

                if ("intent".equals(uri.getScheme())) {

                    try {
                        // parseUri turns an intent: URI, including its package, scheme and extras
                        // such as browser_fallback_url, into an Intent.
                        Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            // Adding BROWSABLE, clearing component and selector, and stripping URI
                            // grant flags limit the page to activities that accept browsable
                            // links, with no explicit target and no URI permission grants.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            intent.setFlags(intent.getFlags()
                                    & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                            // With MATCH_DEFAULT_ONLY, resolveActivity returns null when no
                            // installed app accepts the intent.
                            ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            if (resolveInfo != null) {
                                activity.startActivity(intent);
                                return true;
                            } else {
                                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                if (!TextUtils.isEmpty(fallbackUrl)) {
                                    if (fallbackUrl.startsWith("market://")) {
                                        startAppMarketWithUrl(activity,fallbackUrl,false);

                                    } else if (HTTP_SCHEMES.contains(Uri.parse(fallbackUrl).getScheme())) {
                                        view.loadUrl(fallbackUrl);
                                    }
                                    return true;
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
                // Reached for non-intent schemes, for an intent: link with no handler and no
                // fallback, or when parsing threw. Any non-http(s) scheme is opened through
                // startUrl and kept out of the WebView.
                if (!HTTP_SCHEMES.contains(uri.getScheme())) {

                    startUrl(activity,url,true);

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Does nothing for a null context or empty URL, and swallows launch failures such as a missing
     * handler; forceBrowser only adds FLAG_ACTIVITY_NEW_TASK.
     */
    public static void startUrl(Context context, String url, boolean forceBrowser) {

        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (forceBrowser) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);

        } catch (Exception e) {

        }
    }


    /**
     * True when any activity matching the intent with MATCH_DEFAULT_ONLY belongs to the given
     * package.
     */
    public static boolean hasActivity(Context context, Intent intent, String packageName) {
        for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            if (resolveInfo.activityInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pins the intent to the Play Store package when it is installed or when forceBrowser is set;
     * otherwise the system picks the handler. If launching throws, it retries as a plain view
     * intent through startUrl, which swallows its own errors.
     */
    public static void startAppMarketWithUrl(Context context, String marketUrl, boolean forceBrowser) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
            if (forceBrowser || hasActivity(context, intent, "com.android.vending")) {
                intent.setPackage("com.android.vending");
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                startUrl(context, marketUrl, true);
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * Back does not walk WebView history or close the screen: it starts the status query and
     * returns true to consume the key. Key repeats call it again, but checkingOrder absorbs them.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("kxd", "onKeyDown 1 ");
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            Log.d("kxd", "onKeyDown KEYCODE_BACK 2 ");
            checkOrderSuccess(orderid);
            return true;//为true时不会执行默认的返回操作
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


}
