/*
 * Checks the sample canvases created on first launch, and checks resizing a canvas from the editor
 * menu. A resize goes through two dialogs in order: an anchor-position dialog, then a size dialog
 * with width and height spinners. The tests click their buttons and run the main looper after each
 * step. They then read the result from the selected canvas in AlbumData, including after undo.
 */
package com.cyterex.bit8painter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.widget.GridView;
import android.widget.Spinner;

import com.cyterex.bit8painter.data.AlbumData;
import com.cyterex.bit8painter.data.CanvasData;
import com.cyterex.bit8painter.data.DbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CanvasResizeTest {

    @Test
    public void firstLaunchLeavesTwoSamples() throws Exception {
        AlbumActivity album = TestApp.album();
        // The album grid and the database must both hold exactly two sample canvases.
        assertEquals(2, ((GridView)album.findViewById(R.id.album_grid)).getAdapter().getCount());
        Cursor c = new DbAdapter(album).open().selectCanvasAll();
        int[] titles = {R.string.album_sample_title_1, R.string.album_sample_title_2};
        assertEquals(2, c.getCount());
        // The samples are square, and their width doubles from 16 to 32.
        for (int i = 0, w = 16; c.moveToNext(); i++, w *= 2) {
            assertEquals(w, c.getInt(c.getColumnIndex("size_w")));
            assertEquals(w, c.getInt(c.getColumnIndex("size_h")));
            assertEquals(album.getString(titles[i]), c.getString(c.getColumnIndex("title")));
            assertEquals(album.getString(titles[i]), AlbumData.getCanvasData(i).getTitle());
            // One opaque colour in the middle, blank (white, alpha 0) cells at the corner and elsewhere.
            IntBuffer cells = ByteBuffer.wrap(c.getBlob(c.getColumnIndex("data"))).asIntBuffer();
            assertEquals(w * w, cells.limit());
            Set<Integer> colours = new HashSet<>();
            while (cells.hasRemaining()) colours.add(cells.get());
            assertEquals(0xffffff00, cells.get(0));
            // For w = 16 the middle cell is at index 8 * 16 + 8 = 136. Its low byte, the alpha,
            // must be 0xff.
            int mid = cells.get(w / 2 * w + w / 2);
            assertEquals(0xff, mid & 0xff);
            // The set must equal exactly these two values, so no third colour may appear anywhere
            // in the blob.
            assertEquals(new HashSet<>(Arrays.asList(0xffffff00, mid)), colours);
        }
        c.close();
    }

    @Test
    public void resizeFromMenuAnchorsPixelsAndUndoRestores() throws Exception {
        EditActivity edit = openSample();
        AlertDialog pos = menuResize(edit);
        // The bottom-right anchor places the old pixels against the new right and bottom edges.
        pos.findViewById(R.id.canvas_position_dlg_br).performClick();
        click(pos, DialogInterface.BUTTON_POSITIVE);
        AlertDialog size = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner)size.findViewById(R.id.canvas_size_dlg_width)).setSelection(2);
        ((Spinner)size.findViewById(R.id.canvas_size_dlg_height)).setSelection(1);
        // Spinner index 2 gives width 32 and index 1 gives height 24, so the canvas grows by 16
        // across and 8 down.
        click(size, DialogInterface.BUTTON_POSITIVE);
        CanvasData canvas = AlbumData.getSelectCanvasData();
        assertEquals(32, canvas.getWidth());
        assertEquals(24, canvas.getHeight());
        // The red 8x8 square at 4..11 of 16x16 moves by (16, 8) with the bottom-right anchor.
        assertEquals(255, canvas.getColorData(20, 12).A);
        assertEquals(255, canvas.getColorData(27, 19).A);
        // (19, 12) lies just left of the moved square and (4, 4) is its old corner, so both must
        // now be blank.
        assertEquals(0, canvas.getColorData(19, 12).A);
        assertEquals(0, canvas.getColorData(4, 4).A);
        // One undo restores both the size and every pixel.
        edit.findViewById(R.id.edit_btn_undo).performClick();
        assertEquals(16, canvas.getWidth());
        assertEquals(16, canvas.getHeight());
        assertEquals(255, canvas.getColorData(4, 4).A);
        // The far corner (11, 11) is drawn again and (12, 12) just past it is blank, so the square
        // is back in its old place.
        assertEquals(0xE0, canvas.getColorData(11, 11).R);
        assertEquals(0, canvas.getColorData(12, 12).A);
    }

    @Test
    public void cancelInEitherDialogChangesNothing() throws Exception {
        EditActivity edit = openSample();
        AlertDialog pos = menuResize(edit);
        // Cancelling the position dialog opens no size dialog, so the latest dialog is still the
        // same one.
        click(pos, DialogInterface.BUTTON_NEGATIVE);
        assertSame(pos, ShadowAlertDialog.getLatestAlertDialog());
        pos = menuResize(edit);
        click(pos, DialogInterface.BUTTON_POSITIVE);
        AlertDialog size = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(pos, size);
        ((Spinner)size.findViewById(R.id.canvas_size_dlg_width)).setSelection(4);
        // The width is changed before cancelling, so the cancel has a real change to discard.
        click(size, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(16, AlbumData.getSelectCanvasData().getWidth());
        assertEquals(255, AlbumData.getSelectCanvasData().getColorData(4, 4).A);
        // Undo stays disabled, which shows that neither cancel left a history step.
        assertFalse(edit.findViewById(R.id.edit_btn_undo).isEnabled());
    }

    private static EditActivity openSample() throws Exception {
        AlbumActivity album = TestApp.album();
        GridView grid = album.findViewById(R.id.album_grid);
        // Position 0 is the first sample, the 16x16 canvas.
        grid.performItemClick(null, 0, grid.getItemIdAtPosition(0));
        return (EditActivity)TestApp.next(album);
    }

    private static AlertDialog menuResize(EditActivity edit) {
        edit.findViewById(R.id.edit_btn_menu).performClick();
        // The item is fired by id through the popup's menu, and the following idle lets its dialog
        // show.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.edit_menu_item_canvas_size, 0);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
