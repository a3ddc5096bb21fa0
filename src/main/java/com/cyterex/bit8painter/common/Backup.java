package com.cyterex.bit8painter.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.cyterex.bit8painter.data.AlbumData;
import com.cyterex.bit8painter.data.CanvasData;
import com.cyterex.bit8painter.data.DbAdapter;
import com.cyterex.bit8painter.data.JsonBackupData;
import com.cyterex.bit8painter.data.JsonBackupGalleryData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

/**
 * JSON backup of the whole album. The keys are the public field names of JsonBackupData and
 * JsonBackupGalleryData, and color is the canvas blob (R, G, B, A per cell) in Base64.
 */
public class Backup {

    /**
     * Writes every canvas of AlbumData into one JSON file in the share temp folder and opens a
     * chooser for it. Any failure throws, and the caller reports it.
     */
    public static void exportShare(Context context, String chooserTitle) throws IOException {
        JsonBackupData backupData = new JsonBackupData();
        backupData.version = 1;
        backupData.os = "android";
        backupData.app = context.getPackageName();
        backupData.gallery = new ArrayList<JsonBackupGalleryData>();
        for (int i = 0; i < AlbumData.getListNum(); i++) {
            CanvasData canvasData = AlbumData.getCanvasData(i);
            JsonBackupGalleryData galleryData = new JsonBackupGalleryData();
            galleryData.w = canvasData.getWidth();
            galleryData.h = canvasData.getHeight();
            galleryData.is_transparent_draw = canvasData.getIsTransparentDraw();
            galleryData.is_grid_draw = canvasData.getIsGridDraw();
            // An unset date is written as 0, which importDb turns back into null.
            galleryData.create_date = canvasData.getCreateDate() == null ? 0 : canvasData.getCreateDate().getTime();
            galleryData.update_date = canvasData.getUpdateDate() == null ? 0 : canvasData.getUpdateDate().getTime();
            galleryData.title = canvasData.getTitle();
            galleryData.color = Base64.encodeToString(AlbumData.getBlobTmp(i), Base64.NO_WRAP);
            backupData.gallery.add(galleryData);
        }

        // Same temp folder as PostPicture's share files, so PostPicture.removeTemp empties it.
        File dir = new File(PostPicture.getDirectoryPath(context, true));
        if (!dir.exists()) { dir.mkdirs(); }
        File file = new File(dir, "backup_" + DateFormat.format("yyyy-MM-dd_kk.mm.ss", System.currentTimeMillis()) + ".json");
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        new Gson().toJson(backupData, writer);
        writer.close();

        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/json");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    /**
     * True only for what exportShare writes: a non-empty gallery whose entries all have a size
     * above 0 and a color of exactly w * h * 4 bytes.
     */
    public static boolean checkImportData(JsonBackupData backupData) {
        if (backupData == null || backupData.gallery == null || backupData.gallery.isEmpty()) {
            return false;
        }
        for (JsonBackupGalleryData galleryData : backupData.gallery) {
            if (galleryData.w <= 0 || galleryData.h <= 0 || galleryData.color == null) {
                return false;
            }
            try {
                if (Base64.decode(galleryData.color, Base64.DEFAULT).length != galleryData.w * galleryData.h * 4) {
                    return false;
                }
            } catch (IllegalArgumentException e) {
                // Not Base64.
                return false;
            }
        }
        return true;
    }

    public static int getGallerySize(JsonBackupData backupData) {
        return backupData.gallery.size();
    }

    /**
     * Inserts every entry as a new canvas. Expects data that passed checkImportData.
     */
    public static void importDb(DbAdapter dbAdapter, JsonBackupData backupData) {
        dbAdapter.open();
        for (JsonBackupGalleryData galleryData : backupData.gallery) {
            // Same bit layout that saveSelectCanvasData writes: bit0 grid off, bit1 transparent.
            int drawStatus = 0;
            if (!galleryData.is_grid_draw) drawStatus += 1;
            if (galleryData.is_transparent_draw) drawStatus += 2;
            // Dates are stored as millisecond strings, and 0 means unset.
            String createDate = galleryData.create_date == 0 ? null : String.valueOf(galleryData.create_date);
            String updateDate = galleryData.update_date == 0 ? null : String.valueOf(galleryData.update_date);
            dbAdapter.insertCanvas(galleryData.w, galleryData.h, Base64.decode(galleryData.color, Base64.DEFAULT),
                    galleryData.title, createDate, updateDate, drawStatus);
        }
        dbAdapter.close();
    }
}
