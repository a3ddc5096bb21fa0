/*
 * Drives the editor through its own UI on a new 16x16 canvas, and reads each result back from the
 * selected canvas data or from EditCanvasStatus. open() must run first in each test: it creates
 * and opens the canvas, fires the surface callbacks and sets the grid geometry fields that the
 * cell helpers use. Touches are built in canvas-view pixels and sent through the window's decor
 * view, so the editor's own touch handling receives them. Each click or touch is followed by
 * idling the main looper, so posted work has run before the next step or assertion.
 */
package com.cyterex.bit8painter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;

import com.cyterex.bit8painter.data.AlbumData;
import com.cyterex.bit8painter.data.EditCanvasStatus;
import com.cyterex.bit8painter.view.colorpicker.ColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;

/** Editor jobs 12 to 14 on a new 16x16 canvas: pen, eraser, fill, dropper; view, pan, zoom; palette, picker, user colours. */
@RunWith(RobolectricTestRunner.class)
public class EditToolsTest {
    /**
     * ARGB colours the tests compare against. DARK is the colour a new editor starts with, and the
     * tests show standard colour 8 is TEAL, 5 is WHITE and 2 is GREY.
     */
    static final int DARK = 0xff1a1b1c, GREY = 0xff9ca7ae, TEAL = 0xff1792a6, WHITE = 0xffffffff;
    Activity edit;
    View canvas;
    /**
     * Cell edge in view pixels, and the view-pixel offset of cell (0, 0), as set by open().
     */
    float size, left, top;

    /** Opens a new 16x16 canvas from the album; the host's surface is then created, as Android does. */
    void open() throws Exception {
        AlbumActivity album = TestApp.album();
        album.findViewById(R.id.album_btn_new).performClick();
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ((GridView) album.findViewById(R.id.album_grid)).performItemClick(null, AlbumData.getListNum() - 1, 0);
        edit = TestApp.next(album);
        canvas = ((ViewGroup) edit.findViewById(R.id.edit_view_canvas)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(canvas)).getFakeSurfaceHolder();
        // The fake holder calls no callbacks by itself, so each registered one is called here, as
        // the platform would once the surface exists.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The grid is fitted to the smaller side less a 20 px margin, then centred. For a 320 x
        // 400 view, size = min(300/16, 380/16) = 18.75, left = (320 - 300) / 2 = 10 and top = (400
        // - 300) / 2 = 50. Because size is at most (width - 20) / 16, left and top are at least
        // 10, so a point such as (2, 2) lies off the grid.
        size = Math.min((canvas.getWidth() - 20f) / 16, (canvas.getHeight() - 20f) / 16);
        left = (canvas.getWidth() - 16 * size) / 2;
        top = (canvas.getHeight() - 16 * size) / 2;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Centre of a cell in view pixels; with the numbers above, x(2) = 10 + 2.5 * 18.75 = 56.875.
     * Fractional cells are accepted, and stroke relies on that.
     */
    float x(float cell) { return left + (cell + 0.5f) * size; }
    float y(float cell) { return top + (cell + 0.5f) * size; }

    void click(int id) {
        edit.findViewById(id).performClick();
        idle();
    }

    void penTool(int id) {
        // Clicks Pen first only when another mode is active, so the second click is made with Pen
        // already chosen, before the tool button with this id is clicked.
        if (EditCanvasStatus.getEditType() != EditCanvasStatus.EditType.Pen) click(R.id.edit_frm_pen);
        click(R.id.edit_frm_pen);
        click(id);
    }

    /** One touch event on the canvas view, sent through the window; xy holds one pair per finger. */
    void touch(int action, float... xy) {
        // Pointer ids run 0 to n-1 in the order of the pairs; an odd trailing value is dropped by
        // the integer division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        int[] at = new int[2];
        // Coordinates are given relative to the canvas but dispatched from the decor view, so the
        // canvas's position in the window is added.
        canvas.getLocationInWindow(at);
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i] + at[0];
            coords[i].y = xy[2 * i + 1] + at[1];
            coords[i].pressure = coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. The trailing arguments are meta state, button
        // state, x and y precision of 1, device id, edge flags, source and flags.
        edit.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        idle();
    }

    void tap(float cx, float cy) {
        touch(MotionEvent.ACTION_DOWN, x(cx), y(cy));
        touch(MotionEvent.ACTION_UP, x(cx), y(cy));
    }

    /** A finger drawn from cell to cell in steps of an eighth of a cell. */
    void stroke(float cx0, float cy0, float cx1, float cy1) {
        // Two moves per cell along the longer axis, so each move is half a cell: stroke(4, 5, 11,
        // 5) makes 14 moves. The count is truncated, and a stroke that ends where it starts sends
        // only down and up.
        int steps = (int) (Math.max(Math.abs(cx1 - cx0), Math.abs(cy1 - cy0)) * 2);
        touch(MotionEvent.ACTION_DOWN, x(cx0), y(cy0));
        for (int k = 1; k <= steps; k++) {
            touch(MotionEvent.ACTION_MOVE, x(cx0 + (cx1 - cx0) * k / steps), y(cy0 + (cy1 - cy0) * k / steps));
        }
        touch(MotionEvent.ACTION_UP, x(cx1), y(cy1));
    }

    /** Two fingers from (x0 -/+ d0, y) to (x0 -/+ d1, y) in the given number of moves, then lifted. */
    void twoFingers(float x0, float y, float d0, float d1, int moves, float shift) {
        touch(MotionEvent.ACTION_DOWN, x0 - d0, y);
        // The second finger goes down as pointer index 1, which is encoded in the action's index
        // bits.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x0 - d0, y, x0 + d0, y);
        // When moves is 0 the loop is skipped and d and s keep their start values, so
        // twoFingers(x, y, 40, 40, 0, 0) is a still two-finger tap. The fingers are 2 * d apart,
        // so going from 90 to 155 spreads them from 180 px to 310 px.
        float d = d0, s = 0;
        for (int k = 1; k <= moves; k++) {
            d = d0 + (d1 - d0) * k / moves;
            // A shift moves both fingers down and right together, reaching shift in x and in y on
            // the last move.
            s = shift * k / moves;
            touch(MotionEvent.ACTION_MOVE, x0 - d + s, y + s, x0 + d + s, y + s);
        }
        // Pointer 1 is lifted first, then pointer 0, each at its last position.
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x0 - d + s, y + s, x0 + d + s, y + s);
        touch(MotionEvent.ACTION_UP, x0 - d + s, y + s);
    }

    /** Picks a standard colour from the palette, as the user taps it (index = row * 6 + column). */
    void standardColour(int index) {
        click(R.id.edit_frm_palette);
        View palette = edit.findViewById(R.id.edit_view_palette);
        // Palette cells are taken as square, width / 6 each; index 8 falls on row 1, column 2.
        float cell = palette.getWidth() / 6f;
        int[] at = new int[2];
        palette.getLocationInWindow(at);
        float px = at[0] + (index % 6 + 0.5f) * cell, py = at[1] + (index / 6 + 0.5f) * cell;
        long now = SystemClock.uptimeMillis();
        edit.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        // Up comes 50 ms after down. The looper then runs work posted up to 500 ms ahead, so the
        // colour is applied and the palette closed before this returns.
        edit.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, px, py, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    int cell(int cx, int cy) {
        // Reads the stored canvas data, so the assertions do not depend on rendering.
        return AlbumData.getSelectCanvasData().getColorData(cx, cy).getColor();
    }

    /** The row as a string: '.' blank, 'D' dark, 'G' grey, 'T' teal, 'W' white, '?' other. */
    String row(int cy) {
        StringBuilder s = new StringBuilder();
        for (int cx = 0; cx < 16; cx++) {
            int c = cell(cx, cy);
            // 0x00ffffff, a transparent white, is every cell of a new canvas; WHITE differs from
            // it only in alpha.
            s.append(c == 0x00ffffff ? '.' : c == DARK ? 'D' : c == TEAL ? 'T' : c == WHITE ? 'W' : c == GREY ? 'G' : '?');
        }
        return s.toString();
    }

    /** A touch at a point of the canvas view (px, py), not a cell. */
    void tapAt(float px, float py) {
        touch(MotionEvent.ACTION_DOWN, px, py);
        touch(MotionEvent.ACTION_UP, px, py);
    }

    void menu(int item) {
        click(R.id.edit_btn_menu);
        // Runs the popup's item directly instead of tapping it, which needs the menu button to
        // have opened the popup first.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        idle();
    }

    @Test
    public void penStrokePaintsCells() throws Exception {
        open();
        tap(2, 2);
        stroke(4, 5, 11, 5);
        // With the starting DARK, the tap paints a single cell and the stroke paints cells 4 to 11
        // inclusive, with nothing spilling into row 6.
        assertEquals("..D.............", row(2));
        assertEquals("....DDDDDDDD....", row(5));
        assertEquals("................", row(6));
        assertTrue(edit.findViewById(R.id.edit_btn_undo).isEnabled());
    }

    @Test
    public void eraserClearsCells() throws Exception {
        open();
        stroke(2, 5, 12, 5);
        penTool(R.id.pen_tool_frm_era);
        stroke(5, 5, 8, 5);
        tap(12, 5);
        // The eraser run over 5 to 8 and the tap on 12 leave DARK only at 2-4 and 9-11 of the
        // earlier 2 to 12 line.
        assertEquals("..DDD....DDD....", row(5));
        penTool(R.id.pen_tool_frm_pen);
        tap(6, 5);
        assertEquals("..DDD.D..DDD....", row(5));
    }

    @Test
    public void fillFloodsTheRegionInsideABorder() throws Exception {
        open();
        stroke(2, 2, 8, 2);
        stroke(8, 2, 8, 8);
        stroke(8, 8, 2, 8);
        stroke(2, 8, 2, 2);
        standardColour(8);
        penTool(R.id.pen_tool_frm_fil);
        tap(5, 5);
        // Filling from (5, 5) turns cells 3 to 7 teal and stops at the border in columns 2 and 8;
        // the border itself and the rows outside it are unchanged.
        assertEquals("..DTTTTTD.......", row(5));
        assertEquals("..DDDDDDD.......", row(2));
        assertEquals("................", row(9));
    }

    /** Fill spreads to 4-neighbours only, stays on the canvas, and tells blank from white only when transparency shows. */
    @Test
    public void fillBoundsAndTransparency() throws Exception {
        open();
        // These four taps draw a diagonal from (0, 3) to (3, 0), which has no 4-neighbour gap.
        tap(0, 3);
        tap(1, 2);
        tap(2, 1);
        tap(3, 0);
        standardColour(5);
        // Standard colour 5 paints column 10 WHITE, as row 0 shows.
        stroke(10, 0, 10, 15);
        standardColour(8);
        penTool(R.id.pen_tool_frm_fil);
        // The fill from (0, 0) covers only the six cells above the diagonal, those with x + y < 3,
        // so row 0 reads TTT.
        tap(0, 0);
        // A touch in the margin off the grid changes no cell.
        tapAt(2, 2);
        assertEquals("TTTD......W.....", row(0));
        assertEquals("D.........W.....", row(3));
        // With transparency shown, the fill from (12, 12) covers the blank cells right of column
        // 10 and stops at the white column.
        menu(R.id.edit_menu_item_transparent);
        tap(12, 12);
        assertEquals("D.........WTTTTT", row(3));
        menu(R.id.edit_menu_item_transparent);
        // With transparency hidden again, the grey filled from (5, 5) treats the blank cells and
        // the white column as one colour, so it reaches column 10 but stops at the diagonal and at
        // the teal.
        standardColour(2);
        penTool(R.id.pen_tool_frm_fil);
        tap(5, 5);
        assertEquals("TTTDGGGGGGGTTTTT", row(0));
        assertEquals("DGGGGGGGGGGTTTTT", row(3));
    }

    @Test
    public void dropperPicksAColour() throws Exception {
        open();
        standardColour(8);
        tap(3, 5);
        standardColour(0);
        click(R.id.edit_frm_dropper);
        // After the touch off the grid the colour is DARK; on the teal cell the dropper picks
        // TEAL.
        tapAt(2, 2);
        assertEquals(DARK, EditCanvasStatus.getSelectColor().getColor());
        tap(3, 5);
        assertEquals(TEAL, EditCanvasStatus.getSelectColor().getColor());
        // The next tap paints in the picked colour, so the editor is drawing again after the
        // dropper.
        tap(6, 6);
        assertEquals(TEAL, cell(6, 6));
    }

    @Test
    public void viewModeIgnoresTouches() throws Exception {
        open();
        // In view mode neither the tap nor the stroke paints; a second click on the view button
        // leaves the mode, and a tap paints again.
        click(R.id.edit_frm_view);
        tap(3, 3);
        stroke(1, 1, 6, 1);
        assertEquals("................", row(1));
        assertEquals("................", row(3));
        click(R.id.edit_frm_view);
        tap(3, 3);
        assertEquals("...D............", row(3));
    }

    @Test
    public void moveModePansTheCanvas() throws Exception {
        open();
        click(R.id.edit_frm_move);
        stroke(5, 5, 8, 7);
        assertEquals("................", row(5));
        click(R.id.edit_frm_move);
        // The pan of 3 cells right and 2 down stays after move mode is left, so the finger at old
        // cell (8, 7) lands on cell (5, 5).
        tap(8, 7);
        assertEquals(".....D..........", row(5));
    }

    @Test
    public void zoomBySeekBarPinchAndTwoFingerTap() throws Exception {
        open();
        click(R.id.edit_frm_view);
        SeekBar seek = edit.findViewById(R.id.seekBar2);
        int[] at = new int[2];
        seek.getLocationInWindow(at);
        float sy = at[1] + seek.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = edit.getWindow().getDecorView();
        // The drag starts mid-bar and ends 10 px past the bar's right end, which drives the
        // progress to 100.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + seek.getWidth() / 2f, sy, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, at[0] + seek.getWidth() + 10, sy, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + seek.getWidth() + 10, sy, 0));
        idle();
        assertEquals(100, seek.getProgress());
        // Once the seek bar has moved, the edit type is Pen, so the taps below paint.
        assertEquals(EditCanvasStatus.EditType.Pen, EditCanvasStatus.getEditType());
        tap(12, 12);
        // At full zoom, a touch at unzoomed cell (12, 12) lands on cell (9, 9).
        assertEquals(DARK, cell(9, 9));
        float cx = canvas.getWidth() / 2f, cy = canvas.getHeight() / 2f;
        // A still two-finger tap sets the zoom back to 0, after which touches map to cells as
        // unzoomed.
        twoFingers(cx, cy, 40, 40, 0, 0);
        assertEquals(0, seek.getProgress());
        tap(12, 12);
        assertEquals(DARK, cell(12, 12));
        // A single pinch from 180 px to 310 px apart zooms only part of the way.
        twoFingers(cx, cy, 90, 155, 12, 0);
        assertTrue(seek.getProgress() > 0 && seek.getProgress() < 100);
    }

    /** Pinching stops at the zoom limits: 4x for a 16-dot canvas on a phone, and the unzoomed size. */
    @Test
    public void pinchStaysWithinTheZoomLimits() throws Exception {
        open();
        float cx = canvas.getWidth() / 2f, cy = canvas.getHeight() / 2f;
        // Eight outward pinches should reach the cap. The corner touch then lands on cell (5, 5)
        // and leaves row 6 blank, which ties the zoom reached to that cap.
        for (int i = 0; i < 8; i++) {
            twoFingers(cx, cy, 90, 155, 12, 0);
        }
        tapAt(1, 1);
        assertEquals(DARK, cell(5, 5));
        assertEquals("................", row(6));
        // The tap resets the zoom, then an inward pinch must not go below 0, so cell (0, 0) still
        // maps as unzoomed.
        twoFingers(cx, cy, 40, 40, 0, 0);
        twoFingers(cx, cy, 155, 90, 12, 0);
        assertEquals(0, ((SeekBar) edit.findViewById(R.id.seekBar2)).getProgress());
        tap(0, 0);
        assertEquals(DARK, cell(0, 0));
    }

    @Test
    public void standardColourFromThePalette() throws Exception {
        open();
        click(R.id.edit_frm_palette);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_view_palette_bg).getVisibility());
        click(R.id.edit_btn_palette_cancel);
        assertEquals(View.GONE, edit.findViewById(R.id.edit_view_palette_bg).getVisibility());
        standardColour(8);
        assertEquals(View.GONE, edit.findViewById(R.id.edit_view_palette_bg).getVisibility());
        // The chosen colour is shown in the palette swatch and is the colour the pen then paints.
        assertEquals(TEAL, ((ColorDrawable) edit.findViewById(R.id.edit_view_palette_color).getBackground()).getColor());
        tap(1, 1);
        assertEquals(TEAL, cell(1, 1));
    }

    @Test
    public void colourPickerSetsThePenColour() throws Exception {
        open();
        click(R.id.edit_frm_palette);
        ColorPicker picker = edit.findViewById(R.id.picker);
        assertEquals(DARK, picker.getColor());
        // The host's TabHost never switches pages, so the preset page lies over the picker: touch the picker itself.
        float w = picker.getWidth(), h = picker.getHeight();
        long now = SystemClock.uptimeMillis();
        // Dragging from the middle of the right edge to near the top centre moves the picker off
        // DARK. Lifting the finger applies the colour and closes the palette.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, w - 20, h / 2, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, w / 2, 20, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, w / 2, 20, 0));
        idle();
        int chosen = picker.getColor();
        assertTrue(chosen != DARK);
        assertEquals(chosen, EditCanvasStatus.getSelectColor().getColor());
        assertEquals(View.GONE, edit.findViewById(R.id.edit_view_palette_bg).getVisibility());
        tap(1, 1);
        assertEquals(chosen, cell(1, 1));
    }

    View userColour(int index) {
        ViewGroup rows = edit.findViewById(R.id.edit_view_palette_edit_color);
        // User colours sit in rows of six; each slot is a ViewGroup whose background holds the
        // colour and whose first child takes the clicks.
        return ((ViewGroup) ((ViewGroup) rows.getChildAt(index / 6)).getChildAt(index % 6)).getChildAt(0);
    }

    int userColourCount() {
        ViewGroup rows = edit.findViewById(R.id.edit_view_palette_edit_color);
        int n = rows.getChildCount();
        // Counts every row but the last as six, plus the last row's own child count; no rows means
        // 0.
        return n == 0 ? 0 : (n - 1) * 6 + ((ViewGroup) rows.getChildAt(n - 1)).getChildCount();
    }

    /** User colours: newest first, at most 48, a tap picks one, a long press deletes one or all. */
    @Test
    public void userColoursAddPickAndDelete() throws Exception {
        open();
        click(R.id.edit_frm_palette);
        // The first add stores the current DARK. After the white button, each of the next 47 adds
        // stores WHITE ahead of the older entries, so slot 0 is WHITE and slot 47 is DARK.
        click(R.id.edit_btn_palette_edit_color_add);
        click(R.id.edit_btn_palette_edit_color_white);
        for (int i = 0; i < 47; i++) {
            click(R.id.edit_btn_palette_edit_color_add);
        }
        assertEquals(48, userColourCount());
        assertEquals(WHITE, ((ColorDrawable) ((View) userColour(0).getParent()).getBackground()).getColor());
        assertEquals(DARK, ((ColorDrawable) ((View) userColour(47).getParent()).getBackground()).getColor());
        // A 49th add shows the limit dialog instead of adding, and the count stays at 48.
        click(R.id.edit_btn_palette_edit_color_add);
        AlertDialog limit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(limit.isShowing());
        assertEquals(edit.getString(R.string.edit_color_limit_dialog_message), shadowOf(limit).getMessage().toString());
        limit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(48, userColourCount());
        userColour(0).performClick();
        idle();
        assertEquals(WHITE, EditCanvasStatus.getSelectColor().getColor());
        assertFalse(EditCanvasStatus.getIsPaletteShow());
        click(R.id.edit_frm_palette);
        // In the long-press dialog, item 1 removes only that slot and item 0 clears them all, as
        // the counts after each show.
        userColour(47).performLongClick();
        idle();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals(47, userColourCount());
        assertEquals(WHITE, ((ColorDrawable) ((View) userColour(46).getParent()).getBackground()).getColor());
        userColour(0).performLongClick();
        idle();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals(0, userColourCount());
    }
}
