// Stand-in for the Google Play Billing service, not the real library.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    private String mPurchaseToken;

    private AcknowledgePurchaseParams() {}

    public String getPurchaseToken() { return mPurchaseToken; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final AcknowledgePurchaseParams mParams = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) { mParams.mPurchaseToken = purchaseToken; return this; }

        /**
         * Builds without the library's check that a token was set.
         */
        public AcknowledgePurchaseParams build() { return mParams; }
    }
}
