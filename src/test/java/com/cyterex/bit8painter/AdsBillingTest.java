/*
 * Robolectric tests that drive the album, billing, logo and info screens by clicks and TestApp
 * navigation, then check the ad state: whether the banner frame holds an AdView at the smart-ad
 * height, how many interstitials leaving the editor shows, and what ApplicationData records after
 * a purchase. Static fields of AdMob, GdprManager and Util are written by reflection so counters,
 * consent and the offline-alert time start from known values. After each click the main looper is
 * idled so posted work and billing callbacks have run before anything is asserted.
 */
package com.cyterex.bit8painter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cyterex.bit8painter.ad.GdprManager;
import com.cyterex.bit8painter.ad.admob.AdMob;
import com.cyterex.bit8painter.common.Definitions;
import com.cyterex.bit8painter.common.Util;
import com.cyterex.bit8painter.data.ApplicationData;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.ump.UserMessagingPlatform;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Ads, consent and the ad-free purchase (jobs 1, 21, 22, 23). */
@RunWith(RobolectricTestRunner.class)
public class AdsBillingTest {

    @Test
    public void unpaidBuyKeepsAds() throws Exception {
        // With no purchase set up, the album starts with the banner shown.
        AlbumActivity album = TestApp.album();
        assertBanner(album, true);
        BillingActivity billing = openBilling(album);
        TextView buy = billing.findViewById(R.id.billing_btn_buy);
        // With no offered price seeded, the buy button is expected to read "---".
        assertEquals("---", buy.getText().toString());
        buy.performClick();
        idle();
        // A buy click with nothing bought must leave the app with ads.
        assertFalse(ApplicationData.mIsAdFree);
        billing.findViewById(R.id.billing_btn_return).performClick();
        // The return button starts the album again; TestApp.next gives the activity that billing
        // started.
        album = (AlbumActivity)TestApp.next(billing);
        assertBanner(album, true);
        assertEquals(View.VISIBLE, album.findViewById(R.id.album_btn_ad_free).getVisibility());
        // One interstitial on leaving the editor, against zero once ad-free in the next test.
        assertEquals(1, interstitialsLeavingEditor(album));
    }

    @Test
    public void offeredThenBoughtMakesAdFree() throws Exception {
        AlbumActivity album = TestApp.album();
        // The price is seeded before billing opens, so the button shows the ad-free label followed
        // by "($1.99)".
        BillingClient.mTestOfferedPrices.put(Definitions.PRODUCT_ID_AD_FREE, "$1.99");
        BillingActivity billing = openBilling(album);
        TextView buy = billing.findViewById(R.id.billing_btn_buy);
        assertEquals(billing.getString(R.string.billing_btn_ad_free) + "($1.99)", buy.getText().toString());
        buy.performClick();
        idle();
        // The first buy click has no bought purchase yet, so the app is still not ad-free.
        assertFalse(ApplicationData.mIsAdFree);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Purchase bought = new Purchase(Definitions.PRODUCT_ID_AD_FREE, "tok", Purchase.PurchaseState.PURCHASED);
        // With a PURCHASED purchase queued, the second click must set ad-free, store its token
        // "tok" and acknowledge it.
        BillingClient.mTestBoughtPurchase = bought;
        buy.performClick();
        idle();
        assertTrue(ApplicationData.mIsAdFree);
        assertEquals("tok", ApplicationData.mPurchaseToken);
        assertTrue(bought.isAcknowledged());
        billing.findViewById(R.id.billing_btn_return).performClick();
        album = (AlbumActivity)TestApp.next(billing);
        // Ad-free means banner height 0, the ad-free button gone and no interstitial when leaving
        // the editor.
        assertBanner(album, false);
        assertEquals(View.GONE, album.findViewById(R.id.album_btn_ad_free).getVisibility());
        assertEquals(0, interstitialsLeavingEditor(album));
    }

    @Test
    public void ownedAtLaunchMakesAdFreePendingDoesNot() throws Exception {
        // PENDING runs first, then PURCHASED; each pass launches from the logo with one owned
        // purchase in that state, and only PURCHASED counts as owned.
        for (int state : new int[] {Purchase.PurchaseState.PENDING, Purchase.PurchaseState.PURCHASED}) {
            LogoActivity logo = TestApp.logo();
            BillingClient.mTestOwnedPurchases.add(new Purchase(Definitions.PRODUCT_ID_AD_FREE, "own", state));
            Activity next = TestApp.next(logo);
            // The logo may lead to the tutorial first; its return button then leads on to the
            // album.
            if (next instanceof TutorialActivity) {
                next.findViewById(R.id.tutorial_btn_return).performClick();
                next = TestApp.next(next);
            }
            boolean owned = state == Purchase.PurchaseState.PURCHASED;
            assertEquals(owned, ApplicationData.mIsAdFree);
            assertBanner(next, !owned);
            assertEquals(owned ? 0 : 1, interstitialsLeavingEditor((AlbumActivity)next));
        }
    }

    @Test
    public void privacyOptionsButtonReachesForm() throws Exception {
        AlbumActivity album = TestApp.album();
        album.findViewById(R.id.album_btn_info).performClick();
        View button = TestApp.next(album).findViewById(R.id.info_btn_limit_ad_tracking);
        assertEquals(View.VISIBLE, button.getVisibility());
        // The count is read before the click, so the check holds whatever earlier tests showed.
        int shown = UserMessagingPlatform.mPrivacyOptionsFormShowCount;
        button.performClick();
        assertEquals(shown + 1, UserMessagingPlatform.mPrivacyOptionsFormShowCount);
    }

    @Test
    public void noAdBeforeConsent() throws Exception {
        AlbumActivity album = TestApp.album();
        // Clearing both GdprManager statics puts consent back to unchecked before AdMob.initialize
        // runs.
        setStatic(GdprManager.class, "mIsMobileAdsInitializeCalled", false);
        setStatic(GdprManager.class, "mConsentInformation", null);
        AdMob.initialize(album);
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // Without consent the info screen's banner frame stays empty and the privacy-options
        // button is invisible.
        assertEquals(0, ((FrameLayout)info.findViewById(R.id.view_ad)).getChildCount());
        assertEquals(View.INVISIBLE, info.findViewById(R.id.info_btn_limit_ad_tracking).getVisibility());
        int before = InterstitialAd.mShowCount;
        AdMob.initInterstitial(info, false);
        setStatic(AdMob.class, "mInterstitialCount", 0);
        // The callback still runs once so the caller can go on, but the show count must not
        // change.
        assertEquals(1, showInterstitial(info, 1));
        assertEquals(before, InterstitialAd.mShowCount);
        // After checkGdpr a newly built InfoActivity is expected to show both the banner and the
        // privacy-options button.
        GdprManager.checkGdpr(info, info.getApplicationContext());
        info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertBanner(info, true);
        assertEquals(View.VISIBLE, info.findViewById(R.id.info_btn_limit_ad_tracking).getVisibility());
    }

    @Test
    public void interstitialShowsOneCallInThree() throws Exception {
        AlbumActivity album = TestApp.album();
        AdMob.initInterstitial(album, false);
        AdMob.initInterstitial2(album, false);
        // Both slots are initialised and their counters zeroed so each loop starts at call 1.
        setStatic(AdMob.class, "mInterstitialCount", 0);
        setStatic(AdMob.class, "mInterstitial2Count", 0);
        for (int slot = 1; slot <= 2; slot++) {
            List<Integer> shownAt = new ArrayList<>();
            for (int call = 1; call <= 4; call++) {
                int before = InterstitialAd.mShowCount;
                assertEquals(1, showInterstitial(album, slot));
                if (InterstitialAd.mShowCount > before) { shownAt.add(call); }
            }
            // Calls 1 and 4 show an ad, calls 2 and 3 skip it, and the callback runs on every
            // call.
            assertEquals(List.of(1, 4), shownAt);
        }
    }

    @Test
    public void offlineAlertAtMostOncePer15Minutes() throws Exception {
        // Zeroing the last alert time keeps an earlier test's alert from suppressing the first one
        // here.
        setStatic(Util.class, "mNonNetworkAlertShow", 0L);
        AlbumActivity album = TestApp.album();
        ConnectivityManager cm = (ConnectivityManager)album.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No networks and no active network info make the app treat the device as offline.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
        album.findViewById(R.id.album_btn_info).performClick();
        Activity info = TestApp.next(album);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        info.findViewById(R.id.info_btn_return).performClick();
        album = (AlbumActivity)TestApp.next(info);
        // The same dialog object as before means no new alert was shown within the window.
        assertSame(alert, ShadowAlertDialog.getLatestAlertDialog());
        Field shown = Util.class.getDeclaredField("mNonNetworkAlertShow");
        shown.setAccessible(true);
        // Moving the stored time back 15 minutes (900000 ms) puts the next opening outside the
        // window, so a new alert is expected.
        shown.set(null, (long)shown.get(null) - 15 * 60 * 1000);
        album.findViewById(R.id.album_btn_info).performClick();
        TestApp.next(album);
        assertNotSame(alert, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Opens the first canvas, leaves the editor by its return button; returns the interstitials shown. */
    private static int interstitialsLeavingEditor(AlbumActivity album) throws Exception {
        // Zeroing this counter makes the editor exit call 1 of the one-in-three cycle, where an ad
        // shows unless ad-free.
        setStatic(AdMob.class, "mInterstitial2Count", 0);
        int before = InterstitialAd.mShowCount;
        ((GridView)album.findViewById(R.id.album_grid)).performItemClick(null, 0, 0);
        Activity edit = TestApp.next(album);
        edit.findViewById(R.id.edit_btn_return).performClick();
        assertTrue(TestApp.next(edit) instanceof AlbumActivity);
        return InterstitialAd.mShowCount - before;
    }

    /** Returns how often the callback was called. */
    private static int showInterstitial(Activity activity, int slot) {
        // A one-element array lets the lambda change the count.
        int[] closed = {0};
        AdMob.Callbacks cb = () -> closed[0]++;
        if (slot == 1) { AdMob.showInterstitial(activity, cb); } else { AdMob.showInterstitial2(activity, cb); }
        // The count is read right after the show call, so it only includes callbacks run during
        // that call.
        return closed[0];
    }

    private static BillingActivity openBilling(AlbumActivity album) throws Exception {
        album.findViewById(R.id.album_btn_ad_free).performClick();
        BillingActivity billing = (BillingActivity)TestApp.next(album);
        // Idling lets billing's startup work finish before the caller reads the buy button.
        idle();
        return billing;
    }

    private static void assertBanner(Activity activity, boolean shown) {
        FrameLayout ad = activity.findViewById(R.id.view_ad);
        // Shown means frame height mSmartAdHeight and exactly one AdView child; hidden means
        // height 0 and no AdView.
        assertEquals(shown ? ApplicationData.mSmartAdHeight : 0, ad.getLayoutParams().height);
        assertEquals(shown, ad.getChildCount() == 1 && ad.getChildAt(0) instanceof AdView);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField reaches private fields; the null receiver works because each field
        // written here is static.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static void idle() {
        // Runs only tasks already due without advancing the clock, unlike the 100 ms idle in the
        // album tests.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
