// Stand-in for the Google Mobile Ads service, not the real SDK.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * load hands back a loaded ad at once; show reports the dismissal at once. An ad shows once: a
 * second show reports a failure to show.
 */
public class InterstitialAd {
    // Counts show() calls so tests can see when an interstitial was shown.
    public static int mShowCount = 0;

    private FullScreenContentCallback mCallback = null;
    private boolean mShown = false;

    private InterstitialAd() {}

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        callback.onAdLoaded(new InterstitialAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    public void show(Activity activity) {
        mShowCount++;
        boolean again = mShown;
        mShown = true;
        if (mCallback == null) { return; }
        if (again) { mCallback.onAdFailedToShowFullScreenContent(new AdError()); }
        else { mCallback.onAdDismissedFullScreenContent(); }
    }
}
