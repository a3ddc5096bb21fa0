/*
 * Checks DbAdapter's schema on Robolectric's SQLite in two cases. A fresh open must create version
 * 11, and a hand-built version 4 file must be upgraded with its rows kept. schema() renders each
 * app table with its sorted column names in the form of SCHEMA, so any missing or extra table or
 * column changes the string.
 */
package com.cyterex.bit8painter.data;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class DbAdapterTest {
    /**
     * Tables in name order, each followed by TreeSet's bracketed, comma-separated sorted columns
     * and one space, exactly as schema() appends them.
     */
    private static final String SCHEMA = "album[sort] canvas[_id, create_date, data, draw_status, favorite, size_h, size_w,"
            + " title, update_date] colorpicker[_id, data] header[pre_ad_free, startup_count, startup_version_code]"
            + " palette[_id, data, size] share[count, grid, size] ";
    private final Context context = RuntimeEnvironment.getApplication();

    /** Each app table with its sorted columns, e.g. "album[sort] canvas[...] ". */
    private static String schema(SQLiteDatabase db) {
        StringBuilder out = new StringBuilder();
        Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT LIKE 'sqlite%' AND name NOT LIKE 'android%' ORDER BY name", null);
        while (tables.moveToNext()) {
            TreeSet<String> columns = new TreeSet<>();
            Cursor info = db.rawQuery("PRAGMA table_info(" + tables.getString(0) + ")", null);
            while (info.moveToNext()) {
                columns.add(info.getString(1));
            }
            out.append(tables.getString(0)).append(columns).append(' ');
        }
        return out.toString();
    }

    private static int get(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndex(column));
    }

    @Test
    public void freshInstallCreatesTheSchema() {
        DbAdapter adapter = new DbAdapter(context).open();
        assertEquals(SCHEMA, schema(adapter.db));
        assertEquals(11, adapter.db.getVersion());
        adapter.close();
    }

    @Test
    public void version4DatabaseUpgradesKeepingItsRows() {
        // Version 4 lacks the colour picker table (4), title and dates (5), version
        // code (6), draw status (7), pre ad free (8), share grid (9), album table and favourite (10):
        // onUpgrade adds each step V when old <= V < 11.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DbAdapter.DATABASE_NAME), null);
        // Builds the version 4 layout by hand, leaving out every table and column later steps add,
        // so the upgrade must create them.
        old.execSQL("CREATE TABLE header (startup_count INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE canvas (_id INTEGER PRIMARY KEY AUTOINCREMENT, size_w INTEGER NOT NULL,"
                + " size_h INTEGER NOT NULL, data BLOB)");
        old.execSQL("CREATE TABLE palette (_id INTEGER PRIMARY KEY AUTOINCREMENT, size INTEGER NOT NULL, data BLOB)");
        old.execSQL("CREATE TABLE share (size INTEGER NOT NULL, count INTEGER NOT NULL)");
        old.execSQL("INSERT INTO header VALUES (7)");
        old.execSQL("INSERT INTO canvas (size_w, size_h, data) VALUES (16, 32, x'0102')");
        old.execSQL("INSERT INTO share VALUES (2, 5)");
        // The stored version 4 makes DbAdapter.open see an older database and upgrade it instead
        // of creating it.
        old.setVersion(4);
        old.close();

        DbAdapter adapter = new DbAdapter(context).open();
        assertEquals(SCHEMA, schema(adapter.db));
        assertEquals(11, adapter.db.getVersion());
        Cursor canvas = adapter.selectCanvasAll();
        assertTrue(canvas.moveToFirst());
        assertEquals(32, get(canvas, "size_h"));
        assertArrayEquals(new byte[] {1, 2}, canvas.getBlob(canvas.getColumnIndex("data")));
        // The columns added by steps 7 and 10 must read 0 for the kept row.
        assertEquals(0, get(canvas, "favorite") + get(canvas, "draw_status"));
        // The title added in step 5 reads null for rows that existed before it.
        assertTrue(canvas.isNull(canvas.getColumnIndex("title")));
        Cursor header = adapter.selectHeader();
        assertTrue(header.moveToFirst());
        assertEquals(7, get(header, "startup_count"));
        // The header row from version 4 keeps its count, and the step 8 column reads 0.
        assertEquals(0, get(header, "pre_ad_free"));
        Cursor share = adapter.selectShare();
        assertTrue(share.moveToFirst());
        assertEquals(5, get(share, "count"));
        // The share row keeps count 5, and the step 9 grid column reads 0.
        assertEquals(0, get(share, "grid"));
        // updateAlbum on the step 10 album table must leave exactly one row.
        adapter.updateAlbum(2);
        assertEquals(1, adapter.selectAlbum().getCount());
        // A result other than -1 shows the colour picker table from step 4 accepts an insert.
        assertNotEquals(-1, adapter.insertColorPicker(new byte[] {3}));
        adapter.close();
    }
}
