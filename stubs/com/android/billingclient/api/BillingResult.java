// Stand-in for the Google Play Billing service, not the real library.
package com.android.billingclient.api;

public class BillingResult {
    private final int mResponseCode;

    BillingResult(int responseCode) { mResponseCode = responseCode; }

    public int getResponseCode() { return mResponseCode; }
}
