/*
 * Renders the selected album canvas into a PNG and then either shares it or saves it to the
 * device's images. createBitmap reads cells from AlbumData and EditCanvasStatus, scales them
 * without filtering to the requested size and can overlay a grid. post writes the PNG to a tmp
 * subfolder and passes a FileProvider URI to a share chooser. save goes through MediaStore,
 * writing the file itself before Android 10 and using a pending entry from Android 10 on.
 * removeTemp deletes the tmp folder's contents along with their MediaStore rows.
 */
package com.cyterex.bit8painter.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.cyterex.bit8painter.data.AlbumData;
import com.cyterex.bit8painter.data.CanvasData;
import com.cyterex.bit8painter.data.EditCanvasStatus;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PostPicture {

    /**
     * Any failure in these steps is shown as a toast with the exception's message. The shared file
     * stays in tmp until removeTemp runs, and the FileProvider authority is the package name plus
     * .provider.
     */
    public static void post(Context context, int fw, int fh, boolean isGrid, String chooserTitle) {
        try {
            //milliseconds from January 1, 1970
            long currentTime = System.currentTimeMillis();
            Bitmap bitmap = createBitmap(fw, fh, isGrid);
            final String tmpDirPath = getDirectoryPath(context, true);
            final String filename = getFileName(currentTime);
            String writtenFilePath = outputImageFile(tmpDirPath, filename, bitmap);
            File photoFile = new File(writtenFilePath);
            Uri photoUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", photoFile);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/png");
            //build the link to the content
            intent.putExtra(Intent.EXTRA_STREAM, photoUri);
            //add some text
            intent.putExtra(Intent.EXTRA_TEXT, "#8bitPainter #PixelArt #ドット絵" );
            context.startActivity(Intent.createChooser(intent, chooserTitle));

        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the saved file name, or null when writing or registering fails. Any exception also
     * returns null after showing a toast.
     */
    public static String save(Context context, int fw, int fh, boolean isGrid) {
        try {
            //milliseconds from January 1, 1970
            long currentTime = System.currentTimeMillis();
            Bitmap bitmap = createBitmap(fw, fh, isGrid);
            final String dirPath = getDirectoryPath(context, false);
            final String filename = getFileName(currentTime);
            final String filePath = dirPath + "/" + filename;
            // Before Android 10 the PNG is written to the public folder here and then only
            // registered by its path. From Android 10 setContentResolver writes the bytes itself,
            // so filePath goes unused.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                String ret = outputImageFile(dirPath, filename, bitmap);
                if (ret == null) { return null; }
            }
            if (setContentResolver(context, filePath, filename, currentTime, bitmap) == false) {
                return null;
            }
            return filename;

        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return null;
    }

    /**
     * Each canvas cell becomes one pixel, and then the bitmap is scaled to fw by fh with filtering
     * off so edges stay hard. Blank cells turn white unless transparent drawing is on, in which
     * case their stored color is kept.
     */
    private static Bitmap createBitmap(int fw, int fh, boolean isGrid) {
        CanvasData selectCanvasData = AlbumData.getSelectCanvasData();
        boolean isTrans = EditCanvasStatus.getIsTransparentDraw();
        int width   = selectCanvasData.getWidth();
        int height  = selectCanvasData.getHeight();
        Bitmap bitmapPicture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int color = selectCanvasData.getColor(x, y);
                if (!isTrans && selectCanvasData.checkBlank(x, y)) {
                    color = Color.WHITE;
                }
                bitmapPicture.setPixel(x, y, color);
            }
        }
        Bitmap bitmapFullPicture = Bitmap.createScaledBitmap(bitmapPicture, fw, fh, false);
        if (isGrid == false) { return bitmapFullPicture; }
        Paint gridPen = new Paint();
        gridPen.setStyle( Paint.Style.FILL );
        gridPen.setStrokeWidth( 1.0f );
        gridPen.setColor( Color.BLACK );
        gridPen.setAntiAlias(false);
        Canvas canvas = new Canvas(bitmapFullPicture);
        // Thin black lines are drawn every 16 px, starting at the top and left edges.
        for (int y = 0; y < fh; y+=16) {
            canvas.drawLine(0, y, fw, y, gridPen);
        }
        for (int x = 0; x < fw; x+=16) {
            canvas.drawLine(x, 0, x, fh, gridPen);
        }
        // Every 128 px, lines one pixel to either side of the existing 16 px line make it three
        // pixels thick. For fw 512 the extra columns are 127, 129, 255, 257, 383 and 385. The
        // bounds checks keep these lines inside the image.
        for (int y = 128; y < fh; y+=128) {
            if (y-1 > 0) { canvas.drawLine(0, y-1, fw, y-1, gridPen); }
            if (y+1 < fh) { canvas.drawLine(0, y+1, fw, y+1, gridPen); }
        }
        for (int x = 128; x < fw; x+=128) {
            if (x-1 > 0) { canvas.drawLine(x-1, 0, x-1, fh, gridPen); }
            if (x+1 < fw) { canvas.drawLine(x+1, 0, x+1, fh, gridPen); }
        }
        // These close the last row and column, which the loops do not reach for a multiple of 16;
        // for a size of 512 the loops stop at 496.
        canvas.drawLine(0, fh-1, fw, fh-1, gridPen);
        canvas.drawLine(fw-1, 0, fw-1, fh, gridPen);
        return bitmapFullPicture;
    }

    /**
     * From Android 10 the folder is app-specific external storage; before that it is a folder at
     * the shared storage root. isTmp appends /tmp for files being shared.
     */
    static String getDirectoryPath(Context context, boolean isTmp) {
        String dir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dir = context.getExternalFilesDir("8bitPainter").getAbsolutePath();
        } else {
            dir = Environment.getExternalStorageDirectory().toString() + "/" + "8bitPainter";
        }
        return isTmp ? dir + "/tmp" : dir;
    }

    /**
     * kk is the hour from 1 to 24, and the name has one-second resolution, so two images made in
     * the same second get the same name.
     */
    private static String getFileName(long time) {
        return DateFormat.format("yyyy-MM-dd_kk.mm.ss", time).toString() + ".png";
    }

    /**
     * Creates missing folders and then writes only if the file is new. When the name already
     * exists, the old file is kept and its path is still returned. Null comes back only on an I/O
     * exception, and PNG is lossless, so the quality value 75 has no effect.
     */
    private static String outputImageFile(String dirPath, String filename, Bitmap bitmap) {
        OutputStream out = null;
        try {
            File dir = new File(dirPath);
            if (!dir.exists()) { dir.mkdirs(); }
            File file = new File(dirPath, filename);
            if (file.createNewFile()) {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 75, out);
            }
            return file.getAbsolutePath();
        } catch (FileNotFoundException ignored) {
        }catch (IOException ignored) {
        } finally {
            if (out != null) { try { out.close(); } catch (Throwable ignored) {} }
        }
        return null;
    }

    private static boolean setContentResolver(Context context, String filePath, String filename, long time, Bitmap bitmap) {
        boolean ret = false;
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, filename);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, time);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Older versions find the already written file through the _data column.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            values.put("_data", filePath);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // IS_PENDING keeps the entry hidden while its bytes are written. It is set back to 0
            // after compressing so the image becomes visible.
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
            Uri imageUri = resolver.insert(
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                values
            );
            try {
                ParcelFileDescriptor pfd = resolver.openFileDescriptor(imageUri, "w");
                FileDescriptor fd = pfd.getFileDescriptor();
                FileOutputStream fos = new FileOutputStream(fd);
                bitmap.compress(Bitmap.CompressFormat.PNG, 75, fos);
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                resolver.update(imageUri, values, null, null);
                fos.close(); pfd.close();
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Success here depends only on insert returning a row URI.
            ret = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) != null;
        }
        return ret;
    }

    /**
     * Only the tmp folder used by post is cleared; saved images are left alone.
     */
    public static void removeTemp(Context context) {
        removeDirectryFiles(context, getDirectoryPath(context, true));
    }

    /**
     * A missing path or a non-directory counts as success. Otherwise deletion stops at the first
     * entry that cannot be removed, leaving any later ones in place.
     */
    private static boolean removeDirectryFiles(Context context, String path) {
        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) { return true; }
        File[] files = dir.listFiles();
        if (files == null) { return true; }
        for (File file : files) {
            if (_removeDirectryFiles(context, file) == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Deletion is depth first: children go before their folder, because a folder can only be
     * deleted when empty. The MediaStore row matching the absolute path is removed too, but only
     * the file delete result decides success.
     */
    private static boolean _removeDirectryFiles(Context context, File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File childFile : files) {
                    if (_removeDirectryFiles(context, childFile) == false) {
                        return false;
                    }
                }
            }
        }
        boolean ret = file.delete();
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(MediaStore.Files.getContentUri("external"), MediaStore.MediaColumns.DATA + "=?", new String[]{ file.getAbsolutePath() });
        return ret;
    }
}
