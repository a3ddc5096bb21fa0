package com.cyterex.bit8painter.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cyterex.bit8painter.data.ApplicationData;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Play Billing for the screens that extend it. An owned or newly bought ad-free product is the
 * only thing that sets ApplicationData.mIsAdFree.
 */
public class BillingBaseActivity extends Activity implements PurchasesUpdatedListener {
    private BillingClient mBillingClient = null;
    private Callbacks mCallbacks = null;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // Only touched on the UI thread.
    private final Map<String, ProductDetails> mProductDetailsMap = new HashMap<>();

    // Polled from worker threads.
    private volatile boolean mIsQueryOwnedRunning = false;
    private volatile boolean mIsBillingRunning = false;

    /**
     * Called on the UI thread once product details arrive.
     */
    public interface Callbacks {
        void callQuerySkuList();
    }

    /**
     * Builds the client; each request connects first when the client is not ready.
     */
    protected void initializeBilling() {
        mBillingClient = BillingClient.newBuilder(this).setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
    }

    protected void destroyBilling() {
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Connects, then queries the ad-free product and calls back with its details.
     */
    protected void initializeBillingQuerySkuList(Callbacks callbacks) {
        mCallbacks = callbacks;
        initializeBilling();
        queryProductDetails(Definitions.PRODUCT_ID_AD_FREE, new Runnable() {
            @Override
            public void run() {
                if (mCallbacks != null && mProductDetailsMap.containsKey(Definitions.PRODUCT_ID_AD_FREE)) {
                    mCallbacks.callQuerySkuList();
                }
            }
        });
    }

    /**
     * May be called from a worker thread; IsQueryOwnedRunning() stays true until the answer is in.
     */
    protected void queryOwnedAsync(final String productId) {
        mIsQueryOwnedRunning = true;
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                for (Purchase purchase : purchases) {
                                    if (purchase.getProducts().contains(productId)) { handlePurchase(purchase); }
                                }
                            }
                            mIsQueryOwnedRunning = false;
                        }
                    });
            }
        });
    }

    protected boolean IsQueryOwnedRunning() {
        return mIsQueryOwnedRunning;
    }

    /**
     * Returns the formatted price, or "" while the product is not offered.
     */
    protected String getPrice(String productId) {
        ProductDetails details = mProductDetailsMap.get(productId);
        if (details == null) { return ""; }
        return details.getOneTimePurchaseOfferDetails().getFormattedPrice();
    }

    /**
     * True while a purchase flow runs.
     */
    protected boolean isBillingRunning() {
        return mIsBillingRunning;
    }

    /**
     * Queries the product and launches the purchase flow; nothing starts when it is not offered.
     */
    protected void startPurchase(final String productId) {
        if (mIsBillingRunning || mBillingClient == null) { return; }
        mIsBillingRunning = true;
        queryProductDetails(productId, new Runnable() {
            @Override
            public void run() {
                ProductDetails details = mProductDetailsMap.get(productId);
                if (details == null || mBillingClient == null) {
                    mIsBillingRunning = false;
                    return;
                }
                BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(
                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build())).build();
                if (mBillingClient.launchBillingFlow(BillingBaseActivity.this, params).getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    mIsBillingRunning = false;
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) { handlePurchase(purchase); }
        }
        mIsBillingRunning = false;
    }

    /**
     * Stores the product details on the UI thread, then runs onDone there, also when the query
     * failed. Posted rather than run at once, because BillingActivity sets up its views only after
     * initializeBillingQuerySkuList returns.
     */
    private void queryProductDetails(String productId, final Runnable onDone) {
        final QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(
            QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build())).build();
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                mBillingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, final List<ProductDetails> productDetailsList) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (productDetailsList != null) {
                                    for (ProductDetails details : productDetailsList) { mProductDetailsMap.put(details.getProductId(), details); }
                                }
                                onDone.run();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Only a purchased ad-free product counts; a pending one does not.
     */
    private void handlePurchase(Purchase purchase) {
        if (!purchase.getProducts().contains(Definitions.PRODUCT_ID_AD_FREE)
            || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) { return; }
        ApplicationData.mIsAdFree = true;
        ApplicationData.mPurchaseToken = purchase.getPurchaseToken();
        if (!purchase.isAcknowledged() && mBillingClient != null) {
            mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    }
                });
        }
    }

    /**
     * Runs the request at once when connected, otherwise after connecting. A failed or lost
     * connection ends the running query and purchase flow.
     */
    private void executeServiceRequest(final Runnable runnable) {
        if (mBillingClient == null) {
            mIsQueryOwnedRunning = false;
            mIsBillingRunning = false;
            return;
        }
        if (mBillingClient.isReady()) {
            runnable.run();
            return;
        }
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    runnable.run();
                } else {
                    onBillingServiceDisconnected();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsQueryOwnedRunning = false;
                mIsBillingRunning = false;
            }
        });
    }
}
