/*
 * Drives the pixel editor through touch events, buttons, popup-menu items and dialog fragments,
 * and checks the selected canvas's cells after each step. Each test first makes a new canvas from
 * the album through open, which enters the editor and fires its surface callbacks by hand. The
 * fields edit and pen then hold that editor and its drawing colour for the helpers. Permission and
 * picker replies are delivered as shadow activity results. snap records a canvas as its size plus
 * all colours, so undo and redo states can be compared whole.
 */
package com.cyterex.bit8painter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cyterex.bit8painter.data.AlbumData;
import com.cyterex.bit8painter.data.CanvasData;
import com.cyterex.bit8painter.data.EditCanvasStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Editor jobs 15-17: undo/redo, the menu, and storing the canvas on leaving. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditHistoryMenuTest {
    /**
     * The colour of an undrawn cell: white with alpha 0, as an ARGB int.
     */
    private static final int BLANK = Color.argb(0, 255, 255, 255);
    /**
     * The editor entered last; enter replaces it, so the helpers act on the current one.
     */
    private EditActivity edit;
    /**
     * open checks that this differs from BLANK, so drawn and undrawn cells can be told apart.
     */
    private int pen;

    @Test
    public void undoAndRedoEveryKindOfChange() throws Exception {
        // Width and height index 0 make a 16x16 canvas.
        open(0, 0);
        assertFalse(edit.findViewById(R.id.edit_btn_undo).isEnabled());
        List<int[]> states = new ArrayList<>();
        states.add(snap());
        // Draws a vertical line down column 3, from row 0 to row 15.
        drag(3, 0, 3, 15);
        cells(pen, 3, 0, 3, 15);
        states.add(snap());
        click(R.id.edit_frm_pen);
        click(R.id.pen_tool_frm_fil);
        // Filling at (0, 0) floods columns 0..2 and stops at the line, leaving column 4 blank.
        tap(0, 0);
        cells(pen, 0, 15, 2, 7);
        cells(BLANK, 4, 0);
        states.add(snap());
        // A horizontal flip sends x to 15 - x, so the line moves from column 3 to 12 and the fill
        // from 0..2 to 13..15.
        menu(R.id.edit_menu_item_revers_h);
        cells(pen, 15, 0, 12, 9);
        cells(BLANK, 0, 0, 11, 0);
        states.add(snap());
        menu(R.id.edit_menu_item_move);
        // One step left and one step up puts the pen cells at columns 11..14 and rows 0..14,
        // leaving column 15 and row 15 blank.
        click(R.id.canvas_btn_move_dot_left);
        click(R.id.canvas_btn_move_dot_up);
        click(R.id.canvas_btn_move_dot_select);
        cells(pen, 11, 0, 14, 14);
        cells(BLANK, 15, 0, 10, 0, 11, 15);
        states.add(snap());
        // A right turn on 16x16 sends (x, y) to (15 - y, x). Columns 11..14 become rows 11..14,
        // and rows 0..14 become columns 15..1.
        menu(R.id.edit_menu_item_rot);
        click(R.id.canvas_btn_move_dot_rot_right);
        click(R.id.canvas_btn_move_dot_select);
        cells(pen, 1, 11, 15, 14);
        cells(BLANK, 0, 11, 5, 10, 5, 15);
        states.add(snap());
        menu(R.id.edit_menu_item_selection);
        // The first drag marks a block starting at (1, 11), and the one-cell drag at (3, 2) moves
        // it. The checks find its pen cells at columns 1..4, rows 0..3, while (1, 11) keeps its
        // pen.
        drag(1, 11, 5, 15);
        drag(3, 2, 3, 2);
        click(R.id.canvas_btn_selection_select);
        cells(pen, 1, 0, 4, 3, 1, 11);
        cells(BLANK, 0, 0, 5, 0, 1, 4);
        states.add(snap());
        menu(R.id.edit_menu_item_canvas_size);
        // With the top-left anchor, every pixel stays where it was.
        Dialog position = dialog("CanvasPositionDialog");
        position.findViewById(R.id.canvas_position_dlg_tl).performClick();
        ((AlertDialog) position).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog size = (AlertDialog) dialog("CanvasSizeDialog");
        ((Spinner) size.findViewById(R.id.canvas_size_dlg_width)).setSelection(1);
        // Width index 1 widens the canvas to 24, adding blank columns 16..23.
        size.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(24, AlbumData.getSelectCanvasData().getWidth());
        cells(pen, 1, 0, 15, 14);
        cells(BLANK, 16, 11, 23, 0);
        states.add(snap());
        menu(R.id.edit_menu_item_clear);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        cells(BLANK, 1, 0, 15, 14);
        // There are now nine states: the start and eight changes.
        states.add(snap());

        // Each undo steps back one state, newest first, down to the start. Snapshots include width
        // and height, so the resize is checked as well.
        for (int i = states.size() - 2; i >= 0; i--) {
            click(R.id.edit_btn_undo);
            assertArrayEquals("undo to state " + i, states.get(i), snap());
        }
        assertFalse(edit.findViewById(R.id.edit_btn_undo).isEnabled());
        // Redo replays the same steps forward to the last state.
        for (int i = 1; i < states.size(); i++) {
            click(R.id.edit_btn_redo);
            assertArrayEquals("redo to state " + i, states.get(i), snap());
        }
        assertFalse(edit.findViewById(R.id.edit_btn_redo).isEnabled());
    }

    @Test
    public void newStrokeAfterUndoDropsTheRedoSteps() throws Exception {
        open(0, 0);
        tap(1, 1);
        tap(2, 2);
        click(R.id.edit_btn_undo);
        assertTrue(edit.findViewById(R.id.edit_btn_redo).isEnabled());
        // A new tap after an undo discards the redo step for (2, 2).
        tap(3, 3);
        assertFalse(edit.findViewById(R.id.edit_btn_redo).isEnabled());
        click(R.id.edit_btn_undo);
        cells(pen, 1, 1);
        cells(BLANK, 2, 2, 3, 3);
        // The first redo brings back (3, 3). The second has nothing left to redo, so (2, 2) stays
        // blank.
        click(R.id.edit_btn_redo);
        click(R.id.edit_btn_redo);
        cells(pen, 1, 1, 3, 3);
        cells(BLANK, 2, 2);
    }

    @Test
    public void menuTogglesGridAndTransparency() throws Exception {
        open(0, 0);
        click(R.id.edit_btn_menu);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        // A new canvas starts with grid on and transparency off, so the menu offers grid off and
        // transparency on.
        assertEquals(edit.getString(R.string.edit_menu_grid_off), popup.getMenu().getItem(0).getTitle());
        assertEquals(edit.getString(R.string.edit_menu_transparent_on), popup.getMenu().getItem(1).getTitle());
        menu(R.id.edit_menu_item_grid);
        menu(R.id.edit_menu_item_transparent);
        assertFalse(EditCanvasStatus.getIsGridDraw());
        assertTrue(EditCanvasStatus.getIsTransparentDraw());
        click(R.id.edit_btn_menu);
        // The titles are read from the same popup after reopening and now match the toggled state.
        assertEquals(edit.getString(R.string.edit_menu_grid_on), popup.getMenu().getItem(0).getTitle());
        assertEquals(edit.getString(R.string.edit_menu_transparent_off), popup.getMenu().getItem(1).getTitle());
        menu(R.id.edit_menu_item_grid);
        assertTrue(EditCanvasStatus.getIsGridDraw());
        // After the toggles, the canvas reports that it has been edited.
        assertTrue(AlbumData.getSelectCanvasData().getIsEdit());
    }

    @Test
    public void selectionFlipsRotatesAndResets() throws Exception {
        open(0, 0);
        // The four taps make a 3-wide top row plus one cell under its left end.
        tap(0, 0);
        tap(1, 0);
        tap(2, 0);
        tap(0, 1);
        int[] before = snap();
        menu(R.id.edit_menu_item_selection);
        // Turning is disabled until an area has been dragged out.
        assertFalse(edit.findViewById(R.id.canvas_btn_selection_rot).isEnabled());
        drag(0, 0, 3, 2);
        assertTrue(edit.findViewById(R.id.canvas_btn_selection_rot).isEnabled());
        // Reset drops the area: select stays enabled and flipping is disabled.
        click(R.id.canvas_btn_selection_reset);
        assertTrue(edit.findViewById(R.id.canvas_btn_selection_select).isEnabled());
        assertFalse(edit.findViewById(R.id.canvas_btn_selection_reverse_h).isEnabled());
        // Confirming with nothing moved leaves every cell unchanged and hides the select button.
        click(R.id.canvas_btn_selection_select);
        assertArrayEquals(before, snap());
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.canvas_btn_selection_select).getVisibility());

        menu(R.id.edit_menu_item_selection);
        // The checks below show this drag takes columns 0..2 and rows 0..1. The one-cell drag at
        // (9, 9) then places that block with its top-left at (8, 8).
        drag(0, 0, 3, 2);
        drag(9, 9, 9, 9);
        // Mirroring sends the lone lower cell (0, 1) to (10, 9). The source cells stay drawn, as
        // (0, 1) still shows.
        click(R.id.canvas_btn_selection_reverse_h);
        click(R.id.canvas_btn_selection_select);
        cells(pen, 8, 8, 9, 8, 10, 8, 10, 9, 0, 1);
        cells(BLANK, 8, 9, 9, 9);

        menu(R.id.edit_menu_item_selection);
        drag(0, 0, 3, 2);
        // Dropped at (4, 12) and turned, the 3-by-2 block becomes 2-by-3 at columns 4..5, rows
        // 11..13. Its top row becomes column 5, and the single lower cell lands at (4, 11).
        drag(4, 12, 4, 12);
        click(R.id.canvas_btn_selection_rot);
        click(R.id.canvas_btn_selection_select);
        cells(pen, 5, 11, 5, 12, 5, 13, 4, 11);
        cells(BLANK, 4, 12, 4, 13, 6, 11, 3, 11);
    }

    @Test
    public void rotatingANonSquareCanvasSwapsItsSides() throws Exception {
        // Width index 1 and height index 0 give a 24 by 16 canvas.
        open(1, 0);
        tap(0, 0);
        tap(1, 0);
        menu(R.id.edit_menu_item_rot);
        // A left turn on the 24-wide canvas sends (x, y) to (y, 23 - x), so (0, 0) and (1, 0) land
        // at (0, 23) and (0, 22) of a 16 by 24 canvas.
        click(R.id.canvas_btn_move_dot_rot_left);
        click(R.id.canvas_btn_move_dot_select);
        assertEquals(16, AlbumData.getSelectCanvasData().getWidth());
        assertEquals(24, AlbumData.getSelectCanvasData().getHeight());
        cells(pen, 0, 23, 0, 22);
        cells(BLANK, 0, 0, 1, 23);
        // (15, 23) exists only once the sides have swapped, so touches must follow the new size.
        tap(15, 23);
        cells(pen, 15, 23);
        // The two undos remove the tap and then the turn.
        click(R.id.edit_btn_undo);
        click(R.id.edit_btn_undo);
        assertEquals(24, AlbumData.getSelectCanvasData().getWidth());
        cells(pen, 0, 0, 1, 0);
        // (23, 15) is the bottom-right cell of the restored 24 by 16 canvas.
        tap(23, 15);
        cells(pen, 23, 15);
    }

    @Test
    public void eraserLongPressAsksBeforeClearingAll() throws Exception {
        open(0, 0);
        tap(4, 4);
        // With the pen tool, a long press shows no dialog.
        edit.findViewById(R.id.edit_frm_pen).performLongClick();
        idle();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown == null || !shown.isShowing());
        click(R.id.edit_frm_pen);
        // After the eraser is chosen in the tool panel, a long press asks before clearing.
        click(R.id.pen_tool_frm_era);
        edit.findViewById(R.id.edit_frm_pen).performLongClick();
        idle();
        AlertDialog clear = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(clear.isShowing());
        // Declining leaves (4, 4) drawn.
        clear.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        cells(pen, 4, 4);
        edit.findViewById(R.id.edit_frm_pen).performLongClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        cells(BLANK, 4, 4);
        // After the clear, the tool type reads Pen again.
        assertEquals(EditCanvasStatus.EditType.Pen, EditCanvasStatus.getEditType());
    }

    @Test
    public void importImageCropsPicksAndReportsUnreadable() throws Exception {
        open(0, 0);
        // The 40 by 20 picture has blue at columns 0..9 and 30..39, red at 10..19 and green at
        // 20..29.
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                picture.setPixel(x, y, x < 10 || x >= 30 ? Color.BLUE : x < 20 ? Color.RED : Color.GREEN);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        int[] blank = snap();

        menu(R.id.edit_menu_item_image_import);
        // The first import requests READ_MEDIA_IMAGES, which grant checks and allows.
        grant(PackageManager.PERMISSION_GRANTED);
        pick(png.toByteArray());
        Dialog crop = dialog("crop_image_dialog_fragment");
        assertNotNull(((android.widget.ImageView) crop.findViewById(R.id.crop_dlg_image)).getDrawable());
        // Accepting the crop fills columns 0..7 with red and 8..15 with green, with no blue at the
        // edges. The two 10-pixel middle bands over 16 cells give 8 cells each.
        crop.findViewById(R.id.crop_dlg_ok).performClick();
        idle();
        assertFalse(crop.isShowing());
        cells(Color.RED, 0, 0, 7, 15);
        cells(Color.GREEN, 8, 0, 15, 15);
        // The import is a single undo step.
        click(R.id.edit_btn_undo);
        assertArrayEquals(blank, snap());

        menu(R.id.edit_menu_item_image_import);
        // Permission is already granted, so the picker opens without a new request.
        pick(png.toByteArray());
        dialog("crop_image_dialog_fragment").findViewById(R.id.crop_dlg_cancel).performClick();
        idle();
        assertArrayEquals(blank, snap());

        menu(R.id.edit_menu_item_image_import);
        // Bytes that do not decode as an image bring up the error dialog and leave the canvas
        // unchanged.
        pick("not an image".getBytes());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(edit.getString(R.string.edit_image_import_error_title), shadowOf(error).getTitle());
        assertArrayEquals(blank, snap());
    }

    @Test
    public void shareAsksPermissionThenOpensOutput() throws Exception {
        open(0, 0);
        menu(R.id.edit_menu_item_share);
        // On denial nothing is started and the editor stays open.
        grant(PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertFalse(edit.isFinishing());
        menu(R.id.edit_menu_item_share);
        grant(PackageManager.PERMISSION_GRANTED);
        // Once permission is allowed, the output screen starts and the editor finishes.
        assertEquals(OutputActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void leavingStoresTheCanvasAndReturnsToTheAlbum() throws Exception {
        open(0, 0);
        tap(2, 3);
        menu(R.id.edit_menu_item_grid);
        menu(R.id.edit_menu_item_transparent);
        // The sleep puts before after the canvas's creation time, so the check needs an update
        // date written after the back key.
        Thread.sleep(5);
        long before = System.currentTimeMillis();
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        leave();
        AlbumActivity album = TestApp.album();
        // The new canvas is the last one in the album.
        CanvasData canvas = AlbumData.getCanvasData(AlbumData.getListNum() - 1);
        assertFalse(canvas.getIsGridDraw());
        assertTrue(canvas.getIsTransparentDraw());
        assertTrue(canvas.getUpdateDate().getTime() >= before);
        Bitmap thumbnail = AlbumData.getThumbnailBitmap(AlbumData.getListNum() - 1, 0);
        // At 8 thumbnail pixels per cell, cell (2, 3) is centred on pixel (2 * 8 + 4, 3 * 8 + 4) =
        // (20, 28). That pixel shows the pen colour made opaque.
        assertEquals(pen | 0xFF000000, thumbnail.getPixel(2 * 8 + 4, 3 * 8 + 4));
        // A blank cell shows as white in the thumbnail.
        assertEquals(Color.WHITE, thumbnail.getPixel(3 * 8 + 4, 3 * 8 + 4));
        // Entering again must bring back the stored cells and flags.
        enter(album);
        cells(pen, 2, 3);
        cells(BLANK, 3, 3);
        assertFalse(EditCanvasStatus.getIsGridDraw());
        assertTrue(EditCanvasStatus.getIsTransparentDraw());
        // The return button must leave the same way as the back key.
        click(R.id.edit_btn_return);
        leave();
    }

    private void open(int widthIndex, int heightIndex) throws Exception {
        AlbumActivity album = TestApp.album();
        album.findViewById(R.id.album_btn_new).performClick();
        idle();
        // The new-canvas size dialog belongs to the album, so the overload that takes an activity
        // is used.
        AlertDialog size = (AlertDialog) dialog(album, "CanvasSizeDialog");
        ((Spinner) size.findViewById(R.id.canvas_size_dlg_width)).setSelection(widthIndex);
        ((Spinner) size.findViewById(R.id.canvas_size_dlg_height)).setSelection(heightIndex);
        size.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        enter(album);
        pen = EditCanvasStatus.getSelectColor().getColor();
        assertNotEquals(BLANK, pen);
    }

    /** Taps the newest canvas; Android then creates the editor's surface. */
    private void enter(AlbumActivity album) throws Exception {
        GridView grid = album.findViewById(R.id.album_grid);
        // The newly made canvas is the last item in the grid.
        int last = grid.getCount() - 1;
        grid.performItemClick(grid.getChildAt(last), last, grid.getItemIdAtPosition(last));
        edit = (EditActivity) TestApp.next(album);
        SurfaceView surface = surface();
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        // Iterating over a copy protects the loop from a callback that changes the holder's list.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /** Android pauses the finishing editor before the album it started comes up. */
    private void leave() throws Exception {
        idle();
        assertTrue(edit.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(edit);
        assertTrue(TestApp.next(edit) instanceof AlbumActivity);
    }

    /** Answers the permission request the way Android 13's permission screen does: legacy storage is always denied. */
    private void grant(int result) {
        Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The request also sits on the started-activity queue. Taking it from there keeps that
        // queue empty for later checks, such as the assertNull in the share test.
        assertEquals(request, shadowOf(edit).getNextStartedActivity());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertTrue(java.util.Arrays.asList(names).contains(Manifest.permission.READ_MEDIA_IMAGES));
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        }
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            // Every other requested name is answered as denied.
            results[i] = names[i].equals(Manifest.permission.READ_MEDIA_IMAGES) ? result : PackageManager.PERMISSION_DENIED;
        }
        shadowOf(edit).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        idle();
    }

    /** Answers the document picker with a media-store image holding the given bytes. */
    private void pick(byte[] bytes) throws Exception {
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        ContentResolver resolver = edit.getContentResolver();
        // A blank media-store entry is created and filled with the bytes, so the image is read
        // through a content Uri.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(bytes);
        }
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    private void menu(int itemId) {
        click(R.id.edit_btn_menu);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the item found by id, as if that item were tapped.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    private void click(int id) {
        edit.findViewById(id).performClick();
        idle();
    }

    private Dialog dialog(String tag) {
        return dialog(edit, tag);
    }

    private static Dialog dialog(Activity activity, String tag) {
        // A missing tag throws on the cast result; a dialog that is not showing fails with the tag
        // as the message.
        Dialog dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
        assertTrue(tag, dialog.isShowing());
        return dialog;
    }

    private SurfaceView surface() {
        // The surface view is the first child of the canvas frame.
        return (SurfaceView) ((ViewGroup) edit.findViewById(R.id.edit_view_canvas)).getChildAt(0);
    }

    /** Sends one touch at the centre of cell (x, y), laid out as EditCanvasDrawData fits the canvas. */
    private void touch(int action, int x, int y) {
        View view = surface();
        CanvasData canvas = AlbumData.getSelectCanvasData();
        // dot is the cell size: the smaller per-axis fit after taking 20 pixels off the view, with
        // the leftover split evenly on both sides. For a 340-pixel square view and a 16x16 canvas,
        // dot is 20, the offset is 10, and the centre of cell 3 is at 10 + 20 * 3.5 = 80.
        float dot = Math.min((view.getWidth() - 20f) / canvas.getWidth(), (view.getHeight() - 20f) / canvas.getHeight());
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                (view.getWidth() - dot * canvas.getWidth()) / 2 + dot * (x + 0.5f),
                (view.getHeight() - dot * canvas.getHeight()) / 2 + dot * (y + 0.5f), 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        idle();
    }

    private void drag(int x0, int y0, int x1, int y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        // The start cell gets three move events before the jump to the end cell. A drag such as
        // (9, 9, 9, 9) touches only one cell.
        for (int i = 0; i < 3; i++) {
            touch(MotionEvent.ACTION_MOVE, x0, y0);
        }
        touch(MotionEvent.ACTION_MOVE, x1, y1);
        touch(MotionEvent.ACTION_UP, x1, y1);
        idle();
    }

    /**
     * Takes x, y pairs. Colours are compared as hex text so a mismatch shows readable ARGB digits,
     * and the message names the cell.
     */
    private static void cells(int color, int... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            assertEquals("cell " + xy[i] + "," + xy[i + 1], Integer.toHexString(color),
                    Integer.toHexString(AlbumData.getSelectCanvasData().getColor(xy[i], xy[i + 1])));
        }
    }

    /**
     * The first two ints are width and height and the rest are colours row by row. A 16x16 canvas
     * gives 258 ints, and a size change alone makes two snapshots differ.
     */
    private static int[] snap() {
        CanvasData canvas = AlbumData.getSelectCanvasData();
        int w = canvas.getWidth();
        int[] state = new int[2 + w * canvas.getHeight()];
        state[0] = w;
        state[1] = canvas.getHeight();
        for (int i = 2; i < state.length; i++) {
            // Index i - 2 splits into x = (i - 2) % w and y = (i - 2) / w.
            state[i] = canvas.getColor((i - 2) % w, (i - 2) / w);
        }
        return state;
    }

    /**
     * Runs the tasks posted to the main looper, so clicks and touches take effect before the
     * checks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
