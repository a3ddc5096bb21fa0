/*
 * The top-level record of a JSON backup: a format version, os and app strings, and the list of
 * gallery entries.
 */
package com.cyterex.bit8painter.data;

import java.util.ArrayList;

/**
 * JSONバックアップ用　共通データ
 */
public class JsonBackupData {

    public int version;
    public String os;
    public String app;
    public ArrayList<JsonBackupGalleryData> gallery;

}
