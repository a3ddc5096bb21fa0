package com.cyterex.bit8painter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingClient;
import com.cyterex.bit8painter.common.Definitions;
import com.cyterex.bit8painter.data.AlbumData;
import com.cyterex.bit8painter.data.ApplicationData;

import host.MediaStoreProvider;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Starts the app as Android does, LogoActivity first, and follows the screens it opens. Robolectric
 * keeps static fields between tests, so launch() first resets those a new process starts without.
 */
public class TestApp {
    public static Activity launch() throws InterruptedException {
        return next(logo());
    }

    /** Resets the static state and creates LogoActivity, whose worker thread then runs. */
    public static LogoActivity logo() {
        AlbumData.setAlbumSort(Definitions.ALBUM_SORT_NONE);
        ApplicationData.mIsAdFree = false;
        ApplicationData.mPurchaseToken = "";
        ApplicationData.mIsNewsShow = false;
        BillingClient.mTestOwnedPurchases.clear();
        BillingClient.mTestOfferedPrices.clear();
        BillingClient.mTestBoughtPurchase = null;
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>)cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The host's media store, which Robolectric lacks.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        return Robolectric.buildActivity(LogoActivity.class).setup().get();
    }

    /** Launches and goes on to the album, through the tutorial's return button on a first launch. */
    public static AlbumActivity album() throws InterruptedException {
        Activity activity = launch();
        if (activity instanceof TutorialActivity) {
            activity.findViewById(R.id.tutorial_btn_return).performClick();
            activity = next(activity);
        }
        return (AlbumActivity)activity;
    }

    /** Waits until the activity starts another one, then creates, starts and resumes that one. */
    public static Activity next(Activity activity) throws InterruptedException {
        Intent intent;
        for (int waited = 0; (intent = shadowOf(activity).getNextStartedActivity()) == null; waited += 50) {
            if (waited > 30000) {
                throw new AssertionError(activity.getClass().getSimpleName() + " started no activity");
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
