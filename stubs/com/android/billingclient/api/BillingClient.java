// Stand-in for Play Billing's BillingClient: connects at once, answers every purchase flow as cancelled by the person (unpaid), owns nothing.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Reports setup as OK at once, before this call returns. Play Billing connects to the
        // store service in the background and can report failure or a later disconnect.
        stateListener.onBillingSetupFinished(result(0));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> list = new ArrayList<>();
        try {
            for (String sku : params.skusList) {
                // Each product carries only its id and type, with no price or title. Play Billing
                // fills these details from the store.
                list.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.skuType).toString()));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        responseListener.onSkuDetailsResponse(result(0), list);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.d("BillingClient", "launchBillingFlow " + params.skuDetails.getSku() + " account "
                + params.obfuscatedAccountId + " profile " + params.obfuscatedProfileId + ": user cancels");
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(result(1), null));
        return result(0);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(result(0), new ArrayList<>());
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        // Any token is reported consumed, even one never bought. Play Billing rejects a token it
        // does not know.
        responseListener.onConsumeResponse(result(0), params.purchaseToken);
    }
}
