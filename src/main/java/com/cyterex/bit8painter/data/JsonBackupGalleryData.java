/*
 * One gallery entry in a JSON backup: width and height, the transparency and grid display flags,
 * creation and update times as longs, a title, and the color data held as a string.
 */
package com.cyterex.bit8painter.data;

/**
 * JSONバックアップ用　ギャラリーデータ
 */
public class JsonBackupGalleryData {

    public int w;
    public int h;
    public boolean is_transparent_draw;
    public boolean is_grid_draw;
    public long create_date;
    public long update_date;
    public String title;
    public String color;
}
