/*
 * Walks the info screen opened from the album: the version label, two buttons that start
 * ACTION_VIEW intents for URL string resources, the licence dialog with its asset page, and both
 * ways back to the album. assertOpens clicks a button and checks the intent that the click
 * started.
 */
package com.cyterex.bit8painter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    private static void assertOpens(Activity info, int button, int url) {
        info.findViewById(button).performClick();
        // Takes the next intent from the queue of started activities, so each call checks only the
        // intent its own click started.
        Intent intent = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(info.getString(url), intent.getDataString());
    }

    @Test
    public void infoScreen() throws Exception {
        AlbumActivity album = TestApp.album();
        album.findViewById(R.id.album_btn_info).performClick();
        Activity info = TestApp.next(album);
        assertTrue(info instanceof InfoActivity);
        assertEquals("Ver " + LogoActivity.getVersionName(info), ((TextView)info.findViewById(R.id.info_text_version_name)).getText().toString());

        assertOpens(info, R.id.info_btn_info, R.string.onetap_hp_url);
        assertOpens(info, R.id.info_btn_privacy_policy, R.string.onetap_privacy_policy_url);

        info.findViewById(R.id.info_btn_license).performClick();
        // Idles so the dialog fragment shown by the click is attached before it is looked up by
        // its tag.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog licences = ((DialogFragment)info.getFragmentManager().findFragmentByTag("oss_licenses_dialog_fragment")).getDialog();
        assertTrue(licences.isShowing());
        WebView web = licences.findViewById(R.id.webView);
        assertEquals("file:///android_asset/licensesform.html", shadowOf(web).getLastLoadedUrl());
        // The page is loaded from an asset, so this also checks that the file exists and is not
        // empty.
        assertTrue(info.getAssets().open("licensesform.html").available() > 0);
        licences.findViewById(R.id.btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(licences.isShowing());

        info.findViewById(R.id.info_btn_return).performClick();
        assertTrue(info.isFinishing());
        assertTrue(TestApp.next(info) instanceof AlbumActivity);

        // A fresh InfoActivity tests the back key on its own: the key is consumed, the screen
        // finishes and the album comes next.
        info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertTrue(info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(info.isFinishing());
        assertTrue(TestApp.next(info) instanceof AlbumActivity);
    }
}
