// Stand-in for the Google Play Billing service, not the real library.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Connects at once and answers unpaid: nothing owned, no product offered, and a purchase flow
 * ends with USER_CANCELED. Listeners are called synchronously on the calling thread.
 */
public class BillingClient {
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    // Test hook: only code under src/test changes these; the defaults answer unpaid.
    //  mTestOwnedPurchases: purchases that queryPurchasesAsync reports as owned.
    //  mTestOfferedPrices: product id -> formatted price of the products offered.
    //  mTestBoughtPurchase: the purchase a purchase flow hands back (null: the user cancels).
    public static final List<Purchase> mTestOwnedPurchases = new ArrayList<>();
    public static final Map<String, String> mTestOfferedPrices = new HashMap<>();
    public static Purchase mTestBoughtPurchase = null;

    private final PurchasesUpdatedListener mListener;
    private boolean mIsReady = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener = null;

        public Builder setListener(PurchasesUpdatedListener listener) { mListener = listener; return this; }

        public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }

        public BillingClient build() { return new BillingClient(mListener); }
    }

    public boolean isReady() { return mIsReady; }

    public void startConnection(BillingClientStateListener listener) {
        mIsReady = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void endConnection() { mIsReady = false; }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>(mTestOwnedPurchases));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.mProductList) {
            String price = mTestOfferedPrices.get(product.mProductId);
            if (price != null) { list.add(new ProductDetails(product.mProductId, price)); }
        }
        listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), list);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase bought = mTestBoughtPurchase;
        if (bought == null) {
            mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        } else {
            mTestBoughtPurchase = null;
            mTestOwnedPurchases.add(bought);
            List<Purchase> list = new ArrayList<>();
            list.add(bought);
            mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), list);
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        for (Purchase purchase : mTestOwnedPurchases) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) { purchase.mAcknowledged = true; }
        }
        listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
    }
}
