/*
 * Exercises the output screen under Robolectric by the same path a user takes. editor() opens the
 * album and taps its first canvas, output() grants READ_MEDIA_IMAGES and picks the editor's share
 * menu item, and TestApp.next waits for each started activity and builds it. Exported images are
 * read back through the content resolver by png(). assertCanvas then compares them block by block
 * with the canvas AlbumData has selected. The tests cover the share chooser, the media store row
 * written by save, the size buttons and grid switch, and when an interstitial is shown.
 */
package com.cyterex.bit8painter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import com.cyterex.bit8painter.ad.admob.AdMob;
import com.cyterex.bit8painter.data.AlbumData;
import com.cyterex.bit8painter.data.CanvasData;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OutputActivityTest {
    @Test
    public void shareSendsCanvasPngThroughFileProvider() throws Exception {
        Activity out = output(editor());
        // Large gives 256 px across the 16-cell sample, so 16 px per cell, the scale asserted at
        // the end.
        click(out, R.id.output_btn_large);
        click(out, R.id.output_btn_share);
        // Share starts a chooser wrapping the ACTION_SEND intent, so the stream URI is read from
        // the inner intent.
        Intent chooser = shadowOf(out).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.cyterex.bit8painter.provider", uri.getAuthority());
        assertCanvas(png(uri), 16, false);
    }

    @Test
    public void saveWritesPngIntoMediaStoreAndShowsItsName() throws Exception {
        Activity edit = editor();
        // Transparent mode makes blank cells export as clear pixels, which assertCanvas checks
        // with its last argument true.
        menu(edit, R.id.edit_menu_item_transparent);
        Activity out = output(edit);
        click(out, R.id.output_btn_save);
        // Save is expected to create the first row in the media store provider that TestApp
        // registers.
        Uri row = Uri.parse("content://media/external_primary/images/media/1");
        String name;
        try (Cursor c = out.getContentResolver().query(row, new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.IS_PENDING}, null, null, null)) {
            assertTrue(c.moveToFirst());
            name = c.getString(0);
            // IS_PENDING 0 shows the row was released once writing ended.
            assertEquals(0, c.getInt(1));
        }
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dlg.isShowing());
        // Matching the message's last line to the row's display name ties the dialog to this save.
        assertTrue(shadowOf(dlg).getMessage().toString().endsWith("\n" + name));
        // With no size button pressed the export is the default 128 px, so 8 px per cell.
        assertCanvas(png(row), 8, true);
    }

    @Test
    public void sizeFollowsButtonsGridForcesLargeAndSizeIsStored() throws Exception {
        Activity out = output(editor());
        assertEquals("128 x 128 px", label(out));
        click(out, R.id.output_btn_large);
        assertEquals("256 x 256 px", label(out));
        click(out, R.id.output_btn_small);
        assertEquals("16 x 16 px", label(out));
        // The grid forces the large size and hides the small button while it is on.
        click(out, R.id.output_sw_grid);
        assertEquals("256 x 256 px", label(out));
        assertEquals(View.INVISIBLE, out.findViewById(R.id.output_btn_small).getVisibility());
        click(out, R.id.output_btn_share);
        Intent send = shadowOf(out).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Bitmap b = png((Uri)send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(256, b.getWidth());
        // With the grid on, the left-edge pixel halfway down the first 16 px cell is expected
        // black.
        assertEquals(Color.BLACK, b.getPixel(0, 8));
        // Reopened, the screen shows the small size last picked by button with the grid off, so
        // the grid's forced large size is not what gets stored.
        out = output(back(out));
        assertEquals("16 x 16 px", label(out));
        assertFalse(((Switch)out.findViewById(R.id.output_sw_grid)).isChecked());
    }

    @Test
    public void fifthExportShowsInterstitialBeforeEditor() throws Exception {
        // AdMob's one-in-three cycle is static and outlives tests: start it at a showing slot.
        java.lang.reflect.Field cycle = AdMob.class.getDeclaredField("mInterstitialCount");
        cycle.setAccessible(true);
        cycle.setInt(null, 0);
        int shows = InterstitialAd.mShowCount;
        Activity out = output(editor());
        // Shares 1 to 4 show no ad; the save on the reopened screen is the fifth export, and its
        // ad is counted by the time the editor is back.
        for (int i = 0; i < 4; i++) {
            click(out, R.id.output_btn_share);
        }
        out = output(back(out));
        assertEquals(shows, InterstitialAd.mShowCount);
        click(out, R.id.output_btn_save);
        assertTrue(back(out) instanceof EditActivity);
        assertEquals(shows + 1, InterstitialAd.mShowCount);
    }

    /** Opens the first sample canvas. */
    private static Activity editor() throws Exception {
        AlbumActivity album = TestApp.album();
        // Idling lets the album grid lay out its children, so getChildAt(0) is not null at the
        // click.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = album.findViewById(R.id.album_grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return TestApp.next(album);
    }

    private static Activity output(Activity edit) throws InterruptedException {
        // Granted before the share menu item, so the output screen opens with READ_MEDIA_IMAGES
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        menu(edit, R.id.edit_menu_item_share);
        return TestApp.next(edit);
    }

    private static void menu(Activity edit, int item) {
        edit.findViewById(R.id.edit_btn_menu).performClick();
        // The popup opened by the menu button is taken from Robolectric's shadow and its item run
        // directly.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
    }

    /**
     * Returns the activity the screen starts in answer to BACK, such as EditActivity.
     */
    private static Activity back(Activity out) throws InterruptedException {
        out.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return TestApp.next(out);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs posted work, so labels, visibility and started intents are current when
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String label(Activity out) {
        return ((TextView)out.findViewById(R.id.output_txt_image_size)).getText().toString();
    }

    private static Bitmap png(Uri uri) throws Exception {
        // Reading through the content resolver lets both FileProvider and media store URIs decode.
        return BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri));
    }

    /** Each cell is a scale-sized block of its colour; blank cells are white, or clear when transparent. */
    private static void assertCanvas(Bitmap b, int scale, boolean transparent) {
        CanvasData canvas = AlbumData.getSelectCanvasData();
        assertEquals(canvas.getWidth() * scale, b.getWidth());
        assertEquals(canvas.getHeight() * scale, b.getHeight());
        int blanks = 0;
        for (int y = 0; y < canvas.getHeight(); y++) {
            for (int x = 0; x < canvas.getWidth(); x++) {
                boolean blank = canvas.checkBlank(x, y);
                int expected = blank ? (transparent ? Color.TRANSPARENT : Color.WHITE) : canvas.getColor(x, y);
                assertEquals(expected, b.getPixel(x * scale, y * scale));
                // Checking the first and last pixel of each block catches a wrong scale or an
                // offset.
                assertEquals(expected, b.getPixel(x * scale + scale - 1, y * scale + scale - 1));
                blanks += blank ? 1 : 0;
            }
        }
        // At least one blank and one painted cell are required, so both branches of the expected
        // colour are exercised.
        assertTrue(blanks > 0 && blanks < canvas.getWidth() * canvas.getHeight());
    }
}
