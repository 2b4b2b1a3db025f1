// Stand-in for Play Billing's BillingResult: a response code (0 OK, 1 USER_CANCELED, 7 ITEM_ALREADY_OWNED).
package com.android.billingclient.api;

/**
 * Keeps only the response code. Play Billing's result also carries a debug message.
 */
public class BillingResult {

    private final int responseCode;

    private BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private int responseCode;

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            return new BillingResult(responseCode);
        }
    }
}
