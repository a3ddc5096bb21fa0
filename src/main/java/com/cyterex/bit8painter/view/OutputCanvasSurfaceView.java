/*
 * Draws the output view of the selected canvas onto a SurfaceView. The constructor reads the
 * selected canvas size from AlbumData to pick a background color and wraps the
 * edit_canvas_transparent bitmap resource in a drawable. Once the surface exists, surfaceCreated
 * passes the canvas size and the view's pixel size to EditCanvasDrawData.setCanvasDataOutput and
 * then calls draw. draw locks the surface canvas and hands it, with the color, drawable and grid
 * flag, to EditCanvasDrawData.drawCanvasOutput.
 */
package com.cyterex.bit8painter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cyterex.bit8painter.R;
import com.cyterex.bit8painter.data.AlbumData;
import com.cyterex.bit8painter.data.CanvasData;

public class OutputCanvasSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder surfaceHolder;

    /**
     * Chosen once in the constructor from the selected canvas's width and height, and reused by
     * every draw.
     */
    private int mCanvasBgColor;

    /**
     * Grid setting of the last completed draw; surfaceCreated redraws with it, so the first draw
     * uses the constructor's value.
     */
    private boolean mImageGrid;
    private BitmapDrawable mBackgroundBd;

    public OutputCanvasSurfaceView(Context context, boolean isEnableImageGrid) {
        super(context);
        surfaceHolder = this.getHolder();
        surfaceHolder.addCallback(this);
        CanvasData selectCanvasData = AlbumData.getSelectCanvasData();
        int w = selectCanvasData.getWidth();
        int h = selectCanvasData.getHeight();
        // An exactly square canvas, such as 16×16, gets canvas_output_bg_color; any other, such as
        // 16×32, gets common_image_bg_color.
        if (w == h) {
            // アスペクト比が 1：1の場合
            mCanvasBgColor = context.getResources().getColor(R.color.canvas_output_bg_color);
        } else {
            mCanvasBgColor = context.getResources().getColor(R.color.common_image_bg_color);
        }
        Bitmap tBmp = BitmapFactory.decodeResource(getResources(), R.drawable.edit_canvas_transparent);
        mBackgroundBd = new BitmapDrawable(getResources(), tBmp);
        mImageGrid = isEnableImageGrid;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // SurfaceViewの大きさ(width×height)で保持
        float w = this.getWidth();
        float h = this.getHeight();

        CanvasData selectCanvasData = AlbumData.getSelectCanvasData();
        // The view's size is only known once the surface exists, so the output sizes are set here,
        // before the first draw.
        EditCanvasDrawData.setCanvasDataOutput(selectCanvasData.getWidth(), selectCanvasData.getHeight(), w, h);
        draw(mImageGrid);
    }

    public void draw(boolean isEnableImageGrid) {
        Canvas canvas = null;
        try {
            // lockCanvas returns null while the surface is not available; then nothing is drawn
            // and mImageGrid keeps its old value.
            canvas = surfaceHolder.lockCanvas();
            if (canvas != null) {
                // save and restore keep any transform or clip set while drawing from carrying over
                // to later code on this canvas.
                canvas.save();
                EditCanvasDrawData.drawCanvasOutput(canvas, mCanvasBgColor, mBackgroundBd, isEnableImageGrid);
                // Stored only after drawCanvasOutput returns, so a draw that throws leaves the
                // previous setting in place.
                mImageGrid = isEnableImageGrid;
                canvas.restore();
                surfaceHolder.unlockCanvasAndPost(canvas);
                // 正常に解放済みのため、finallyで再度解放しない
                canvas = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Reached only when drawing threw after the canvas was locked, so the lock is still
            // released.
            if (canvas != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Size changes and destruction are ignored; the output sizes are set only in surfaceCreated.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format,
                               int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
