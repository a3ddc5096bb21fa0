/*
 * Drives the backup screen through its buttons to check that the album is exported to JSON and
 * imported back. Canvases are drawn directly through AlbumData and DbAdapter. The save button's
 * share chooser is followed to a content Uri, and the text behind it is read back. That text is
 * either parsed with Gson or fed to the load button through a temporary file and a faked
 * document-picker result. Work behind the buttons is awaited by running the main looper until a
 * non-progress alert dialog or a started activity appears.
 */
package com.cyterex.bit8painter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.cyterex.bit8painter.data.AlbumData;
import com.cyterex.bit8painter.data.CanvasData;
import com.cyterex.bit8painter.data.DbAdapter;
import com.cyterex.bit8painter.data.JsonBackupData;
import com.cyterex.bit8painter.data.JsonBackupGalleryData;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BackupTest {

    @Test
    public void exportSharesEveryCanvasAndEmptyAlbumShowsNotice() throws Exception {
        // Both sample canvases are deleted first, so the save click below finds an empty album and
        // shows the notice.
        BackupActivity backup = emptyAlbumBackup();
        backup.findViewById(R.id.backup_btn_save_share).performClick();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(backup.getString(R.string.backup_dialog_message_empty), shadowOf(notice).getMessage());
        // export draws two canvases into the emptied album and saves again, so the gallery holds
        // exactly those two, in drawing order.
        JsonBackupData data = new Gson().fromJson(export(backup), JsonBackupData.class);
        assertEquals(backup.getPackageName(), data.app);
        assertEquals(2, data.gallery.size());
        JsonBackupGalleryData a = data.gallery.get(0), b = data.gallery.get(1);
        assertEquals("Cat", a.title);
        assertEquals(24, a.w);
        assertEquals(16, a.h);
        assertFalse(a.is_grid_draw);
        assertTrue(a.is_transparent_draw);
        assertTrue(b.is_grid_draw);
        // The JSON carries the update time as epoch milliseconds, the same value the stored Date
        // gives from getTime.
        assertEquals(AlbumData.getCanvasData(0).getUpdateDate().getTime(), a.update_date);
        assertTrue(a.create_date > 0);
        byte[] blob = android.util.Base64.decode(a.color, 0);
        // The colour blob holds four bytes per cell, row by row. Cell (3, 2) of the 24-wide canvas
        // therefore starts at byte (2 * 24 + 3) * 4 = 204. Its bytes are the red, green, blue and
        // alpha that export passed to setColor for "Cat".
        assertArrayEquals(new byte[]{10, 20, 30, (byte)255}, java.util.Arrays.copyOfRange(blob, (2 * 24 + 3) * 4, (2 * 24 + 4) * 4));
    }

    @Test
    public void importAddsExportedCanvasesAndRestarts() throws Exception {
        BackupActivity backup = toBackup(TestApp.album());
        // The two samples plus the two canvases drawn by export make the four gallery entries that
        // the confirm message below counts.
        String json = export(backup);
        JsonBackupData sent = new Gson().fromJson(json, JsonBackupData.class);
        // Dropping the database and reopening the album makes the import land on a freshly loaded
        // album. The final count of 6 shows two canvases were already there before the four
        // imported ones.
        backup.deleteDatabase("mynote.db");
        backup = toBackup(TestApp.album());
        AlertDialog confirm = pick(backup, json);
        assertEquals("Import 4 canvases?", shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is run after confirming so the import's posted work starts before the result
        // dialog is awaited.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog done = await(BackupTest::shown);
        assertEquals(backup.getString(R.string.backup_dialog_message_load_success), shadowOf(done).getMessage());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the success dialog leads to LogoActivity, and the following next call moves
        // past it before the album data is read.
        Activity logo = TestApp.next(backup);
        assertTrue(logo instanceof LogoActivity);
        TestApp.next(logo);
        assertEquals(6, AlbumData.getListNum());
        for (int i = 0; i < 4; i++) {
            JsonBackupGalleryData e = sent.gallery.get(i);
            // Imported canvases follow the two existing ones, so gallery entry i lands at album
            // index i + 2.
            CanvasData c = AlbumData.getCanvasData(i + 2);
            assertEquals(e.title, c.getTitle());
            assertEquals(e.w, c.getWidth());
            assertEquals(e.h, c.getHeight());
            assertEquals(e.is_grid_draw, c.getIsGridDraw());
            assertEquals(e.is_transparent_draw, c.getIsTransparentDraw());
            // A date of 0 in the JSON stands for no date, which the canvas returns as null.
            assertEquals(e.create_date == 0 ? null : e.create_date, ms(c.getCreateDate()));
            assertEquals(e.update_date == 0 ? null : e.update_date, ms(c.getUpdateDate()));
            assertArrayEquals(android.util.Base64.decode(e.color, 0), AlbumData.getBlobTmp(i + 2));
        }
    }

    @Test
    public void importRejectsBadFilesAndPassingTheLimit() throws Exception {
        BackupActivity backup = toBackup(TestApp.album());
        // Single quotes keep the Java literals readable. Each case has them turned into double
        // quotes before the file is written.
        String entry = "{'w':2,'h':1,'title':'x','color':'AAAAAAAAAAA='}";
        // The cases are: text that is not JSON, no gallery, an empty gallery, zero width with
        // empty colour, an entry without colour, and two entries whose colour text is altered by
        // string replacement.
        String[] bad = {"not json", "{}", "{'gallery':[]}", "{'gallery':[{'w':0,'h':5,'color':''}]}", "{'gallery':[{'w':2,'h':1}]}",
                "{'gallery':[" + entry.replace("A=", "AA") + "]}", "{'gallery':[" + entry.replace("AAAA=", "===") + "]}"};
        for (String json : bad) {
            AlertDialog error = pick(backup, json.replace('\'', '"'));
            // The failing JSON is the assertion message, so a failure names its case.
            assertEquals(json, backup.getString(R.string.backup_dialog_message_load_error), shadowOf(error).getMessage());
            // Dismissing stops the next case's shown() poll from returning this same dialog.
            error.dismiss();
        }
        // Two canvases are already in the album, so 479 more would make 481, one past the limit of
        // 480. The rejection leaves the count at 2.
        AlertDialog limit = pick(backup, ("{'gallery':[" + String.join(",", Collections.nCopies(479, entry)) + "]}").replace('\'', '"'));
        assertEquals("479 canvases would pass the limit of 480 canvases.", shadowOf(limit).getMessage());
        assertEquals(2, AlbumData.getListNum());
    }

    private static BackupActivity toBackup(AlbumActivity album) throws Exception {
        album.findViewById(R.id.album_btn_backup).performClick();
        return (BackupActivity)TestApp.next(album);
    }

    /** Picks a file holding the json in the document picker and returns the dialog that answers. */
    private static AlertDialog pick(BackupActivity backup, String json) throws Exception {
        File file = File.createTempFile("backup", ".json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        backup.findViewById(R.id.backup_btn_load_share).performClick();
        // The load button must start the document picker. Its result then points at the temporary
        // file through a file Uri.
        Intent picker = shadowOf(backup).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(backup).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return await(BackupTest::shown);
    }

    private static Long ms(java.util.Date date) {
        return date == null ? null : date.getTime();
    }

    private static AlertDialog shown() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is a subclass of AlertDialog, so it is excluded; otherwise a progress
        // dialog raised during the work would count as the answer. Returning null keeps await
        // polling.
        return d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog) ? d : null;
    }

    private static BackupActivity emptyAlbumBackup() throws Exception {
        AlbumActivity album = TestApp.album();
        // Selecting both samples, at indexes 0 and 1, before the delete leaves the album empty.
        AlbumData.setSelected(0, true);
        AlbumData.setSelected(1, true);
        AlbumData.deleteSelectCanvasData(new DbAdapter(album));
        return toBackup(album);
    }

    /** Draws two canvases through the app's data calls, exports them and returns the shared JSON. */
    private static String export(BackupActivity backup) throws Exception {
        DbAdapter db = new DbAdapter(backup);
        // New canvases are appended, so the ones drawn here sit at indexes n and n + 1.
        int n = AlbumData.getListNum();
        // Each row is width, height, then the x and y of the single painted cell. The second row
        // paints the last cell of a 32x32 canvas.
        int[][] draws = {{24, 16, 3, 2}, {32, 32, 31, 31}};
        String[] titles = {"Cat", "Dog"};
        for (int i = 0; i < 2; i++) {
            int[] d = draws[i];
            AlbumData.createCanvasData(db, d[0], d[1], 0);
            AlbumData.setSelectIndex(n + i);
            AlbumData.setSelectCanvasData(db);
            CanvasData c = AlbumData.getSelectCanvasData();
            // Red is 10 + i, so the two canvases differ in their painted colour.
            c.setColor(d[2], d[3], 10 + i, 20, 30, 255);
            c.setIsGridDraw(i == 1);
            c.setIsTransparentDraw(i == 0);
            c.setTitle(titles[i]);
            AlbumData.saveSelectCanvasData(db, 0);
            AlbumData.saveSelectCanvasTitle(db);
        }
        backup.findViewById(R.id.backup_btn_save_share).performClick();
        // The chooser is polled for because it need not have started by the time performClick
        // returns.
        Intent chooser = await(() -> shadowOf(backup).getNextStartedActivity());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(backup.getPackageName() + ".provider", uri.getAuthority());
        // The shared Uri, under the package's provider authority, is read back whole through the
        // content resolver as UTF-8 text.
        try (InputStream in = backup.getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * A plain supplier that await calls until it yields a non-null value.
     */
    interface Poll<T> { T get(); }

    /**
     * Between tries it runs the main looper's tasks. After 200 tries of 50 ms each, about 10
     * seconds, the assertion fails the test.
     */
    private static <T> T await(Poll<T> poll) throws InterruptedException {
        T t;
        for (int i = 0; (t = poll.get()) == null; i++) {
            assertTrue(i < 200);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return t;
    }
}
