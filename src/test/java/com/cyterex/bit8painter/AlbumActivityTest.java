/*
 * Robolectric tests for the album screen: listing, creating, copying, deleting, renaming,
 * favourites, sorting, the canvas limit, the buttons that open other screens and the news dialog
 * after an update. Each test starts from TestApp.album(), whose grid shows the two samples "Sample
 * 16" and "Sample 32", and checks both the visible grid cells and the rows read back through
 * DbAdapter, often relaunching with TestApp.launch() to prove a change was stored. The helpers
 * click a view, then advance the main looper 100 ms so posted work and dialogs settle before views
 * are read.
 */
package com.cyterex.bit8painter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyterex.bit8painter.common.Definitions;
import com.cyterex.bit8painter.data.AlbumData;
import com.cyterex.bit8painter.data.ApplicationData;
import com.cyterex.bit8painter.data.CanvasHistoryData;
import com.cyterex.bit8painter.data.DbAdapter;
import com.cyterex.bit8painter.data.EditCanvasStatus;
import com.cyterex.bit8painter.data.PaletteData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.sql.Date;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    /** A new process starts with sort 0; Robolectric keeps the last test's. */
    @Test
    public void albumShowsCanvasesAndNewAddsOne() throws Exception {
        AlbumActivity album = TestApp.album();
        assertEquals(Arrays.asList("Sample 16", "Sample 32"), titles(album));
        // Spinner positions 3 and 1 pick 48 and 24 from the size list 16, 24, 32, 48, ..., giving
        // a 48 wide, 24 high canvas with an empty title.
        newCanvas(album, 3, 1);
        assertEquals(Arrays.asList("Sample 16", "Sample 32", ""), titles(album));
        // Columns come back in the order of selectCanvasAll, one entry per canvas row.
        assertEquals("[16, 32, 48]", db("size_w").toString());
        assertEquals("[16, 32, 24]", db("size_h").toString());
    }

    @Test
    public void limitRefusesNewAndCopy() throws Exception {
        TestApp.album();
        DbAdapter dbAdapter = new DbAdapter(RuntimeEnvironment.getApplication()).open();
        // Starting at 2 counts the two samples, so the album holds one fewer than the limit: with
        // 480, the 2 samples plus 477 rows give 479.
        for (int i = 2; i < Definitions.ALBUM_CANVAS_LIMIT - 1; i++) {
            dbAdapter.insertCanvas(16, 16, new byte[16 * 16 * 4], "c", "1", 0);
        }
        dbAdapter.close();
        // A relaunch makes the album read the rows inserted behind its back.
        AlbumActivity album = (AlbumActivity) TestApp.launch();
        click(album, R.id.album_btn_select);
        grid(album).performItemClick(null, 0, 0);
        grid(album).performItemClick(null, 1, 0);
        // Copying two canvases would pass the limit by one, so the copy is refused and the count
        // stays 479.
        click(album, R.id.album_btn_copy);
        assertLimitShown();
        assertEquals(479, db("_id").size());
        click(album, R.id.album_btn_cancel);
        // One new 16x16 canvas still fits and brings the album to 480; the next new is refused.
        newCanvas(album, 0, 0);
        // getCount is used, not titles, since the grid only has child views for visible cells.
        assertEquals(480, grid(album).getCount());
        click(album, R.id.album_btn_new);
        assertLimitShown();
        assertEquals(480, db("_id").size());
    }

    @Test
    public void tapOpensEditorWithFreshHistoryAndTools() throws Exception {
        AlbumActivity album = TestApp.album();
        // Leftover editor state, the Dropper tool, one history entry and an advanced sequence,
        // that opening a canvas must reset.
        EditCanvasStatus.setEditType(EditCanvasStatus.EditType.Dropper);
        CanvasHistoryData.setColor(0, 0, 1, 2, 3, 255, 0, 0, 0, 0);
        CanvasHistoryData.nextSeq();
        // Position 1 is "Sample 32", so the selected canvas is 32 wide.
        grid(album).performItemClick(null, 1, 0);
        Activity edit = TestApp.next(album);
        assertTrue(edit instanceof EditActivity);
        assertEquals(1, AlbumData.getSelectIndex());
        assertEquals(32, AlbumData.getSelectCanvasData().getWidth());
        assertTrue(CanvasHistoryData.mHistoryList.isEmpty());
        assertEquals(0, CanvasHistoryData.getSeq());
        // Opening resets the tool to Pen and the colour to the first palette entry.
        assertEquals(EditCanvasStatus.EditType.Pen, EditCanvasStatus.getEditType());
        assertEquals(PaletteData.getPaletteColor(0).getColor(), EditCanvasStatus.getSelectColor().getColor());
    }

    @Test
    public void renameAndFavouriteAreStored() throws Exception {
        AlbumActivity album = TestApp.album();
        menu(album, 0, 0);
        AlertDialog dlg = (AlertDialog) ((DialogFragment) album.getFragmentManager().findFragmentByTag("RenameDialog")).getDialog();
        // OK stays disabled until a title is typed.
        assertFalse(dlg.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((EditText) dlg.findViewById(R.id.rename_dlg_edit)).setText("Cat");
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Item 1 on the second canvas toggles its favourite mark on.
        menu(album, 1, 1);
        assertEquals(Arrays.asList(false, true), marks(album));
        // The relaunch proves both title and mark were stored.
        album = (AlbumActivity) TestApp.launch();
        assertEquals(Arrays.asList("Cat", "Sample 32"), titles(album));
        assertEquals(Arrays.asList(false, true), marks(album));
        // Toggling again clears the mark, stored as 0.
        menu(album, 1, 1);
        assertEquals(Arrays.asList(false, false), marks(album));
        assertEquals("[Cat, Sample 32]", db("title").toString());
        assertEquals("[0, 0]", db("favorite").toString());
    }

    @Test
    public void sortOrdersAndIsStored() throws Exception {
        AlbumActivity album = TestApp.album();
        // Setup: a third, untitled canvas, "Sample 32" marked favourite, and the first canvas's
        // update date pushed 100 s ahead.
        newCanvas(album, 0, 0);
        menu(album, 1, 1);
        AlbumData.getCanvasData(0).setUpdateDate(new Date(System.currentTimeMillis() + 100000));
        // Each call picks a radio, confirms, then checks the grid order and the stored code:
        // update 1, favourite 3, none 0, title 2.
        sort(album, R.id.radioButton_sort_update, 1, "Sample 32", "", "Sample 16");
        sort(album, R.id.radioButton_sort_favorite, 3, "Sample 16", "", "Sample 32");
        sort(album, R.id.radioButton_sort_none, 0, "Sample 16", "Sample 32", "");
        sort(album, R.id.radioButton_sort_title, 2, "", "Sample 32", "Sample 16");
        album = (AlbumActivity) TestApp.launch();
        // The title order survives a relaunch, and the sort dialog reopens with title checked.
        assertEquals(Arrays.asList("", "Sample 32", "Sample 16"), titles(album));
        click(album, R.id.album_btn_sort);
        assertTrue(((RadioButton) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.radioButton_sort_title)).isChecked());
    }

    @Test
    public void selectModeCopiesAndDeletes() throws Exception {
        AlbumActivity album = TestApp.album();
        click(album, R.id.album_btn_select);
        // Select mode hides the menu frame.
        assertEquals(View.GONE, album.findViewById(R.id.album_frm_menu).getVisibility());
        click(album, R.id.album_btn_copy);
        click(album, R.id.album_btn_delete);
        // With nothing selected, copy and delete do nothing, not even a confirm dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        grid(album).performItemClick(null, 0, 0);
        click(album, R.id.album_btn_copy);
        // Copying one canvas appends a copy with the same title and leaves select mode, so the
        // menu frame is visible again.
        assertEquals(Arrays.asList("Sample 16", "Sample 32", "Sample 16"), titles(album));
        assertEquals(View.VISIBLE, album.findViewById(R.id.album_frm_menu).getVisibility());
        click(album, R.id.album_btn_select);
        grid(album).performItemClick(null, 0, 0);
        grid(album).performItemClick(null, 1, 0);
        click(album, R.id.album_btn_delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button cancels the delete; all three rows remain.
        assertEquals(3, db("_id").size());
        click(album, R.id.album_btn_delete);
        // The positive button of the dialog captured earlier confirms the second request; both
        // selected canvases go and the selection count returns to 0.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("Sample 16"), titles(album));
        assertEquals("[Sample 16]", db("title").toString());
        assertEquals(0, AlbumData.getSelectedCount());
    }

    @Test
    public void albumButtonsOpenTheirScreens() throws Exception {
        AlbumActivity album = TestApp.album();
        assertStarts(album, R.id.album_btn_info, InfoActivity.class);
        assertStarts(album, R.id.album_btn_backup, BackupActivity.class);
        assertStarts(album, R.id.album_btn_ad_free, BillingActivity.class);
        // With checkActivities on, starting an intent nothing resolves fails, so resolve registers
        // a viewer for each URL first.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        resolve(Definitions.TWITTER_GALLERY_WEB_URL);
        // With only the web URL resolvable the gallery opens it; once the app URL resolves too,
        // that one is opened.
        click(album, R.id.album_btn_gallery);
        assertEquals(Definitions.TWITTER_GALLERY_WEB_URL, shadowOf(album).getNextStartedActivity().getDataString());
        resolve(Definitions.TWITTER_GALLERY_APP_URL);
        click(album, R.id.album_btn_gallery);
        assertEquals(Definitions.TWITTER_GALLERY_APP_URL, shadowOf(album).getNextStartedActivity().getDataString());
        // The tutorial button must reset the start page to 0; ad-free is set first so the
        // returning album hides the ad-free button.
        ApplicationData.mStartTutorialPageNo = 15;
        ApplicationData.mIsAdFree = true;
        Activity tutorial = assertStarts(album, R.id.album_btn_tutorial, TutorialActivity.class);
        assertEquals(0, ApplicationData.mStartTutorialPageNo);
        click(tutorial, R.id.tutorial_btn_return);
        album = (AlbumActivity) TestApp.next(tutorial);
        assertEquals(View.GONE, album.findViewById(R.id.album_btn_ad_free).getVisibility());
        // Back finishes the album without starting another activity.
        album.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(album.isFinishing());
        assertNull(shadowOf(album).getNextStartedActivity());
    }

    @Test
    public void newsShownOnceAfterUpdate() throws Exception {
        AlbumActivity album = TestApp.album();
        // A normal launch shows no news.
        assertNull(news(album));
        DbAdapter dbAdapter = new DbAdapter(album).open();
        // Changing the header row through updateHeader makes the next launch show the news dialog.
        dbAdapter.updateHeader(1, 74, false);
        dbAdapter.close();
        album = (AlbumActivity) TestApp.launch();
        Dialog dlg = news(album).getDialog();
        assertTrue(dlg.isShowing());
        dlg.findViewById(R.id.btn_ok).performClick();
        idle();
        // Its OK button dismisses it.
        assertFalse(dlg.isShowing());
        Activity tutorial = assertStarts(album, R.id.album_btn_tutorial, TutorialActivity.class);
        click(tutorial, R.id.tutorial_btn_return);
        // It is not shown again, neither after returning from the tutorial nor on a later launch.
        assertNull(news(TestApp.next(tutorial)));
        assertNull(news(TestApp.launch()));
    }

    private static DialogFragment news(Activity a) {
        // Null when no fragment with this tag is added.
        return (DialogFragment) a.getFragmentManager().findFragmentByTag("news_dialog_fragment");
    }

    private static void resolve(String url) {
        // Registers a ResolveInfo for a VIEW intent on the URL so the package manager finds a
        // handler.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "viewer";
        info.activityInfo.name = "viewer.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    private static Activity assertStarts(Activity a, int id, Class<?> type) throws Exception {
        click(a, id);
        Activity next = TestApp.next(a);
        assertEquals(type, next.getClass());
        return next;
    }

    private static void assertLimitShown() {
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dlg.isShowing());
        // The limit message is expected to name the number 480; OK then dismisses it.
        assertTrue(shadowOf(dlg).getMessage().toString().contains("480"));
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void sort(Activity a, int radio, int code, String... order) throws Exception {
        click(a, R.id.album_btn_sort);
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        dlg.findViewById(radio).performClick();
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList(order), titles(a));
        DbAdapter dbAdapter = new DbAdapter(a).open();
        // The sort code is read from column 0 of the last row selectAlbum returns.
        Cursor c = dbAdapter.selectAlbum();
        assertTrue(c.moveToLast());
        assertEquals(code, c.getInt(0));
        dbAdapter.close();
    }

    /**
     * w and h are spinner positions, not sizes: 0 picks 16.
     */
    private static void newCanvas(Activity a, int w, int h) {
        click(a, R.id.album_btn_new);
        AlertDialog dlg = (AlertDialog) ((DialogFragment) a.getFragmentManager().findFragmentByTag("CanvasSizeDialog")).getDialog();
        ((Spinner) dlg.findViewById(R.id.canvas_size_dlg_width)).setSelection(w);
        ((Spinner) dlg.findViewById(R.id.canvas_size_dlg_height)).setSelection(h);
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Long-presses a canvas and picks a menu item (0 rename, 1 favourite). */
    private static void menu(Activity a, int pos, int item) {
        idle();
        View v = grid(a).getChildAt(pos);
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        // The press goes to the centre of the cell, in window coordinates.
        float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing one second before ACTION_UP lets the long-press fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        // Advances the clock 100 ms, so tasks posted with a short delay run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static GridView grid(Activity a) {
        return a.findViewById(R.id.album_grid);
    }

    private static List<String> titles(Activity a) {
        idle();
        List<String> list = new ArrayList<>();
        GridView g = grid(a);
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            // Every visible cell must have a thumbnail drawable.
            assertNotNull(((ImageView) v.findViewById(R.id.album_item_img)).getDrawable());
            list.add(((TextView) v.findViewById(R.id.album_item_title)).getText().toString());
        }
        return list;
    }

    private static List<Boolean> marks(Activity a) {
        idle();
        List<Boolean> list = new ArrayList<>();
        for (int i = 0; i < grid(a).getChildCount(); i++) {
            list.add(grid(a).getChildAt(i).findViewById(R.id.album_item_favorite).getVisibility() == View.VISIBLE);
        }
        return list;
    }

    private static List<String> db(String col) {
        // Reads one column of every canvas row as strings and closes the adapter before returning.
        DbAdapter dbAdapter = new DbAdapter(RuntimeEnvironment.getApplication()).open();
        Cursor c = dbAdapter.selectCanvasAll();
        List<String> list = new ArrayList<>();
        while (c.moveToNext()) {
            list.add(c.getString(c.getColumnIndex(col)));
        }
        dbAdapter.close();
        return list;
    }
}
