package com.cyterex.bit8painter.ad;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Consent handling. All state is static. Mobile Ads is initialized only once the consent
 * information allows ads to be requested; AdMob does no ad work before that.
 */
public class GdprManager {

    private static ConsentInformation mConsentInformation = null;

    // Read by LogoActivity's worker thread while the consent check runs on the UI thread.
    private static volatile boolean mIsShowConsentForm = false;
    private static volatile boolean mIsMobileAdsInitializeCalled = false;

    /**
     * Requests the consent information and shows the consent form where it is required.
     * isShowConsentForm() stays true until the form is dismissed or the request fails.
     */
    public static void checkGdpr(final Activity activity, final Context context) {
        mConsentInformation = UserMessagingPlatform.getConsentInformation(context);
        mIsShowConsentForm = true;
        mConsentInformation.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
            new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                @Override
                public void onConsentInfoUpdateSuccess() {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, new ConsentForm.OnConsentFormDismissedListener() {
                        @Override
                        public void onConsentFormDismissed(FormError formError) {
                            mIsShowConsentForm = false;
                            initializeMobileAds(context);
                        }
                    });
                }
            },
            new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                @Override
                public void onConsentInfoUpdateFailure(FormError formError) {
                    mIsShowConsentForm = false;
                }
            });

        // Consent given in an earlier session already allows ads while the update runs.
        initializeMobileAds(context);
    }

    public static boolean isShowConsentForm() {
        return mIsShowConsentForm;
    }

    public static boolean isMobileAdsInitializeCalled() {
        return mIsMobileAdsInitializeCalled;
    }

    public static boolean isShowPrivacyOptionsForm() {
        return mConsentInformation != null
            && mConsentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public static void showPrivacyOptionsForm(Activity activity) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, new ConsentForm.OnConsentFormDismissedListener() {
            @Override
            public void onConsentFormDismissed(FormError formError) {
            }
        });
    }

    /**
     * Runs once, and only when ads may be requested.
     */
    private static void initializeMobileAds(Context context) {
        if (mIsMobileAdsInitializeCalled || !mConsentInformation.canRequestAds()) { return; }
        mIsMobileAdsInitializeCalled = true;
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }
}
