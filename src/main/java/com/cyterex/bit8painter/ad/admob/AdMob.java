/*
 * Wraps the Google Mobile Ads SDK for a bottom banner and two separate interstitial slots. Each
 * loader does nothing when the ad-free item is purchased or when GdprManager reports that
 * MobileAds initialization has not been called. Each interstitial is preloaded into a static field
 * by its init method and used later by its show method. That method shows the ad only on every
 * third call and otherwise reports completion at once through Callbacks. All state is static and
 * shared by every activity that calls in.
 */
package com.cyterex.bit8painter.ad.admob;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.cyterex.bit8painter.ad.GdprManager;
import com.cyterex.bit8painter.common.Util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdMob {

    private static final String AD_UNIT_ID_BANNER = "YOUR_BANNER_AD_UNIT_ID";
    private static final String AD_UNIT_TEST_ID_BANNER  = "ca-app-pub-3940256099942544/6300978111";
    private static final String AD_UNIT_ID_INTERSTITIAL = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private static final String AD_UNIT_TEST_ID_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";
    private static final String AD_UNIT_ID_INTERSTITIAL2 = "YOUR_INTERSTITIAL2_AD_UNIT_ID";
    private static final String AD_UNIT_TEST_ID_INTERSTITIAL2 = "ca-app-pub-3940256099942544/1033173712";

    /**
     * Switches the banner and both interstitial slots to the test unit IDs; it is read on every
     * load.
     */
    private static final boolean TEST_MODE = false;

    /**
     * Preloaded ads are null until a load succeeds, and each init call and each load failure
     * resets them to null. A shown ad stays here until the matching init method runs again.
     */
    private static InterstitialAd mInterstitial;
    private static InterstitialAd mInterstitial2;

    /**
     * These hold the latest callback passed to each show method, and the full-screen callbacks
     * read them when the ad closes. A newer show call therefore changes which caller gets
     * notified.
     */
    private static Callbacks mCallback;
    private static Callbacks mCallback2;

    /**
     * Call counters cycle 0, 1, 2, and a slot may show only on the call made while its counter is
     * 0.
     */
    private static int mInterstitialCount = 0;
    private static int mInterstitial2Count = 0;

    public static void initialize(Activity activity) {
        // The listener is empty, so nothing here waits for initialization to finish before loads
        // are requested.
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    /**
     * A purchased ad-free item collapses the container to height 0; otherwise it gets the given
     * pixel height. The container's layout params must be margin params for the cast to succeed.
     */
    public static void initBanner(Activity activity, FrameLayout layout, int height, boolean purchased) {
        FrameLayout.MarginLayoutParams flp = (FrameLayout.MarginLayoutParams)layout.getLayoutParams();
        flp.height = purchased ? 0 : height;
        layout.setLayoutParams(flp);
        initBanner(activity, layout, purchased);
    }

    private static void initBanner(Activity activity, FrameLayout layout, boolean purchased) {
        if (purchased) { return; }

        // The no-network alert can appear even when checkAd then stops the banner.
        Util.checkNonNetworkAlert(activity);
        if (checkAd() == false) { return; }

        AdView adView = new AdView(activity);
        adView.setAdUnitId(TEST_MODE ? AD_UNIT_TEST_ID_BANNER : AD_UNIT_ID_BANNER);
        adView.setAdSize(AdSize.SMART_BANNER);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        layout.addView(adView, params);

        // This is never null here, because checkAd above already passed the same test that
        // getAdRequest makes.
        AdRequest adRequest = getAdRequest();
        adView.loadAd(adRequest);
    }

    /**
     * Called when the interstitial step is over, whether an ad was shown, failed to show or skipped.
     */
    public interface Callbacks {
        void callInterstitialClosed();
    }

    /**
     * The old ad is cleared first, so a purchase or a failed check leaves nothing to show. Until
     * onAdLoaded stores a result, showInterstitial just calls the callback.
     */
    public static void initInterstitial(Activity activity, boolean purchased) {
        mInterstitial = null;
        if (purchased) { return; }

        if (checkAd() == false) { return; }

        InterstitialAd.load(activity,TEST_MODE ? AD_UNIT_TEST_ID_INTERSTITIAL : AD_UNIT_ID_INTERSTITIAL, new AdRequest.Builder().build(),
            new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    mInterstitial = interstitialAd;
                }
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    mInterstitial = null;
                }
            });
    }

    public static void showInterstitial(Activity activity, Callbacks callback) {
        mCallback = callback;

        // For example, counter values 0, 1, 2, 0 give show turns on the 1st, 4th and 7th calls.
        // The counter advances even when no ad is loaded, so a show turn can pass without an ad.
        boolean isShowTurn = (mInterstitialCount == 0);
        mInterstitialCount = (mInterstitialCount + 1) % 3;
        
        // In both branches the caller hears callInterstitialClosed once: after dismissal or a show
        // failure, or immediately.
        if (mInterstitial != null && isShowTurn == true) {
            mInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    mCallback.callInterstitialClosed();
                }
                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    mCallback.callInterstitialClosed();
                }
            });
            mInterstitial.show(activity);
        } else {
            callback.callInterstitialClosed();
        }
    }

    /**
     * This follows the same flow as initInterstitial, but with its own ad field, unit ID and
     * counter, so the two slots' cycles never affect each other.
     */
    public static void initInterstitial2(Activity activity, boolean purchased) {
        mInterstitial2 = null;
        if (purchased) { return; }

        if (checkAd() == false) { return; }

        InterstitialAd.load(activity,TEST_MODE ? AD_UNIT_TEST_ID_INTERSTITIAL2 : AD_UNIT_ID_INTERSTITIAL2, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitial2 = interstitialAd;
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mInterstitial2 = null;
                    }
                });
    }

    public static void showInterstitial2(Activity activity, Callbacks callback) {
        mCallback2 = callback;

        boolean isShowTurn = (mInterstitial2Count == 0);
        mInterstitial2Count = (mInterstitial2Count + 1) % 3;

        if (mInterstitial2 != null && isShowTurn == true) {
            mInterstitial2.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    mCallback2.callInterstitialClosed();
                }
                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    mCallback2.callInterstitialClosed();
                }
            });
            mInterstitial2.show(activity);
        } else {
            callback.callInterstitialClosed();
        }
    }

    /**
     * Hashes ANDROID_ID with MD5 into uppercase hex, and %032X pads with leading zeros to 32
     * digits. If MD5 is unavailable, the first 32 characters of the raw ID are returned instead.
     */
    public static String getDeviceID(Context context) {
        String id =  Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(id.getBytes(), 0, id.length());
            id = String.format("%032X", new BigInteger(1, md5.digest()));

        } catch (NoSuchAlgorithmException e) {
            id = id.substring(0, 32);
        }
        return id;
    }

    private static boolean checkAd() {
        if (GdprManager.isMobileAdsInitializeCalled() == false) {
            return false;
        }
        return true;
    }

    /**
     * Returns null when initialization has not been called, so callers must check first, as
     * initBanner does through checkAd.
     */
    private static AdRequest getAdRequest() {
        if (GdprManager.isMobileAdsInitializeCalled() == false) {
            return null;
        }
        return new AdRequest.Builder().build();
    }
}
