/*
 * Exercises the pay flow against the stub server: web pay through the voucher page, pay before
 * login, and Google Play billing with a cancel and then a verified purchase. Each test starts from
 * a fresh install; pay sends a fixed 0.99 gem_60 order and records outcomes in payResults. login
 * creates the server account only on first use and keeps the token of the latest login. Purchase
 * analytics are checked through the log lines the trackers write.
 */
package com.jallaren.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppDriver.container;
import static testsupport.AppDriver.createAccount;
import static testsupport.AppDriver.logInOnLoginScreen;
import static testsupport.AppDriver.freshInstall;
import static testsupport.AppDriver.launched;
import static testsupport.AppDriver.logged;
import static testsupport.AppDriver.logs;
import static testsupport.AppDriver.settle;
import static testsupport.AppDriver.startApp;
import static testsupport.AppDriver.waitFor;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.gartavia.callback.OnJuHePayCallBack;
import com.gartavia.utils.JuHePayInfo;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.views.JallaRenPayView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import demo.MainActivity;
import stubserver.StubServer;

import testsupport.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * One entry per pay callback: "success" or "failed <code> <message>".
     */
    private final List<String> payResults = new ArrayList<>();
    private MainActivity main;
    private final AppDriver.Logins logins = new AppDriver.Logins();
    /**
     * Token of the latest login; null means the server account has not been created yet.
     */
    private String token;

    @Before
    public void setUp() {
        freshInstall();
        main = startApp();
    }

    @Test
    public void webPayOpensVoucherPageAndReportsTheOrderStatusOnClose() {
        login();
        pay("G1");
        // The order reaches create_order_new carrying the game order id, the product id and the
        // price under account.
        waitFor(() -> StubServer.received("/pay/create_order_new").size() == 1);
        Map<String, String> order = StubServer.received("/pay/create_order_new").get(0);
        assertEquals("G1", order.get("app_order_id"));
        assertEquals("gem_60", order.get("product_id"));
        assertEquals("0.99", order.get("account"));

        // A second pay while the first is still open is refused locally with a warning toast;
        // settle then shows that no second order was sent.
        pay("G2");
        assertEquals(JallaRenRes.getString(main, "jallaren_pay_warning_1"), ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(1, StubServer.received("/pay/create_order_new").size());

        // The voucher page starts only after the order reply arrives.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        JallaRenPayView view = launched(main, JallaRenPayView.class).get();
        Intent intent = view.getIntent();
        String orderId = intent.getStringExtra("orderid");
        WebView web = view.findViewById(JallaRenRes.getId(view, "jallaren_pay_webview"));
        // The page URL must carry the server order id and the login token.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/voucherCenter?orderId=" + orderId + "&access_token=" + token));

        // File access from the loaded page must stay off.
        assertFalse(web.getSettings().getAllowFileAccess());
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());

        // Close is clicked twice, yet exactly one result may be reported; settle lets any late
        // callback arrive before the count is checked again.
        view.findViewById(JallaRenRes.getId(view, "jallaren_pay_bt_close")).performClick();
        view.findViewById(JallaRenRes.getId(view, "jallaren_pay_bt_close")).performClick();
        waitFor(() -> payResults.size() == 1);
        settle();
        assertEquals(1, payResults.size());
        // Closing on an unpaid order reports failure code -3.
        assertEquals("failed -3 order not paid", payResults.get(0));
        assertTrue(view.isFinishing());

        // A page rebuilt from the same intent and closed through closeWebView reports the same
        // unpaid status.
        JallaRenPayView reopened = Robolectric.buildActivity(JallaRenPayView.class, intent).setup().get();
        reopened.closeWebView("{}");
        waitFor(() -> payResults.size() == 2);
        assertEquals("failed -3 order not paid", payResults.get(1));
        assertTrue(reopened.isFinishing());

        // Once the stub marks the order paid, closing with the back key reports success and stores
        // the order in JallaRenStatus with pay type web and firstPay set.
        StubServer.markPaid(orderId);
        JallaRenPayView paid = Robolectric.buildActivity(JallaRenPayView.class, intent).setup().get();
        paid.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> payResults.size() == 3);
        assertEquals("success", payResults.get(2));
        assertTrue(paid.isFinishing());
        JallaRenStatus status = JallaRenStatus.instance();
        assertEquals(orderId, status.orderId);
        assertEquals("gem_60", status.productId);
        assertEquals("0.99", status.amount);
        assertEquals("web", status.payType);
        assertTrue(status.firstPay);
        assertTrue(logged("AppsFlyer", "event af_purchase"));
        assertTrue(logged("FirebaseAnalytics", "event purchase"));
        assertTrue(logged("AppEventsLogger", "event fb_mobile_purchase"));
        // Each of the three trackers must also log a first-purchase event.
        for (String tracker : new String[]{"AppsFlyer", "FirebaseAnalytics", "AppEventsLogger"}) {
            assertTrue(tracker, logged(tracker, "event first_purchase"));
        }
    }

    @Test
    public void payBeforeLoginIsRefusedByTheServer() {
        // Without a login the server refuses with -1 and no page opens.
        pay("G1");
        waitFor(() -> payResults.size() == 1);
        assertEquals("failed -1 invalid token", payResults.get(0));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void googlePayCancelledFailsAndAVerifiedPurchaseSucceeds() throws Exception {
        // The stub now answers orders with the google type, so pay goes to billing instead of the
        // web page.
        StubServer.config().put("order_type", "google");
        login();
        pay("G1");
        waitFor(() -> payResults.size() == 1);
        // The first billing flow ends with response code 1, surfaced as failure -4 with that code
        // in the message.
        assertEquals("failed -4 onPurchasesUpdated 1", payResults.get(0));
        String orderId = JallaRenStatus.instance().orderId;
        // Billing is launched with the product and the server order id as the account.
        assertTrue(logged("BillingClient", "launchBillingFlow gem_60 account " + orderId));

        Field field = JallaRenGooglePayCtrl.class.getDeclaredField("purchasesUpdatedListener");
        field.setAccessible(true);
        String json = new JSONObject().put("obfuscatedAccountId", orderId).put("purchaseToken", "ptok1")
                .put("productId", "gem_60").toString();
        ((PurchasesUpdatedListener) field.get(JallaRenGooglePayCtrl.instance())).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(0).build(),
                Collections.singletonList(new Purchase(json, "sig")));
        // Success also needs the purchase notified to the server and a trade query made for that
        // same order id.
        waitFor(() -> payResults.size() == 2 && StubServer.received("/pay/tradeQuery").size() == 1
                && "google".equals(JallaRenStatus.instance().payType));
        assertEquals("success", payResults.get(1));
        assertEquals(1, StubServer.received("/pay/notifyGoogle").size());
        assertEquals(orderId, StubServer.received("/pay/tradeQuery").get(0).get("order_id"));
        assertTrue(logged("AppsFlyer", "event af_purchase"));

        // the pending-purchase lookup after a login finds nothing and reports nothing
        container().doJuHeChannelLogout(null);
        login();
        settle();
        // One line per login is expected; this test logs in twice, and no extra pay result
        // appears.
        String lookup = "查询是否有需要消耗的商品 onQueryPurchasesResponse 2, 0";
        assertEquals(2, logs("kxd").stream().filter(lookup::equals).count());
        assertEquals(2, payResults.size());
    }

    /**
     * Creates the account only before the first login and later reuses it; the user count taken
     * before the call picks out the new login's entry.
     */
    private void login() {
        if (token == null) {
            createAccount(main, "player01", "secret1");
        }
        int before = logins.users.size();
        container().doJuHeChannelLogin(logins);
        logInOnLoginScreen(main, "player01", "secret1");
        waitFor(() -> logins.users.size() > before);
        token = logins.users.get(before).getChannel_token();
    }

    /**
     * Every order uses the same product and price; only the game order id varies.
     */
    private void pay(String gameOrderId) {
        JuHePayInfo info = new JuHePayInfo();
        info.setJuHeOrderId(gameOrderId);
        info.setProductId("gem_60");
        info.setProductName("60 gems");
        info.setProductPrice("0.99");
        info.setServerId("s1");
        info.setServerName("Server 1");
        info.setRoleId("r1");
        info.setRoleName("Hero");
        info.setRoleLevel("5");
        container().doJuHeChannelPay(info, new OnJuHePayCallBack() {
            public void onJuHePaySuccess(String msg) {
                payResults.add("success");
            }

            public void onJuHePayFailed(String errorCode, String errorMsg, String errorExt) {
                payResults.add("failed " + errorCode + " " + errorMsg);
            }
        });
    }
}
