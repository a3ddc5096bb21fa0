// Stand-in for the Google Play Billing service, not the real library.
package com.android.billingclient.api;

public class ProductDetails {
    private final String mProductId;
    private final OneTimePurchaseOfferDetails mOfferDetails;

    ProductDetails(String productId, String formattedPrice) {
        mProductId = productId;
        mOfferDetails = new OneTimePurchaseOfferDetails(formattedPrice);
    }

    public String getProductId() { return mProductId; }

    /**
     * Never null here; the library returns null for products without a one-time offer.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return mOfferDetails; }

    public static class OneTimePurchaseOfferDetails {
        private final String mFormattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) { mFormattedPrice = formattedPrice; }

        public String getFormattedPrice() { return mFormattedPrice; }
    }
}
