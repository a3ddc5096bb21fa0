/*
 * Keeps the user's saved colors as a static in-memory list that mirrors the database rows reached
 * through DbAdapter. initialize() must run before the other methods, since the list is null until
 * then. Each entry pairs a database row id with an opaque color. addColorPicker inserts the row
 * first and appends to the list only when the insert returns an id other than -1.
 * removeColorPicker deletes by row id and then removes by position. setColorPicker discards the
 * list and rebuilds it from all rows.
 */
package com.cyterex.bit8painter.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Palette表示用データ
 */

public class EditPaletteData {

    public static final int PALETTE_MAX = 48;


    /**
     * カラーピッカーの項目
     */
    private static class ColorPickerData {
        public int mId;
        public ColorData mColorData;
    }

    // カラーピッカーリスト
    private static List<ColorPickerData> mColorPickerList;

    /**
     * 初期化
     */
    public static void initialize() {
        mColorPickerList = new ArrayList<ColorPickerData>();
    }

    /**
     * 個数取得
     *
     * @return mColorPickerList.size()
     */
    public static int getPaletteColorNum() {
        return mColorPickerList.size();
    }

    /**
     * カラーピッカー色取得
     *
     * @return ColorPickerData.mColorData
     */
    public static ColorData getPaletteColor(int index) {
        return mColorPickerList.get(index).mColorData;
    }

    /**
     * カラーピッカー追加
     * <p/>
     * DBにも保存を行う
     */
    public static void addColorPicker(DbAdapter db, int r, int g, int b) {
        ColorPickerData color_picker_data = new ColorPickerData();

        // 色情報
        ColorData color_data = color_picker_data.mColorData = new ColorData();
        color_data.setColor(r, g, b, 255);

        // 保存用
        byte[] insert_color = new byte[4];
        // Each component keeps only its low 8 bits, for example 300 becomes 44. The blob is stored
        // as r, g, b, 0xff, and setColorPicker reads back only the first three bytes.
        insert_color[0] = (byte) (r & 0xff);
        insert_color[1] = (byte) (g & 0xff);
        insert_color[2] = (byte) (b & 0xff);
        insert_color[3] = (byte) 0xff;

        // ＤＢ保存
        db.open();
        color_picker_data.mId = db.insertColorPicker(insert_color);
        db.close();

        // 挿入できた場合のみ
        if (color_picker_data.mId != -1) {
            // リストにも追加
            mColorPickerList.add(color_picker_data);
        }
    }

    /**
     * カラーピッカー削除
     * <p/>
     * DBからも削除を行う
     */
    public static void removeColorPicker(DbAdapter db, int pos) {
        // 削除対象
        ColorPickerData color_picker_data = mColorPickerList.get(pos);
        // DBからも削除
        db.open();
        // pos is a list index, not a row id. An out-of-range pos makes the earlier get throw
        // before the database is touched.
        db.deleteColorPicker(color_picker_data.mId);
        db.close();

        // リストからも削除
        mColorPickerList.remove(pos);
    }

    /**
     * カラーピッカー変更
     * <p/>
     * DBの内容からリストを作り直す。
     */
    public static void setColorPicker(DbAdapter db) {
        // 一度削除
        mColorPickerList.clear();

        // The list was cleared just before this, so a rebuild never duplicates entries. An empty
        // cursor leaves the list empty.
        db.open();
        Cursor cursor = db.selectColorPickerAll();
        if (cursor.moveToFirst()) {
            do {
                // カラーピッカー
                ColorPickerData picker = new ColorPickerData();
                // 色データ作成
                ColorData color = picker.mColorData = new ColorData();

                // ＤＢカラム値を取得
                picker.mId = cursor.getInt(cursor.getColumnIndex("_id"));
                byte[] color_data = cursor.getBlob(cursor.getColumnIndex("data"));

                // 色成分
                int r = (color_data[0] & 0xff);
                int g = (color_data[1] & 0xff);
                int b = (color_data[2] & 0xff);
                // The stored fourth byte is ignored, and alpha is always 255.
                int a = 255;
                color.setColor(r, g, b, a);

                // リストに保存
                mColorPickerList.add(picker);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }


}
