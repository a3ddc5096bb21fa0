// Stand-in for the Google Mobile Ads service, not the real SDK.
package com.google.android.gms.ads;

public class AdError {
}
