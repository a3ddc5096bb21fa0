/*
 * SQLite storage for saved canvases, color picker entries and three one-row settings tables
 * (header, share, album), reached through one adapter instance. The constructor only builds the
 * helper, and db stays null until open() runs, so open() must come before any select, insert,
 * update or delete. DatabaseHelper builds the full current schema on a fresh install. On an
 * existing file it applies each migration step in order, using the old and new version numbers.
 * Column-name constants are public so callers can read values from the returned cursors by name.
 */
package com.cyterex.bit8painter.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbAdapter
{
    static final String DATABASE_NAME = "mynote.db";
    /**
     * Passing this value to SQLiteOpenHelper makes it call onUpgrade whenever the stored file has
     * a lower version, so any schema change needs this number raised and a matching step in
     * onUpgrade.
     */
    static final int DATABASE_VERSION = 11;
    /**
     * Each of these thresholds gates one migration step, which runs when oldVersion <= threshold <
     * newVersion. For example, upgrading from 8 to 11 runs the steps for 8, 9 and 10 (pre_ad_free,
     * grid, album plus favorite), and upgrading from 4 runs all seven steps.
     */
    static final int DATABASE_VERSION_COLOR_PICKER = 4;
    static final int DATABASE_VERSION_CANVAS_TITLE = 5;
    static final int DATABASE_VERSION_VERSION_CODE = 6;
    static final int DATABASE_VERSION_CANVAS_DRAW_STATUS = 7;
    static final int DATABASE_VERSION_PRE_AD_FREE = 8;
    static final int DATABASE_VERSION_GRID = 9;
    static final int DATABASE_VERSION_ALBUM_SORT = 10;
    protected final Context context;
    protected DatabaseHelper dbHelper;
    /**
     * Assigned only by open(), so every query method below needs open() called first.
     */
    protected SQLiteDatabase db;

    private static final String HEADER_TABLE_NAME = "header";
    public static final String HEADER_COL_STARTUP_COUNT = "startup_count";
    public static final String HEADER_COL_STARTUP_VERSION_CODE = "startup_version_code";
    public static final String HEADER_COL_PRE_AD_FREE = "pre_ad_free";

    private static final String CANVAS_TABLE_NAME = "canvas";
    public static final String CANVAS_COL_ID = "_id";
    public static final String CANVAS_COL_SIZE_W = "size_w";
    public static final String CANVAS_COL_SIZE_H = "size_h";
    public static final String CANVAS_COL_DATA = "data";
    public static final String CANVAS_COL_TITLE = "title";
    public static final String CANVAS_COL_CREATE_DATE = "create_date";
    public static final String CANVAS_COL_UPDATE_DATE = "update_date";
    public static final String CANVAS_COL_DRAW_STATUS = "draw_status";
    public static final String CANVAS_COL_FAVORITE = "favorite";

    private static final String PALETTE_TABLE_NAME = "palette";
    public static final String PALETTE_COL_ID = "_id";
    public static final String PALETTE_COL_SIZE = "size";
    public static final String PALETTE_COL_DATA = "data";

    private static final String SHARE_TABLE_NAME = "share";
    public static final String SHARE_COL_SIZE = "size";
    public static final String SHARE_COL_GRID = "grid";
    public static final String SHARE_COL_COUNT = "count";

    private static final String COLOR_PICKER_TABLE_NAME = "colorpicker";
    public static final String COLOR_PICKER_COL_ID = "_id";
    public static final String COLOR_PICKER_COL_DATA = "data";

    private static final String ALBUM_TABLE_NAME = "album";
    public static final String ALBUM_COL_SORT = "sort";

    public DbAdapter(Context context)
    {
        this.context = context;
        dbHelper = new DatabaseHelper(this.context);
    }

    /**
     * The first getWritableDatabase call creates or upgrades the file, which runs onCreate or
     * onUpgrade. The adapter is returned so construction and opening can be chained.
     */
    public DbAdapter open()
    {
        db = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closing the helper closes the database, but db still refers to it, so open() must be called
     * again before more queries.
     */
    public void close()
    {
        dbHelper.close();
    }

    /**
     * Returns every column of every canvas row with no ordering, and the caller owns the cursor.
     */
    public Cursor selectCanvasAll()
    {
        return db.query(CANVAS_TABLE_NAME, null, null, null, null, null, null);
    }


    /**
     * The id is an int concatenated into the where clause, and since _id is the primary key the
     * cursor holds zero or one row.
     */
    public Cursor selectCanvas(int id)
    {
        return db.query(CANVAS_TABLE_NAME, null, CANVAS_COL_ID + " = " + id, null, null, null, null);
    }

    /**
     * Uses the same timestamp as both creation and update date for a new canvas.
     */
    public int insertCanvas(int w, int h, byte[] blob, String title, String now, int drawStatus)
    {
        return insertCanvas(w, h, blob, title, now, now, drawStatus);
    }

    /**
     * _id comes from AUTOINCREMENT and favorite takes its default 0. The long row id from insert
     * is narrowed to int, and it is -1 when the insert fails.
     */
    public int insertCanvas(int w, int h, byte[] blob, String title, String createDate, String updateDate, int drawStatus)
    {
        ContentValues values = new ContentValues();

        values.put(CANVAS_COL_SIZE_W, w);
        values.put(CANVAS_COL_SIZE_H, h);
        values.put(CANVAS_COL_DATA, blob);
        values.put(CANVAS_COL_TITLE, title);
        values.put(CANVAS_COL_DRAW_STATUS, drawStatus);
        values.put(CANVAS_COL_CREATE_DATE, createDate);
        values.put(CANVAS_COL_UPDATE_DATE, updateDate);

        return (int) db.insert(CANVAS_TABLE_NAME, null, values);
    }

    /**
     * Returns the number of rows changed, which is 0 when no canvas has that id; title, create
     * date and favorite are left as they were.
     */
    public int updateCanvas(int id, int w, int h, byte[] blob, String updateDate, int drawStatus)
    {
        ContentValues values = new ContentValues();

        values.put(CANVAS_COL_SIZE_W, w);
        values.put(CANVAS_COL_SIZE_H, h);
        values.put(CANVAS_COL_DATA, blob);
        values.put(CANVAS_COL_UPDATE_DATE, updateDate);
        values.put(CANVAS_COL_DRAW_STATUS, drawStatus);

        return db.update(CANVAS_TABLE_NAME, values, CANVAS_COL_ID + " = " + id, null);
    }

    public int updateCanvasTitle(int id, String title)
    {
        ContentValues values = new ContentValues();

        values.put(CANVAS_COL_TITLE, title);

        return db.update(CANVAS_TABLE_NAME, values, CANVAS_COL_ID + " = " + id, null);
    }

    /**
     * SQLite has no boolean type, so the flag is stored as 1 or 0 in an INTEGER column.
     */
    public int updateCanvasFavorite(int id, boolean isFavorite)
    {
        ContentValues values = new ContentValues();

        values.put(CANVAS_COL_FAVORITE, isFavorite ? 1 : 0);

        return db.update(CANVAS_TABLE_NAME, values, CANVAS_COL_ID + " = " + id, null);
    }

    /**
     * Deleting an id that does not exist changes nothing.
     */
    public void deleteCanvas(int id)
    {
        db.delete(CANVAS_TABLE_NAME, CANVAS_COL_ID + " = " + id, null);
    }

    public Cursor selectShare()
    {
        return db.query(SHARE_TABLE_NAME, null, null, null, null, null, null);
    }

    /**
     * Deleting first and then inserting keeps at most one row, so selectShare can read its first
     * row as the current settings.
     */
    public int updateShare(int size, int grid, int count)
    {
        // シェアテーブルは常に最新1件のみ（あえて初期化しておく）
        db.delete(SHARE_TABLE_NAME, null, null);

        ContentValues values = new ContentValues();
        values.put(SHARE_COL_SIZE, size);
        values.put(SHARE_COL_GRID, grid);
        values.put(SHARE_COL_COUNT, count);

        return (int) db.insert(SHARE_TABLE_NAME, null, values);
    }

    public Cursor selectHeader()
    {
        return db.query(HEADER_TABLE_NAME, null, null, null, null, null, null);
    }

    /**
     * Same one-row pattern as updateShare; the ad-free flag is stored as 1 or 0.
     */
    public int updateHeader(int count, int versionCode, boolean isPreAdFree)
    {
        // ヘッダテーブルは常に最新1件のみ（あえて初期化しておく）
        db.delete(HEADER_TABLE_NAME, null, null);

        ContentValues values = new ContentValues();
        values.put(HEADER_COL_STARTUP_COUNT, count);
        values.put(HEADER_COL_STARTUP_VERSION_CODE, versionCode);
        values.put(HEADER_COL_PRE_AD_FREE, isPreAdFree ? 1 : 0);

        return (int) db.insert(HEADER_TABLE_NAME, null, values);
    }

    public Cursor selectAlbum()
    {
        return db.query(ALBUM_TABLE_NAME, null, null, null, null, null, null);
    }

    /**
     * Same one-row pattern; before the first call the album table is empty and selectAlbum returns
     * no rows.
     */
    public int updateAlbum(int sort)
    {
        // アルバムテーブルは常に最新1件のみ（あえて初期化しておく）
        db.delete(ALBUM_TABLE_NAME, null, null);

        ContentValues values = new ContentValues();
        values.put(ALBUM_COL_SORT, sort);

        return (int) db.insert(ALBUM_TABLE_NAME, null, values);
    }

    public Cursor selectColorPickerAll()
    {
        return db.query(COLOR_PICKER_TABLE_NAME, null, null, null, null, null, null);
    }

    /**
     * Returns the new row id, or -1 if the insert fails; the id is what deleteColorPicker later
     * takes.
     */
    public int insertColorPicker(byte[] blob)
    {
        ContentValues values = new ContentValues();

        values.put(COLOR_PICKER_COL_DATA, blob);

        return (int) db.insert(COLOR_PICKER_TABLE_NAME, null, values);
    }

    public void deleteColorPicker(int id)
    {
        db.delete(COLOR_PICKER_TABLE_NAME, COLOR_PICKER_COL_ID + " = " + id, null);
    }

    /**
     * SQLiteOpenHelper subclass that owns the schema: onCreate for a new file, onUpgrade for a
     * file with a lower stored version.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {

        public DatabaseHelper(Context context)
        {
            // A null cursor factory means the platform's default cursors are used.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }


        /**
         * Runs only when no database file exists. It creates the version-11 schema in one go, so
         * every column that onUpgrade adds must also appear here, or new installs and upgraded
         * installs would differ.
         */
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // テーブル構成は変更時バージョンアップ必須
            db.execSQL("CREATE TABLE " + HEADER_TABLE_NAME + " ("
                    + HEADER_COL_STARTUP_COUNT     + " INTEGER NOT NULL,"
                    + HEADER_COL_STARTUP_VERSION_CODE + " INTEGER,"
                    + HEADER_COL_PRE_AD_FREE       + " INTEGER DEFAULT 0);");

            // テーブル構成は変更時バージョンアップ必須
            db.execSQL("CREATE TABLE " + CANVAS_TABLE_NAME + " ("
                    + CANVAS_COL_ID          + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + CANVAS_COL_SIZE_W      + " INTEGER NOT NULL,"
                    + CANVAS_COL_SIZE_H      + " INTEGER NOT NULL,"
                    + CANVAS_COL_DATA        + " BLOB,"
                    + CANVAS_COL_TITLE       + " TEXT,"
                    + CANVAS_COL_FAVORITE    + " INTEGER DEFAULT 0,"
                    + CANVAS_COL_DRAW_STATUS + " INTEGER DEFAULT 0,"
                    + CANVAS_COL_CREATE_DATE + " TEXT,"
                    + CANVAS_COL_UPDATE_DATE + " TEXT);");

            // テーブル構成は変更時バージョンアップ必須
            db.execSQL("CREATE TABLE " + PALETTE_TABLE_NAME + " ("
                    + PALETTE_COL_ID         + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + PALETTE_COL_SIZE       + " INTEGER NOT NULL,"
                    + PALETTE_COL_DATA       + " BLOB);");

            // テーブル構成は変更時バージョンアップ必須
            db.execSQL("CREATE TABLE " + SHARE_TABLE_NAME + " ("
                    + SHARE_COL_SIZE        + " INTEGER NOT NULL,"
                    + SHARE_COL_GRID        + " INTEGER NOT NULL,"
                    + SHARE_COL_COUNT        + " INTEGER NOT NULL);");

            // テーブル構成は変更時バージョンアップ必須
            db.execSQL("CREATE TABLE " + COLOR_PICKER_TABLE_NAME + " ("
                    + COLOR_PICKER_COL_ID         + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLOR_PICKER_COL_DATA       + " BLOB);");

            // テーブル構成は変更時バージョンアップ必須
            db.execSQL("CREATE TABLE " + ALBUM_TABLE_NAME + " ("
                    + ALBUM_COL_SORT       + " INTEGER DEFAULT 0);");
        }

        /**
         * アプリ更新時に呼ばれる
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // oldとnewバージョンで処理を振り分ける
            // テーブル構成は変更時バージョンアップ必須

            if (oldVersion <= DATABASE_VERSION_COLOR_PICKER && DATABASE_VERSION_COLOR_PICKER < newVersion)
            {
                // カラーピッカーテーブル追加
                db.execSQL("CREATE TABLE " + COLOR_PICKER_TABLE_NAME + " ("
                        + COLOR_PICKER_COL_ID         + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + COLOR_PICKER_COL_DATA       + " BLOB);");
            }

            // Adds title and both date columns in one step; existing canvas rows get NULL in all
            // three.
            if (oldVersion <= DATABASE_VERSION_CANVAS_TITLE && DATABASE_VERSION_CANVAS_TITLE < newVersion)
            {
                db.execSQL("ALTER TABLE " + CANVAS_TABLE_NAME + " ADD COLUMN " + CANVAS_COL_TITLE + " TEXT;");
                db.execSQL("ALTER TABLE " + CANVAS_TABLE_NAME + " ADD COLUMN " + CANVAS_COL_CREATE_DATE + " TEXT;");
                db.execSQL("ALTER TABLE " + CANVAS_TABLE_NAME + " ADD COLUMN " + CANVAS_COL_UPDATE_DATE + " TEXT;");
            }

            if (oldVersion <= DATABASE_VERSION_VERSION_CODE && DATABASE_VERSION_VERSION_CODE < newVersion)
            {
                // The version-code column has no default, so header rows that already exist hold
                // NULL until updateHeader rewrites the row.
                db.execSQL("ALTER TABLE " + HEADER_TABLE_NAME + " ADD COLUMN " + HEADER_COL_STARTUP_VERSION_CODE + " INTEGER;");
            }

            if (oldVersion <= DATABASE_VERSION_CANVAS_DRAW_STATUS && DATABASE_VERSION_CANVAS_DRAW_STATUS < newVersion)
            {
                // DEFAULT 0 gives every canvas that already exists a draw status of 0.
                db.execSQL("ALTER TABLE " + CANVAS_TABLE_NAME + " ADD COLUMN " + CANVAS_COL_DRAW_STATUS + " INTEGER DEFAULT 0;");
            }

            if (oldVersion <= DATABASE_VERSION_PRE_AD_FREE && DATABASE_VERSION_PRE_AD_FREE < newVersion)
            {
                // Existing header rows read as not ad-free (0) after this step.
                db.execSQL("ALTER TABLE " + HEADER_TABLE_NAME + " ADD COLUMN " + HEADER_COL_PRE_AD_FREE + " INTEGER DEFAULT 0;");
            }

            if (oldVersion <= DATABASE_VERSION_GRID && DATABASE_VERSION_GRID < newVersion)
            {
                // Existing share rows get grid 0, which matches the NOT NULL column that onCreate
                // declares for new installs.
                db.execSQL("ALTER TABLE " + SHARE_TABLE_NAME + " ADD COLUMN " + SHARE_COL_GRID + " INTEGER DEFAULT 0;");
            }

            // テーブル構成は変更時バージョンアップ必須
            if (oldVersion <= DATABASE_VERSION_ALBUM_SORT && DATABASE_VERSION_ALBUM_SORT < newVersion)
            {
                // The album table starts empty on upgraded installs, the same as on fresh ones.
                db.execSQL("CREATE TABLE " + ALBUM_TABLE_NAME + " ("
                        + ALBUM_COL_SORT       + " INTEGER DEFAULT 0);");

                // Runs in the same step as the album table, and existing canvases become
                // non-favorite (0).
                db.execSQL("ALTER TABLE " + CANVAS_TABLE_NAME + " ADD COLUMN " + CANVAS_COL_FAVORITE + " INTEGER DEFAULT 0;");
            }
        }
    }
}
