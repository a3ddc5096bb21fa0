// Stand-in for the Google Play Billing service, not the real library.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String mProductId;
    private final String mPurchaseToken;
    private final int mPurchaseState;
    boolean mAcknowledged = false;

    // For tests, which hand purchases to BillingClient's test hook.
    public Purchase(String productId, String purchaseToken, int purchaseState) {
        mProductId = productId;
        mPurchaseToken = purchaseToken;
        mPurchaseState = purchaseState;
    }

    public List<String> getProducts() { return Collections.singletonList(mProductId); }

    public String getPurchaseToken() { return mPurchaseToken; }

    public int getPurchaseState() { return mPurchaseState; }

    public boolean isAcknowledged() { return mAcknowledged; }
}
