// Stand-in for the User Messaging Platform consent service, not the real SDK.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/**
 * Answers as for a user who already gave consent where privacy options are offered: no consent
 * form is needed, and the privacy options form reports its dismissal at once without error.
 */
public final class UserMessagingPlatform {
    // Counts showPrivacyOptionsForm calls so tests can see that the form was reached.
    public static int mPrivacyOptionsFormShowCount = 0;

    private static final ConsentInformation mConsentInformation = new ConsentInformation();

    public static ConsentInformation getConsentInformation(Context context) {
        return mConsentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        mPrivacyOptionsFormShowCount++;
        listener.onConsentFormDismissed(null);
    }
}
