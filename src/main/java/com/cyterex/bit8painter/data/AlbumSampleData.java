package com.cyterex.bit8painter.data;

import android.content.Context;

import com.cyterex.bit8painter.R;

/**
 * Sample canvases made on the first launch. Each is a placeholder: one solid shape in one colour
 * on blank cells, computed here.
 */
public class AlbumSampleData {

    public static void createCanvasSampleData(Context context, DbAdapter dbAdapter) {
        int bgColor = context.getResources().getColor(R.color.common_image_bg_color);

        // 16x16: a red 8x8 square in the middle.
        AlbumData.createCanvasSampleData(dbAdapter, 16, 16, createShapeBlob(16, false, 0xE0, 0x30, 0x30),
                context.getResources().getString(R.string.album_sample_title_1), bgColor);
        // 32x32: a blue circle of radius 10 in the middle.
        AlbumData.createCanvasSampleData(dbAdapter, 32, 32, createShapeBlob(32, true, 0x30, 0x60, 0xE0),
                context.getResources().getString(R.string.album_sample_title_2), bgColor);
    }

    /**
     * Square canvas of size x size in R, G, B, A order. Cells whose centre lies inside the shape
     * get the colour with alpha 255; the others are blank (white with alpha 0).
     */
    private static short[] createShapeBlob(int size, boolean isCircle, int r, int g, int b) {
        short[] blob = new short[size * size * 4];
        float half = size / 2.0f;
        int i = 0;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                float dx = x + 0.5f - half;
                float dy = y + 0.5f - half;
                // Circle: radius size * 5 / 16. Square: half the side, so size / 4 on each side.
                boolean isInside = isCircle ? (dx * dx + dy * dy <= (size * 5 / 16.0f) * (size * 5 / 16.0f))
                        : (Math.abs(dx) < size / 4.0f && Math.abs(dy) < size / 4.0f);
                blob[i++] = (short) (isInside ? r : 0xff);
                blob[i++] = (short) (isInside ? g : 0xff);
                blob[i++] = (short) (isInside ? b : 0xff);
                blob[i++] = (short) (isInside ? 0xff : 0x00);
            }
        }
        return blob;
    }
}
