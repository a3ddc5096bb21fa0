/*
 * Keeps the on-screen layout of a dot-grid picture in static state, turns touch coordinates into
 * dot indices, applies pen, fill and whole-canvas edits to the canvas selected in AlbumData while
 * logging them to CanvasHistoryData, and draws that canvas with grid and selection feedback.
 * _setCanvasData has to run before anything else, because it sets the dot counts, the fitted and
 * rotated rectangles, the zoom limits and the paints that every other method reads. Pan and zoom
 * change only mCanvasRect, and every touch conversion goes through that rectangle, so hit-testing
 * follows the current zoom. Whole-canvas edits capture history before and after the change and end
 * with nextSeq; undoHistory and redoHistory replay every entry that carries one sequence number.
 */
package com.cyterex.bit8painter.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

import com.cyterex.bit8painter.data.AlbumData;
import com.cyterex.bit8painter.data.ApplicationData;
import com.cyterex.bit8painter.data.CanvasData;
import com.cyterex.bit8painter.data.CanvasHistoryData;
import com.cyterex.bit8painter.data.ColorData;
import com.cyterex.bit8painter.data.ColorHistoryData;
import com.cyterex.bit8painter.data.EditCanvasStatus;

/**
 * All members are static, so the process has a single layout, a single set of paints and a single
 * fill state, shared by every caller.
 */
public class EditCanvasDrawData {

    /**
     * Fill paint whose colour is overwritten before each dot, background or selection cell is
     * drawn, so its colour at any moment is just whatever was set last.
     */
    private static Paint mPaintDot;
    /**
     * Grid paint: black, used both for thin lines and for the thicker band drawn every eighth
     * line.
     */
    private static Paint mPaintLine;
    /**
     * Pair drawn over each other for the selection-rectangle outline: a black solid band with
     * white dashes on top.
     */
    private static Paint mPaintSelectionRectLine1;
    private static Paint mPaintSelectionRectLine2;
    /**
     * Pair for the outline of a selection being moved: a red solid band with white dashes on top.
     */
    private static Paint mPaintSelectionMoveLine1;
    private static Paint mPaintSelectionMoveLine2;

    /**
     * Dot counts of the current layout; the range checks, the rotation mapping and the undo/redo
     * loops all read them.
     */
    private static int mDotNumX;
    private static int mDotNumY;
    /**
     * Screen size of one dot at zoom 1, taken from the smaller of the two fit ratios.
     */
    private static float mDotBaseSize;
    private static float mViewWidth;
    private static float mViewHeight;
    /**
     * Screen size of the whole canvas at zoom 1, and the centring offsets that go with it.
     */
    private static float mWidth;
    private static float mHeight;
    private static float mMarginX;
    private static float mMarginY;
    /**
     * Zoom bounds, measured as current rectangle size over the fitted rectangle size; the minimum
     * is always 1, so the canvas can never be shown smaller than its fitted size.
     */
    private static float mScaleFactorMin;
    private static float mScaleFactorMax;

    /**
     * The live rectangle, moved by panning and zooming; every touch-to-dot conversion reads it.
     */
    private static fRect mCanvasRect;
    /**
     * Fitted rectangle at zoom 1, kept as a separate object so that panning and zooming cannot
     * change it; it is used as the zoom reference and for preview drawing.
     */
    private static fRect mCanvasRectOrg;
    /**
     * Fitted rectangle for the canvas turned a quarter turn, with the dot counts swapped, used
     * while previewing a 90 or 270 degree rotation.
     */
    private static fRect mCanvasRectOrgRev;

    /**
     * Layout for on-screen editing, with 20 pixels in total reserved across each axis, so the
     * fitted canvas sits at least 10 pixels inside each edge.
     */
    public static void setCanvasData(int dotNumX, int dotNumY, float viewWidth, float viewHeight) {
        _setCanvasData(dotNumX, dotNumY, viewWidth, viewHeight, 20.0f);
    }

    /**
     * Layout with no margin, so the canvas touches the view on its limiting axis.
     */
    public static void setCanvasDataOutput(int dotNumX, int dotNumY, float viewWidth, float viewHeight) {
        _setCanvasData(dotNumX, dotNumY, viewWidth, viewHeight, 0.0f);
    }

    /**
     * Rebuilds the entire layout and drops any pan or zoom, since mCanvasRect is replaced by a new
     * fitted rectangle. A worked case on a phone with a 1080 by 1500 view, a 32 by 32 canvas and
     * margin 20: w = 1060 / 32 = 33.125 and h = 1480 / 32 = 46.25, so each dot is 33.125, the
     * canvas is 1060 by 1060, marginX is 10, marginY is 220, and 32 falls to the default maximum
     * zoom of 8.
     */
    public static void _setCanvasData(int dotNumX, int dotNumY, float viewWidth, float viewHeight, float baseMargin) {

        int maxNum;

        // Maximum zoom for each canvas size; tablets get half the phone value. On a phone every
        // listed size works out to the largest dimension divided by 4, which gives about four dots
        // across the view at full zoom.
        float scaleFactor16 = ApplicationData.mIsTablet ? 2.0f : 4.0f;
        float scaleFactor24 = ApplicationData.mIsTablet ? 3.0f : 6.0f;
        float scaleFactor48 = ApplicationData.mIsTablet ? 6.0f : 12.0f;
        float scaleFactor64 = ApplicationData.mIsTablet ? 8.0f : 16.0f;
        float scaleFactor96 = ApplicationData.mIsTablet ? 12.0f : 24.0f;
        float scaleFactor128 = ApplicationData.mIsTablet ? 16.0f : 32.0f;
        float scaleFactor160 = ApplicationData.mIsTablet ? 20.0f : 40.0f;
        float scaleFactor192 = ApplicationData.mIsTablet ? 24.0f : 48.0f;
        float scaleFactorDefault = ApplicationData.mIsTablet ? 4.0f : 8.0f;

        mDotNumX = dotNumX;
        mDotNumY = dotNumY;
        mViewWidth = viewWidth;
        mViewHeight = viewHeight;

        // The larger dimension picks the zoom limit, so a 16 by 64 canvas uses the 64 entry.
        if (mDotNumX > mDotNumY) {
            maxNum = mDotNumX;
        }else {
            maxNum = mDotNumY;
        }

        mScaleFactorMin = 1.0f;

        // Only exact matches use the table; any other size, such as 32 or 100, takes the default.
        switch(maxNum) {
            case 16:
                mScaleFactorMax = scaleFactor16;
                break;
            case 24:
                mScaleFactorMax = scaleFactor24;
                break;
            case 48:
                mScaleFactorMax = scaleFactor48;
                break;
            case 64:
                mScaleFactorMax = scaleFactor64;
                break;
            case 96:
                mScaleFactorMax = scaleFactor96;
                break;
            case 128:
                mScaleFactorMax = scaleFactor128;
                break;
            case 160:
                mScaleFactorMax = scaleFactor160;
                break;
            case 192:
                mScaleFactorMax = scaleFactor192;
                break;
            default:
                mScaleFactorMax = scaleFactorDefault;
                break;
        }

        // Fits the canvas to whichever axis is tighter, so dots stay square and the whole canvas
        // remains visible.
        float w = (viewWidth - baseMargin) / (float)mDotNumX;
        float h = (viewHeight - baseMargin) / (float)mDotNumY;

        mDotBaseSize = (w < h) ? w : h;

        mWidth = (float)mDotNumX * mDotBaseSize;
        mHeight = (float)mDotNumY * mDotBaseSize;

        // New paint objects are created on every layout call, so no colour set on a paint carries
        // over to the next layout.
        mPaintDot = new Paint();
        mPaintDot.setStyle(Paint.Style.FILL);
        mPaintDot.setColor(Color.WHITE);

        mPaintLine = new Paint();
        mPaintLine.setStyle(Paint.Style.FILL);
        mPaintLine.setStrokeWidth(1.0f);
        mPaintLine.setColor(Color.BLACK);

        mPaintSelectionRectLine1 = new Paint();
        mPaintSelectionRectLine1.setStyle(Paint.Style.FILL);
        mPaintSelectionRectLine1.setStrokeWidth(1.0f);
        mPaintSelectionRectLine1.setColor(Color.BLACK);

        mPaintSelectionRectLine2 = new Paint();
        mPaintSelectionRectLine2.setStyle(Paint.Style.FILL);
        mPaintSelectionRectLine2.setStrokeWidth(1.0f);
        mPaintSelectionRectLine2.setColor(Color.WHITE);

        mPaintSelectionMoveLine1 = new Paint();
        mPaintSelectionMoveLine1.setStyle(Paint.Style.FILL);
        mPaintSelectionMoveLine1.setStrokeWidth(1.0f);
        mPaintSelectionMoveLine1.setColor(Color.RED);

        mPaintSelectionMoveLine2 = new Paint();
        mPaintSelectionMoveLine2.setStyle(Paint.Style.FILL);
        mPaintSelectionMoveLine2.setStrokeWidth(1.0f);
        mPaintSelectionMoveLine2.setColor(Color.WHITE);

        // Any space left over is split evenly on both sides, which centres the canvas in the view.
        mMarginX = (viewWidth - mWidth) / 2.0f;
        mMarginY = (viewHeight - mHeight) / 2.0f;

        mCanvasRectOrg = new fRect(mMarginX, mMarginY, mMarginX + mWidth, mMarginY + mHeight);
        // A separate instance from mCanvasRectOrg, so that moving it leaves the reference
        // rectangle untouched.
        mCanvasRect = new fRect(mMarginX, mMarginY, mMarginX + mWidth, mMarginY + mHeight);

        // Canvas area with width and height swapped (for 90/270 degree rotation)
        float rw = mDotNumY;
        // Uses the same fit as above with the counts swapped. With the 1080 by 1500 view and a 16
        // by 64 canvas this compares 1060 / 64 with 1480 / 16 and picks 16.5625, giving a 1060 by
        // 265 rectangle.
        float rh = mDotNumX;
        w = (viewWidth - baseMargin) / rw;
        h = (viewHeight - baseMargin) / rh;
        float rbaseSize = (w < h) ? w : h;
        float rwidth = rw * rbaseSize;
        float rheight = rh * rbaseSize;
        float rmarginX = (viewWidth - rwidth) / 2.0f;
        float rmarginY = (viewHeight - rheight) / 2.0f;

        mCanvasRectOrgRev = new fRect(rmarginX, rmarginY, rmarginX + rwidth, rmarginY + rheight);
    }

    public static void resetCanvasData(int dotNumX, int dotNumY) {
        setCanvasData(dotNumX, dotNumY, mViewWidth, mViewHeight);
    }

    private static int convertDotX(float moveX) {
        // Maps a view coordinate to a dot index through the current zoomed and panned rect. It
        // rounds down, so a point left of the canvas yields a negative index. For example, with
        // left 10 and dot size 10, x = 5 gives -1.
        float baseX = (mCanvasRect.Right - mCanvasRect.Left) / (float)mDotNumX;
        return (int)Math.floor((moveX - mCanvasRect.Left) / baseX);
    }

    /**
     * Does the same for rows that convertDotX does for columns, using the top edge and the current
     * dot height.
     */
    private static int convertDotY(float moveY) {
        float baseY = (mCanvasRect.Bottom - mCanvasRect.Top) / (float)mDotNumY;
        return (int)Math.floor((moveY - mCanvasRect.Top) / baseY);
    }

    /**
     * Reads the colour of the dot under a touch point, or returns null when checkCanvas rejects
     * the converted indices, for example when the touch lands off the canvas.
     */
    public static ColorData getColorDropper(float moveX, float moveY) {
        int x = convertDotX(moveX);
        int y = convertDotY(moveY);
        CanvasData curCanvasData = AlbumData.getSelectCanvasData();
        if (!curCanvasData.checkCanvas(x, y)) {
            return null;
        }
        return curCanvasData.getColorData(x, y);

    }

    /**
     * Paints a segment from the previous touch dot to the current one, so a fast drag leaves no
     * gaps. It returns true when at least one dot actually changed colour. It never advances the
     * history sequence, so every pen entry stays in the current sequence until some caller invokes
     * nextHistorySequence.
     */
    public static boolean setPaint(float moveStartX, float moveStartY, float moveX, float moveY, ColorData setColorData) {

        int x = convertDotX(moveX);
        int sx = convertDotX(moveStartX);
        int y = convertDotY(moveY);
        int sy = convertDotY(moveStartY);

        boolean isDraw = false;

        // Interpolate between the two points, one step per canvas column or row, whichever is more
        int cnt = Math.max(AlbumData.getSelectCanvasData().getWidth(), AlbumData.getSelectCanvasData().getHeight());
        // Integer steps that run from the end point (i = 0) to the start point (i = cnt); division
        // truncates toward zero. With sx = 0, x = 4 and cnt = 16, step i = 8 gives (-4 * 8) / 16 +
        // 4 = 2. Many steps land on the same dot, but only the first one changes it, because later
        // calls see a matching colour and return false.
        for (int i = 0; i <= cnt; i++) {
            if (setPaint((sx - x) * i / cnt + x, (sy - y) * i / cnt + y, setColorData)){
                isDraw = true;
            }
        }
        return isDraw;

    }

    /**
     * Writes one dot if it lies in range and its colour differs in any of R, G, B or A. The new
     * colour and the previous one are both logged as a pen history entry, which undo replays from
     * the previous values and redo from the new ones.
     */
    private static boolean setPaint(int x, int y, ColorData setColorData) {
        // These explicit range checks run against the layout dot counts before the canvas's own
        // checkCanvas test.
        if (x < 0)              { return false; }
        if (x >= mDotNumX)      { return false; }
        if (y < 0)              { return false;  }
        if (y >= mDotNumY)      { return false; }

        CanvasData curCanvasData = AlbumData.getSelectCanvasData();
        if (!curCanvasData.checkCanvas(x, y)) {
            return false;
        }

        ColorData preColorData = curCanvasData.getColorData(x, y);

        int R = preColorData.R;
        int G = preColorData.G;
        int B = preColorData.B;
        int A = preColorData.A;
        // Skipping unchanged dots keeps the history free of entries that would have no effect.
        if (!(setColorData.R == R && setColorData.G == G && setColorData.B == B && setColorData.A == A)) {
            curCanvasData.setColor(x, y, setColorData.R, setColorData.G, setColorData.B, setColorData.A);
            CanvasHistoryData.setColor(x, y, setColorData.R, setColorData.G, setColorData.B, setColorData.A, R, G, B, A);
            return true;
        }
        return false;
    }

    /**
     * State shared between the public fill entry point and the private worker below. It is set
     * just before the worker runs and is never cleared afterwards.
     */
    private static CanvasData mFillCanvas = null;
    private static ColorData mFillBaseColor = null;
    private static ColorData mFillSetColor = null;
    /**
     * Fills the area connected to the touched dot with the given colour and records it as a single
     * whole-canvas history step. A touch that checkCanvas rejects does nothing and records no
     * history.
     */
    public static void setPaintFill(float moveX, float moveY, ColorData setColorData) {

        int x = convertDotX(moveX);
        int y = convertDotY(moveY);

        CanvasData curCanvasData = AlbumData.getSelectCanvasData();
        if (!curCanvasData.checkCanvas(x, y)) {
            return;
        }
        ColorData baseColorData = curCanvasData.getColorData(x, y);

        mFillCanvas = curCanvasData;

        // The target and base colours are copied field by field into new objects, so the values
        // compared during the fill stay fixed for the whole run.
        mFillSetColor = new ColorData();
        mFillSetColor.R = setColorData.R;
        mFillSetColor.G = setColorData.G;
        mFillSetColor.B = setColorData.B;
        mFillSetColor.A = setColorData.A;

        mFillBaseColor = new ColorData();
        mFillBaseColor.R = baseColorData.R;
        mFillBaseColor.G = baseColorData.G;
        mFillBaseColor.B = baseColorData.B;
        mFillBaseColor.A = baseColorData.A;

        // The before-snapshot has to be taken ahead of the worker, and the after-snapshot and
        // nextSeq only once it has finished, so that one undo restores the entire fill.
        CanvasHistoryData.setCanvasAllStart();
        CanvasHistoryData.setCanvasAllPreColor();
        setPaintFill(x, y);
        CanvasHistoryData.setCanvasAllColor();
        CanvasHistoryData.nextSeq();

    }

    // Breadth-first flood fill using two alternating halves of the position buffers
    private static void setPaintFill(int x, int y) {
        // Buffers hold 2 * area entries: the front half [0, area) and the back half [area, 2 *
        // area) swap roles each round, so one round's reads never collide with the next round's
        // writes. A frontier cannot exceed area, because each dot is flagged the moment it is
        // queued and is never queued again.
        int width = mFillCanvas.getWidth();
        int height = mFillCanvas.getHeight();
        int area = width * height;
        int maxQueue = area * 2;

        int[] stackX = new int[maxQueue];
        int[] stackY = new int[maxQueue];
        // When transparent drawing is off, alpha is ignored in the base-colour match, so dots that
        // differ only in alpha still join the filled region.
        boolean isTransparent = EditCanvasStatus.getIsTransparentDraw();


        // One visited flag per dot at index x + y * width, marked when a dot is queued rather than
        // when it is painted.
        boolean[] arrayFlag = new boolean[area];
        for (int i = 0;  i < area; i++) {
            arrayFlag[i] = false;
        }

        int nCntA = 0;
        int nCntB = 0;
        int nCntFlag = 0;
        // Starting at 1 means the seed round always runs. The seed itself is painted without any
        // colour test.
        int nCntW = 1;
        int nPosX;
        int nPosY;

        int pos = 0;
        {
            stackX[pos] = x;
            stackY[pos] = y;
            // The seed is flagged right away so that its neighbours cannot queue it a second time.
            arrayFlag[x + (y * width)] = true;

            pos++;
        }

        // Each pass handles one ring of the breadth-first search and stops once a ring queues
        // nothing. For a plain 3 by 3 canvas seeded in the centre: round 0 paints the centre and
        // queues its 4 edge neighbours, round 1 paints those and queues the 4 corners, and round 2
        // paints the corners and queues nothing.
        while (nCntW > 0) {
            nCntW = 0;
            // Even rounds read from the front half and write to the back half; odd rounds do the
            // opposite.
            if ((nCntFlag & 1) == 0) {
                nCntA = 0;
                nCntB = area;
            } else {
                nCntA = area;
                nCntB = 0;
            }
            // pos is the size of the ring being read, and nCntW counts the next ring as it is
            // written.
            for (int i = 0; i < pos; i++) {
                nPosX = stackX[nCntA + i];
                nPosY = stackY[nCntA + i];
                int pos0 = nPosX + (nPosY * width);

                // Each queued dot is painted as it is taken off the queue, so nothing is painted
                // that failed the match when it was queued.
                mFillCanvas.setColor(nPosX, nPosY, mFillSetColor.R, mFillSetColor.G, mFillSetColor.B, mFillSetColor.A);

                {
                    // The neighbour is checked with checkCanvas before the flat index is built,
                    // because pos0 - width and similar arithmetic only address the right dot for a
                    // position that exists.
                    if (mFillCanvas.checkCanvas(nPosX, nPosY - 1)) {
                        int pos1 = pos0 - width;
                        // A neighbour is flagged even when it does not match, so no dot is
                        // examined more than once per fill.
                        if (!arrayFlag[pos1]) {
                            arrayFlag[pos1] = true;

                            ColorData setColorData = mFillCanvas.getColorData(nPosX, nPosY - 1);
                            if (setColorData.R == mFillBaseColor.R && setColorData.G == mFillBaseColor.G && setColorData.B == mFillBaseColor.B && (!isTransparent || setColorData.A == mFillBaseColor.A)) {
                                // Neighbours that already hold the target colour are not queued.
                                // If the base colour equals the target colour, nothing past the
                                // seed is queued and the fill finishes after one round.
                                if (!(setColorData.R == mFillSetColor.R && setColorData.G == mFillSetColor.G && setColorData.B == mFillSetColor.B && setColorData.A == mFillSetColor.A)) {
                                    stackX[nCntB + nCntW] = nPosX;
                                    stackY[nCntB + nCntW] = nPosY - 1;
                                    nCntW++;
                                }
                            }
                        }
                    }

                    if (mFillCanvas.checkCanvas(nPosX, nPosY + 1)) {
                        int pos1 = pos0 + width;
                        if (!arrayFlag[pos1]) {
                            arrayFlag[pos1] = true;

                            ColorData setColorData = mFillCanvas.getColorData(nPosX, nPosY + 1);
                            if (setColorData.R == mFillBaseColor.R && setColorData.G == mFillBaseColor.G && setColorData.B == mFillBaseColor.B && (!isTransparent || setColorData.A == mFillBaseColor.A)) {
                                if (!(setColorData.R == mFillSetColor.R && setColorData.G == mFillSetColor.G && setColorData.B == mFillSetColor.B && setColorData.A == mFillSetColor.A)) {
                                    stackX[nCntB + nCntW] = nPosX;
                                    stackY[nCntB + nCntW] = nPosY + 1;
                                    nCntW++;
                                }
                            }
                        }
                    }

                    if (mFillCanvas.checkCanvas(nPosX - 1, nPosY)) {
                        int pos1 = pos0 - 1;
                        if (!arrayFlag[pos1]) {
                            arrayFlag[pos1] = true;

                            ColorData setColorData = mFillCanvas.getColorData(nPosX - 1, nPosY);
                            if (setColorData.R == mFillBaseColor.R && setColorData.G == mFillBaseColor.G && setColorData.B == mFillBaseColor.B && (!isTransparent || setColorData.A == mFillBaseColor.A)) {
                                if (!(setColorData.R == mFillSetColor.R && setColorData.G == mFillSetColor.G && setColorData.B == mFillSetColor.B && setColorData.A == mFillSetColor.A)) {
                                    stackX[nCntB + nCntW] = nPosX - 1;
                                    stackY[nCntB + nCntW] = nPosY;
                                    nCntW++;
                                }
                            }
                        }
                    }

                    if (mFillCanvas.checkCanvas(nPosX + 1, nPosY)) {
                        int pos1 = pos0 + 1;
                        if (!arrayFlag[pos1]) {
                            arrayFlag[pos1] = true;

                            ColorData setColorData = mFillCanvas.getColorData(nPosX + 1, nPosY);
                            if (setColorData.R == mFillBaseColor.R && setColorData.G == mFillBaseColor.G && setColorData.B == mFillBaseColor.B && (!isTransparent || setColorData.A == mFillBaseColor.A)) {
                                if (!(setColorData.R == mFillSetColor.R && setColorData.G == mFillSetColor.G && setColorData.B == mFillSetColor.B && setColorData.A == mFillSetColor.A)) {
                                    stackX[nCntB + nCntW] = nPosX + 1;
                                    stackY[nCntB + nCntW] = nPosY;
                                    nCntW++;
                                }
                            }
                        }
                    }

                }
            }
            // The ring just written becomes the next ring to read, and the flag flips which half
            // is read from.
            pos = nCntW;
            nCntFlag++;
        }

    }

    /**
     * The history entry is recorded and the sequence advanced before clearColor runs, so the entry
     * is in place before any dot changes.
     */
    public static void clearCanvas() {
        CanvasHistoryData.setClearCanvas();
        CanvasHistoryData.nextSeq();
        AlbumData.getSelectCanvasData().clearColor();
    }

    /**
     * Shifts the whole picture by (moveX, moveY) and then turns it rot quarter turns. For rot 1 or
     * 3 on a canvas that is not square, the width and height swap. In that case the history is
     * started with the new size, and both the canvas and this layout are switched to the swapped
     * size before the after-snapshot, so the snapshot is taken at the new dimensions.
     */
    public static void moveDotCanvas(int moveX, int moveY, int rot) {

        boolean isChange;

        int oldWidth = AlbumData.getSelectCanvasData().getWidth();
        int oldHeight = AlbumData.getSelectCanvasData().getHeight();


        // 幅と高さのチェック
        isChange = false;
        // Rotation by 0 or 2 quarter turns, or any rotation of a square canvas, keeps the
        // dimensions, so the plain branch is used.
        if ((rot == 1) || (rot == 3)) {
            if (oldWidth != oldHeight) {isChange = true;}
        }

        if (!isChange) {
            CanvasHistoryData.setCanvasAllStart();
            CanvasHistoryData.setCanvasAllPreColor();
            AlbumData.getSelectCanvasData().moveDotCanvasColor(moveX, moveY);
            AlbumData.getSelectCanvasData().rotationDotCanvasColor(rot);
            CanvasHistoryData.setCanvasAllColor();
            CanvasHistoryData.nextSeq();
        }else {
            CanvasHistoryData.setCanvasAllStart(oldHeight, oldWidth);
            CanvasHistoryData.setCanvasAllPreColor();
            AlbumData.getSelectCanvasData().moveDotCanvasColor(moveX, moveY);
            AlbumData.getSelectCanvasData().rotationDotCanvasColor(rot);
            AlbumData.getSelectCanvasData().setCanvasData(oldHeight, oldWidth);
            resetCanvasData(oldHeight, oldWidth);
            CanvasHistoryData.setCanvasAllColor();
            CanvasHistoryData.nextSeq();
        }

    }

    /**
     * The history is started with the new size, so an undo can tell that the dimensions changed.
     * The layout is rebuilt before the after-snapshot, so mDotNumX and mDotNumY already describe
     * the resized canvas.
     */
    public static void resizeCanvas(int newWidth, int newHeight, CanvasData.PositionType positionType) {

        CanvasHistoryData.setCanvasAllStart(newWidth, newHeight);
        CanvasHistoryData.setCanvasAllPreColor();
        AlbumData.getSelectCanvasData().resizeCanvasColor(newWidth, newHeight, positionType);
        resetCanvasData(newWidth, newHeight);
        CanvasHistoryData.setCanvasAllColor();
        CanvasHistoryData.nextSeq();

    }

    /**
     * Mirrors the whole canvas left to right as one whole-canvas history step.
     */
    public static void reversHorizontalDotCanvas() {
        CanvasHistoryData.setCanvasAllStart();
        CanvasHistoryData.setCanvasAllPreColor();
        AlbumData.getSelectCanvasData().reversHDotCanvasColor();
        CanvasHistoryData.setCanvasAllColor();
        CanvasHistoryData.nextSeq();
    }

    /**
     * Moves, turns and optionally mirrors the dots inside rect as one history step. The
     * transparency flag is passed along, so the canvas method decides how blank dots inside the
     * selection are handled.
     */
    public static void moveDotRectCanvas(Rect rect, int moveX, int moveY, int rot, boolean revH) {
        CanvasHistoryData.setCanvasAllStart();
        CanvasHistoryData.setCanvasAllPreColor();
        AlbumData.getSelectCanvasData().moveSelectionRectDotCanvasColor(
                rect, moveX, moveY, rot, revH, EditCanvasStatus.getIsTransparentDraw()
        );
        CanvasHistoryData.setCanvasAllColor();
        CanvasHistoryData.nextSeq();
    }

    /**
     * Replaces canvas content from a bitmap as one undoable step; the dimensions are not changed
     * here.
     */
    public static void importImageFile(Bitmap bitmap) {
        CanvasHistoryData.setCanvasAllStart();
        CanvasHistoryData.setCanvasAllPreColor();
        AlbumData.getSelectCanvasData().importImageFile(bitmap);
        CanvasHistoryData.setCanvasAllColor();
        CanvasHistoryData.nextSeq();
    }

    /**
     * setPaint never advances the sequence itself, so this is the only call in this class that
     * closes a run of pen entries.
     */
    public static void nextHistorySequence() {
        CanvasHistoryData.nextSeq();
    }

    /**
     * Reverts the sequence the history steps back to. It works only when undoSeq actually lowered
     * the number, so at the start of the history nothing is changed.
     */
    public static void undoHistory() {
        int seqBase = CanvasHistoryData.getSeq();
        CanvasHistoryData.undoSeq();
        int seq = CanvasHistoryData.getSeq();

        if (seqBase > seq) {
            int cnt = CanvasHistoryData.mHistoryList.size();
            // Entries are walked newest first, so if one dot appears more than once in a sequence,
            // the oldest previous colour is applied last and wins.
            for (int i = 0; i < cnt; i++) {
                ColorHistoryData data = CanvasHistoryData.mHistoryList.get(cnt - 1 - i);
                if (data.Seq == seq) {
                    if (data.Type == ColorHistoryData.HistoryType.Pen) {
                        AlbumData.getSelectCanvasData().setColor(data.X, data.Y, data.PreR, data.PreG, data.PreB,  data.PreA);
                    }else if (data.Type == ColorHistoryData.HistoryType.AllClear){
                        // Previous colours are stored row by row, so index p equals y * mDotNumX +
                        // x; this relies on the layout having the same size the canvas had when
                        // the clear was recorded.
                        int p = 0;
                        for (int getY = 0; getY < mDotNumY; getY++) {
                            for (int getX = 0; getX < mDotNumX; getX++) {
                                AlbumData.getSelectCanvasData().setColor(getX, getY, data.AllClearPreR[p], data.AllClearPreG[p], data.AllClearPreB[p], data.AllClearPreA[p]);
                                p++;
                            }
                        }
                    }else if (data.Type == ColorHistoryData.HistoryType.AllPaint){
                        // If the step changed the size, the canvas and the layout are returned to
                        // the previous size first, so the loops below cover the old dimensions and
                        // the arrays line up with them.
                        if ((data.AllPaintNumWidth != data.AllPaintNumWidthPre) || (data.AllPaintNumHeight !=  data.AllPaintNumHeightPre)) {
                            AlbumData.getSelectCanvasData().setCanvasData(data.AllPaintNumWidthPre, data.AllPaintNumHeightPre);
                            AlbumData.getSelectCanvasData().createCanvasData();
                            resetCanvasData(data.AllPaintNumWidthPre, data.AllPaintNumHeightPre);
                        }
                        int p = 0;
                        for (int getY = 0; getY < mDotNumY; getY++) {
                            for (int getX = 0; getX < mDotNumX; getX++) {
                                AlbumData.getSelectCanvasData().setColor(getX, getY, data.AllPaintPreR[p], data.AllPaintPreG[p], data.AllPaintPreB[p], data.AllPaintPreA[p]);
                                p++;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reapplies the sequence the history steps forward from. It matches entries on seqBase, the
     * number before redoSeq, because that is the sequence in which those changes were recorded.
     */
    public static void redoHistory() {
        int seqBase = CanvasHistoryData.getSeq();
        CanvasHistoryData.redoSeq();
        int seq = CanvasHistoryData.getSeq();

        if (seqBase < seq) {
            int cnt = CanvasHistoryData.mHistoryList.size();
            for (int i = 0; i < cnt; i++) {
                ColorHistoryData data = CanvasHistoryData.mHistoryList.get(cnt - 1 - i);
                if (data.Seq == seqBase) {
                    if (data.Type == ColorHistoryData.HistoryType.Pen) {
                        AlbumData.getSelectCanvasData().setColor(data.X, data.Y, data.R, data.G, data.B,  data.A);
                    }else if (data.Type == ColorHistoryData.HistoryType.AllClear){
                        // A clear is replayed by setting every dot to the single colour stored in
                        // the entry.
                        for (int setY = 0; setY < mDotNumY; setY++) {
                            for (int setX = 0; setX < mDotNumX; setX++) {
                                AlbumData.getSelectCanvasData().setColor(setX, setY, data.R, data.G, data.B, data.A);
                            }
                        }

                    }else if (data.Type == ColorHistoryData.HistoryType.AllPaint){
                        // The canvas is resized to the after-size before the arrays are written,
                        // the mirror image of the undo path.
                        if ((data.AllPaintNumWidth != data.AllPaintNumWidthPre) || (data.AllPaintNumHeight !=  data.AllPaintNumHeightPre)) {
                            AlbumData.getSelectCanvasData().setCanvasData(data.AllPaintNumWidth, data.AllPaintNumHeight);
                            AlbumData.getSelectCanvasData().createCanvasData();
                            resetCanvasData(data.AllPaintNumWidth, data.AllPaintNumHeight);
                        }

                        int p = 0;
                        for (int setY = 0; setY < mDotNumY; setY++) {
                            for (int setX = 0; setX < mDotNumX; setX++) {
                                AlbumData.getSelectCanvasData().setColor(setX, setY, data.AllPaintR[p], data.AllPaintG[p], data.AllPaintB[p], data.AllPaintA[p]);
                                p++;
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Pans by subtracting the finger delta from all four edges, so the canvas follows the finger.
     * It returns true only when a truncated edge moves to a different whole pixel. For example,
     * Left going from 10.3 to 10.1 does not count as a change.
     */
    public static boolean setMove(float moveX, float moveY) {
        boolean isUpdate;

        int beforeLeft = (int)mCanvasRect.Left;
        int beforeRight= (int)mCanvasRect.Right;
        int beforeTop = (int)mCanvasRect.Top;
        int beforeBottom= (int)mCanvasRect.Bottom;

        mCanvasRect.Left -= moveX;
        mCanvasRect.Right -= moveX;
        mCanvasRect.Top -= moveY;
        mCanvasRect.Bottom -= moveY;

        isUpdate = false;
        if (beforeLeft != (int)mCanvasRect.Left) {isUpdate = true;}
        if (beforeRight != (int)mCanvasRect.Right) {isUpdate = true;}
        if (beforeTop != (int)mCanvasRect.Top) {isUpdate = true; }
        if (beforeBottom != (int)mCanvasRect.Bottom) {isUpdate = true;}
        return isUpdate;
    }

    /**
     * Zooms about the focus point. The change is refused outright, with no clamping, if the new
     * size on either axis would fall outside the zoom bounds relative to the fitted rectangle. The
     * return value follows the same whole-pixel rule as setMove.
     */
    public static boolean setScaleFactor(float focusX, float focusY, float scaleFactor) {

        boolean isUpdate;

        float orgSize = mCanvasRectOrg.Right - mCanvasRectOrg.Left;
        float newSize = ((mCanvasRect.Right - mCanvasRect.Left)) * scaleFactor;
        float scaleZoomData = newSize / orgSize;
        if (scaleZoomData < mScaleFactorMin) { return false; }
        if (scaleZoomData > mScaleFactorMax) { return false;  }
        orgSize = mCanvasRectOrg.Bottom - mCanvasRectOrg.Top;
        newSize = ((mCanvasRect.Bottom - mCanvasRect.Top)) * scaleFactor;
        scaleZoomData = newSize / orgSize;
        if (scaleZoomData < mScaleFactorMin) { return false; }
        if (scaleZoomData > mScaleFactorMax) { return false;  }

        int beforeLeft = (int)mCanvasRect.Left;
        int beforeRight= (int)mCanvasRect.Right;
        int beforeTop = (int)mCanvasRect.Top;
        int beforeBottom= (int)mCanvasRect.Bottom;

        // Each edge keeps its distance ratio to the focus: with focus 100, Left 50 and factor 2,
        // Left becomes 100 - 50 * 2 = 0.
        mCanvasRect.Left = (focusX - (focusX - mCanvasRect.Left) * scaleFactor);
        mCanvasRect.Right = (focusX  - (focusX - mCanvasRect.Right) * scaleFactor);
        mCanvasRect.Top = (focusY - (focusY - mCanvasRect.Top) * scaleFactor);
        mCanvasRect.Bottom = (focusY - (focusY - mCanvasRect.Bottom) * scaleFactor);

        isUpdate = false;
        if (beforeLeft != (int)mCanvasRect.Left) {isUpdate = true; }
        if (beforeRight != (int)mCanvasRect.Right) {isUpdate = true; }
        if (beforeTop != (int)mCanvasRect.Top) {isUpdate = true; }
        if (beforeBottom != (int)mCanvasRect.Bottom) {isUpdate = true; }
        return isUpdate;
    }

    /**
     * Maps a 0 to 100 slider value linearly onto the zoom range and zooms about the view centre.
     * On a phone with a 64-dot canvas the range is 1 to 16, so val 50 gives 15 * 50 / 100 + 1 =
     * 8.5. The factor is computed from the width and then applied to both axes, so the aspect
     * ratio is kept, and val is not range-checked.
     */
    public static void setScaleZoomSeek(int val) {
        float focusX = mViewWidth / 2.0f;
        float focusY = mViewHeight / 2.0f;

        float orgSize = mCanvasRectOrg.Right - mCanvasRectOrg.Left;
        float curWidth = mCanvasRect.Right - mCanvasRect.Left;
        float scaleZoomData = ((mScaleFactorMax - mScaleFactorMin) *  (float)val) / 100.0f + mScaleFactorMin;
        float scaleFactor = (scaleZoomData * orgSize) / curWidth;

        mCanvasRect.Left = (focusX - (focusX - mCanvasRect.Left) * scaleFactor);
        mCanvasRect.Right = (focusX  - (focusX - mCanvasRect.Right) * scaleFactor);
        mCanvasRect.Top = (focusY - (focusY - mCanvasRect.Top) * scaleFactor);
        mCanvasRect.Bottom = (focusY - (focusY - mCanvasRect.Bottom) * scaleFactor);
    }

    /**
     * The inverse of setScaleZoomSeek, computed from the width ratio. With the same range, a width
     * 8.5 times the fitted width gives (7.5 * 100) / 15 = 50. Panning alone never changes the
     * result, and the value is clamped so the slider never goes out of range.
     */
    public static int getScaleZoomSeekProgress() {

        int progress;
        float orgSize = mCanvasRectOrg.Right - mCanvasRectOrg.Left;
        float curWidth = mCanvasRect.Right - mCanvasRect.Left;

        float scaleZoomData = curWidth / orgSize;

        progress = (int)(((scaleZoomData - mScaleFactorMin) * 100.0f) /
                (mScaleFactorMax - mScaleFactorMin));

        if (progress < 0) {
            progress = 0;
        }else if (progress > 100) {
            progress = 100;
        }

        return progress;
    }

    /**
     * Restores the fitted position and zoom by copying the reference values, which keeps the two
     * rectangles as separate objects.
     */
    public static void setOrgScaleZoom() {
        mCanvasRect.Left = mCanvasRectOrg.Left;
        mCanvasRect.Right = mCanvasRectOrg.Right;
        mCanvasRect.Top = mCanvasRectOrg.Top;
        mCanvasRect.Bottom = mCanvasRectOrg.Bottom;
    }

    /**
     * The grid is hidden in View mode, whatever the stored grid setting says.
     */
    public static void drawCanvas(Canvas canvas, int backColor, BitmapDrawable transparentBgDrawable) {
        EditCanvasStatus.EditType editType = EditCanvasStatus.getEditType();
        boolean isGridDraw = EditCanvasStatus.getIsGridDraw();
        boolean isTransparentDraw = EditCanvasStatus.getIsTransparentDraw();

        if (editType == EditCanvasStatus.EditType.View) {
            isGridDraw = false;
        }

        drawCanvas(canvas, editType, backColor, transparentBgDrawable,
                isGridDraw, isTransparentDraw);
    }

    /**
     * Always draws in View mode, so the fitted or rotated rectangle is used instead of the zoomed
     * one, and the caller decides whether a grid appears.
     */
    public static void drawCanvasOutput(Canvas canvas, int backColor, BitmapDrawable transparentBgDrawable, boolean isGridDraw) {

        boolean isTransparentDraw = EditCanvasStatus.getIsTransparentDraw();

        drawCanvas(canvas, EditCanvasStatus.EditType.View, backColor, transparentBgDrawable,
                isGridDraw, isTransparentDraw);
    }

    private static void drawCanvas(
            Canvas canvas, EditCanvasStatus.EditType editType, int backColor, BitmapDrawable transparentBgDrawable,
            boolean isGridDraw, boolean isTransparentDraw
    ) {
        _drawCanvas2(canvas, editType, backColor, transparentBgDrawable, isGridDraw, isTransparentDraw);
    }


    /**
     * Paints in a fixed order: the view background, then the canvas backing (a checker tile when
     * transparent drawing is on, otherwise white), then the dots, the selection preview, the grid
     * and finally the selection outline. Later layers cover earlier ones, so the grid and outline
     * always sit above the dots.
     */
    private static void _drawCanvas2(
            Canvas canvas, EditCanvasStatus.EditType editType, int backColor, BitmapDrawable transparentBgDrawable,
            boolean isGridDraw, boolean isTransparentDraw
    ) {

        int cx;
        int cy;
        int rot;

        boolean isMove = false;
        // During a move or rotate preview, the pending offset and quarter-turn count are fed to
        // the dot mapping; otherwise both are zero.
        if (EditCanvasStatus.getIsMoveDot(EditCanvasStatus.MoveDotType.Move) ||
                EditCanvasStatus.getIsMoveDot(EditCanvasStatus.MoveDotType.Rot)) {
            isMove = true;
            cx = EditCanvasStatus.getMoveX();
            cy = EditCanvasStatus.getMoveY();
            rot = EditCanvasStatus.getMoveR();
        }else {
            cx = 0;
            cy = 0;
            rot = 0;
        }

        int dotNumX = mDotNumX;
        int dotNumY = mDotNumY;


        float x1;
        float y1;
        float x2;
        float y2;
        float DotWidth;
        float DotHeight;
        float lx;
        float ty;
        float rx;
        float by;

        // Only the editing view without a preview follows pan and zoom. Previews and View mode
        // draw at the fitted size, and a quarter-turn preview uses the rotated rectangle with the
        // dot counts swapped.
        if ( (editType != EditCanvasStatus.EditType.View) && (!isMove) ) {
            x1 = mCanvasRect.Left;
            y1 = mCanvasRect.Top;
            x2 = mCanvasRect.Right;
            y2 = mCanvasRect.Bottom;
            DotWidth = (mCanvasRect.Right - mCanvasRect.Left) / (float) dotNumX;
            DotHeight = (mCanvasRect.Bottom - mCanvasRect.Top) / (float) dotNumY;
            lx = mCanvasRect.Left;
            ty = mCanvasRect.Top;
            rx = mCanvasRect.Right;
            by = mCanvasRect.Bottom;
        }else {
            if ((rot == 1) || (rot == 3)) {
                dotNumX = mDotNumY;
                dotNumY = mDotNumX;
                x1 = mCanvasRectOrgRev.Left;
                y1 = mCanvasRectOrgRev.Top;
                x2 = mCanvasRectOrgRev.Right;
                y2 = mCanvasRectOrgRev.Bottom;
                DotWidth = (mCanvasRectOrgRev.Right - mCanvasRectOrgRev.Left) / (float) dotNumX;
                DotHeight = (mCanvasRectOrgRev.Bottom - mCanvasRectOrgRev.Top) / (float) dotNumY;
                lx = x1;
                ty = y1;
                rx = x2;
                by = y2;
            }else {
                x1 = mCanvasRectOrg.Left;
                y1 = mCanvasRectOrg.Top;
                x2 = mCanvasRectOrg.Right;
                y2 = mCanvasRectOrg.Bottom;
                DotWidth = (mCanvasRectOrg.Right - mCanvasRectOrg.Left) / (float) dotNumX;
                DotHeight = (mCanvasRectOrg.Bottom - mCanvasRectOrg.Top) / (float) dotNumY;
                lx = x1;
                ty = y1;
                rx = x2;
                by = y2;
            }
        }

        canvas.drawColor(backColor);

        if (isTransparentDraw) {
            transparentBgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            // Tiling is set on the drawable before drawing, so the checker pattern repeats across
            // the canvas area instead of stretching.
            transparentBgDrawable.setBounds((int) lx, (int) ty, (int) rx, (int) by);
            transparentBgDrawable.draw(canvas);
        }else {
            mPaintDot.setColor(Color.WHITE);
            canvas.drawRect(lx, ty, rx, by, mPaintDot);
        }

        drawCanvas2Dot(canvas,mPaintDot, x1, y1, DotWidth, DotHeight,0, 0, dotNumX, dotNumY, cx, cy, rot, isGridDraw);

        Rect selRect = new Rect();
        // Source and destination of a selection move come from the status object. The offset is
        // the pending top-left minus the original top-left.
        if (EditCanvasStatus.getIsMoveDot(EditCanvasStatus.MoveDotType.SelectionMove)) {
            int sx1 = EditCanvasStatus.getMoveDotRectX1();
            int sy1 = EditCanvasStatus.getMoveDotRectY1();
            int sx2 = EditCanvasStatus.getMoveDotRectX2();
            int sy2 = EditCanvasStatus.getMoveDotRectY2();

            int scx = EditCanvasStatus.getMoveDotRectMoveX() - sx1;
            int scy = EditCanvasStatus.getMoveDotRectMoveY() - sy1;
            int selRot = EditCanvasStatus.getMoveDotRectRot();
            boolean revH = EditCanvasStatus.getMoveDotRectReverseH();
            // 移動元の描画
            selRect = drawCanvas2DotSelection(canvas, mPaintDot, x1, y1, DotWidth, DotHeight, sx1, sy1, sx2, sy2, scx, scy, selRot, revH, isTransparentDraw);
        }




        if (isGridDraw) {

            float sx, sy, ex, ey;
            int lineCnt;
            float RectSize = 2.0f;
            int powSize = 8;

            sx = x1;
            sy = y1;
            ex = x2;
            ey = y1;
            lineCnt = 0;
            for (int y = 0; y < (dotNumY + 1); y++) {
                if ((lineCnt != 0) && (lineCnt != dotNumY) && ((lineCnt % powSize) == 0)) {
                    canvas.drawRect(sx, sy - RectSize / 2, ex, ey + RectSize / 2, mPaintLine);
                } else {
                    canvas.drawLine(sx, sy, ex, ey, mPaintLine);
                }
                sy += DotHeight;
                ey += DotHeight;
                lineCnt++;
            }

            sx = x1;
            ex = x1;
            ey = y2;
            lineCnt = 0;
            for (int x = 0; x < (dotNumX + 1); x++) {
                if ((lineCnt != 0) && (lineCnt != dotNumX) && ((lineCnt % powSize) == 0)) {
                    canvas.drawRect(sx - RectSize / 2, y1, ex + RectSize / 2, ey, mPaintLine);
                } else {
                    canvas.drawLine(sx, y1, ex, ey, mPaintLine);
                }
                sx += DotWidth;
                ex += DotWidth;
                lineCnt++;
            }
        }

        // The rectangle outline is drawn only after the first corner has been set; before that,
        // getIsMoveDotRectInit is still true.
        if (EditCanvasStatus.getIsMoveDot(EditCanvasStatus.MoveDotType.SelectionRect)) {
            if (!EditCanvasStatus.getIsMoveDotRectInit()) {
                drawRectDashedLine(
                        x1 + EditCanvasStatus.getMoveDotRectX1() * DotWidth, y1 + EditCanvasStatus.getMoveDotRectY1() *DotHeight,
                        x1 + EditCanvasStatus.getMoveDotRectX2() * DotWidth, y1 + EditCanvasStatus.getMoveDotRectY2() *DotHeight,mPaintSelectionRectLine1, mPaintSelectionRectLine2, canvas);
            }
        }else if (EditCanvasStatus.getIsMoveDot(EditCanvasStatus.MoveDotType.SelectionMove)) {
            // selRect comes back with inclusive right and bottom values, so 1 is added to reach
            // the outer edge of the last dot.
            drawRectDashedLine(
                    x1 + selRect.left * DotWidth, y1 + selRect.top *DotHeight,
                    x1 + (selRect.right + 1) * DotWidth, y1 + (selRect.bottom + 1) *DotHeight,mPaintSelectionMoveLine1, mPaintSelectionMoveLine2, canvas);
        }
    }

    /**
     * For each display position, undoes the pending offset and rotation to find the source dot.
     * Out-of-range and blank sources are skipped, so the backing shows through.
     */
    private static void drawCanvas2Dot(
            Canvas canvas, Paint paint,
            float ix, float iy, float iDotWidth, float iDotHeight,
            int getLeft1, int getTop1, int getLeft2, int getTop2,
            int cx, int cy, int rot, boolean isGridDraw
    ) {

        float x1, y1, x2, y2;

        CanvasData curCanvasData = AlbumData.getSelectCanvasData();


        for (int getY = getTop1; getY < getTop2; getY++) {
            for (int getX = getLeft1; getX < getLeft2; getX++) {

                int getXBase = getX + cx;
                int getYBase = getY + cy;

                // Display positions map to source dots, not the other way round, so every screen
                // cell is visited exactly once, even when the rotation swaps the axes.
                int gx = getMoveDotRotOffsetX(getXBase, getYBase, rot);
                int gy = getMoveDotRotOffsetY(getXBase, getYBase, rot);

                if (!isScreenRect(gx, gy)) { continue; }
                if (!curCanvasData.checkBlank(gx, gy)) {

                    paint.setColor(curCanvasData.getColor(gx, gy));

                    if (getY == 0) {
                        y1 = iy;
                    }else {
                        // For getY above 0 this is the same expression that gave the previous
                        // row's y2, so neighbouring dots share an identical float edge.
                        y1 = iy + iDotHeight * (float)(getY - 1) + iDotHeight;
                    }
                    y2 = iy + iDotHeight * (float)getY + iDotHeight;
                    if (getX == 0) {
                        x1 = ix;
                    }else {
                        x1 = ix + iDotWidth * (float)(getX - 1) + iDotWidth;
                    }
                    x2 = ix + iDotWidth * (float)getX + iDotWidth;

                    // Without grid lines, each dot grows by a quarter pixel on every side so that
                    // no hairline seams appear between dots.
                    if (!isGridDraw) {
                        x1 -= 0.25f;
                        x2 += 0.25f;
                        y1 -= 0.25f;
                        y2 += 0.25f;
                    }
                    canvas.drawRect(x1, y1, x2, y2, paint);
                }
            }
        }
    }

    /**
     * Draws the selection at its pending position, rotation and mirroring, and returns the
     * inclusive bounding box of the destination cells. The box is built before the on-screen test,
     * so cells off the canvas still count toward it. If the selection holds no dots, the loops
     * never run and null is returned.
     */
    private static Rect drawCanvas2DotSelection(
            Canvas canvas, Paint paint,
            float ix, float iy, float iDotWidth, float iDotHeight,
            int getLeft0, int getTop0, int getLeft1, int getTop1,
            int cx, int cy, int rot, boolean revH,

            boolean isTransparent
    ) {

        float x1, y1, x2, y2;

        CanvasData curCanvasData = AlbumData.getSelectCanvasData();

        Rect selBoxRect;
        Rect postionRect;

        selBoxRect = new Rect(getLeft0, getTop0, getLeft1, getTop1);
        postionRect = new Rect(getLeft0 + cx, getTop0 + cy, getLeft1 + cx, getTop1 + cy);

        Rect loadBoxRect = null;
        for (int getY = selBoxRect.top; getY < selBoxRect.bottom; getY++) {
            for (int getX = selBoxRect.left; getX < selBoxRect.right; getX++) {

                int getXBase = getX + cx;
                int getYBase = getY + cy;

                // The canvas computes the destination cell for this source dot inside the shifted
                // rectangle.
                Rect selRect= getSelectionRotOffset(getXBase, getYBase, postionRect, rot);
                int gx = selRect.left;
                int gy = selRect.top;

                int getX2 = getX;
                int getY2 = getY;

                if (loadBoxRect == null) {loadBoxRect = new Rect(gx, gy, gx, gy);}
                else {
                    if (gx < loadBoxRect.left) {loadBoxRect.left = gx;}
                    if (loadBoxRect.right < gx) {loadBoxRect.right = gx;}
                    if (gy < loadBoxRect.top) {loadBoxRect.top = gy;}
                    if (loadBoxRect.bottom < gy) {loadBoxRect.bottom = gy;}
                }

                if (!isScreenRect(gx, gy)) { continue; }

                // Mirroring changes which source dot is read. Without rotation it reverses the
                // columns inside the selection: with left 2 and exclusive right 6, column 2 reads
                // 5 and column 5 reads 2. For a quarter turn it reverses rows instead, so the flip
                // still appears horizontal on screen.
                if (revH) {
                    if ((rot == 1) || (rot == 3)) {
                        getY2 = (getTop1 - 1) + (getTop0 - getY);
                    }else {
                        getX2 = (getLeft1 - 1) + (getLeft0 - getX);
                    }
                }

                if (!curCanvasData.checkCanvas(getX2, getY2)) {
                    continue;
                }

                // Blank source dots are skipped when transparent drawing is on. Otherwise they are
                // painted white, so the moved block hides whatever lies under its destination.
                if (curCanvasData.checkBlank(getX2, getY2)) {
                    if (isTransparent) {
                        continue;
                    }
                    paint.setColor(Color.WHITE);
                }else{
                    paint.setColor(curCanvasData.getColor(getX2, getY2));
                }

                if (gx == 0) {
                    x1 = ix;
                }else {
                    x1 = ix + iDotWidth * (float)(gx - 1) + iDotWidth;
                }
                x2 = ix + iDotWidth * (float)gx + iDotWidth;


                if (gy == 0) {
                    y1 = iy;
                }else {
                    y1 = iy + iDotHeight * (float) (gy - 1) + iDotHeight;
                }
                y2 = iy + iDotHeight * (float) gy + iDotHeight;

                // Only the vertical edges grow, by half a pixel, which closes row seams in the
                // preview.
                y1 -= 0.5f;
                y2 += 0.5f;

                canvas.drawRect(x1, y1, x2, y2, paint);
            }
        }
        return loadBoxRect;
    }

    private static Rect getSelectionRotOffset(int cx, int cy, Rect postionRect, int rot) {
        return CanvasData.getSelectionRotOffset(cx, cy, postionRect, rot);
    }

    /**
     * Draws a 4-pixel solid band of paint1 centred on each edge, then overlays every second
     * 8-pixel segment with paint2 to form dashes. The corners are sorted first, so the arguments
     * may come in any order.
     */
    private static void drawRectDashedLine(
            float ix1, float iy1, float ix2, float iy2,
            Paint paint1, Paint paint2,
            Canvas canvas
            ) {

        float px1 = (ix1 < ix2) ? ix1: ix2;
        float px2 = (ix1 < ix2) ? ix2: ix1;
        float py1 = (iy1 < iy2) ? iy1: iy2;
        float py2 = (iy1 < iy2) ? iy2: iy1;

        // Top edge
        float topY1 = py1 - 2.0f;
        float topY2 = py1 + 2.0f;
        canvas.drawRect(px1, topY1, px2, topY2,
                paint1);

        // Bottom edge
        float bottomY1 = py2 - 2.0f;
        float bottomY2 = py2 + 2.0f;
        canvas.drawRect(px1, bottomY1, px2, bottomY2,
                paint1);

        // Left edge
        float leftX1 = px1 - 2.0f;
        float leftX2 = px1 + 2.0f;
        canvas.drawRect(leftX1, py1, leftX2, py2,
                paint1);

        // Right edge
        float rightX1 = px2 - 2.0f;
        float rightX2 = 2.0f + px2;
        canvas.drawRect(rightX1, py1, rightX2, py2,
                paint1);

        int dashLength = 8;
        float ww = dashLength;
        float fh = dashLength;
        // Only whole 8-pixel segments are counted. For a 40-pixel edge the count is 5, and
        // segments 1 and 3, spanning 8 to 16 and 24 to 32, get paint2, while any leftover tail
        // keeps paint1.
        int wDashCnt = (int)((px2 - px1) / ww);
        int hDashCnt = (int)((py2 - py1) / fh);

        for (int i = 0; i < wDashCnt; i++) {
            if (!((i % 2) == 0)) {
                // px1 is advanced inside the loop, so it can no longer be used as the left edge
                // afterwards; the vertical pass below relies only on leftX1 and rightX1, which
                // were fixed earlier.
                float nx = px1 + ww;
                canvas.drawRect(px1, topY1, nx, topY2, paint2);
                canvas.drawRect(px1, bottomY1, nx, bottomY2, paint2);
            }
            px1 += ww;
        }

        for (int i = 0; i < hDashCnt; i++) {
            if (!((i % 2) == 0)) {
                float ny = py1 + fh;
                canvas.drawRect(leftX1, py1, leftX2, ny, paint2);
                canvas.drawRect(rightX1, py1, rightX2, ny, paint2);
            }
            py1 += fh;
        }

    }

    /**
     * Source column for a display cell turned rot quarter turns, using the layout dot counts. Any
     * value other than 1, 2 or 3 is treated as 0. For a 4 by 4 canvas with rot 1, display cell (0,
     * 0) reads source (0, 3).
     */
    private static int getMoveDotRotOffsetX(int ix, int iy, int rot) {
        int ret;
        switch(rot) {
        default:
        case 0:
            ret = ix;
            break;
        case 1:
            ret = iy;
            break;
        case 2:
            ret = mDotNumX - 1 - ix;
            break;
        case 3:
            ret = mDotNumX - 1 - iy;
            break;
        }
        return ret;
    }

    /**
     * Source row paired with getMoveDotRotOffsetX. With rot 1 on a canvas that is not square, the
     * display x ranges over mDotNumY values, so mDotNumY - 1 - ix always stays inside the source
     * rows.
     */
    private static int getMoveDotRotOffsetY(int ix, int iy, int rot) {
        int ret;
        switch(rot) {
        default:
        case 0:
            ret = iy;
            break;
        case 1:
            ret = mDotNumY - 1 - ix;
            break;
        case 2:
            ret = mDotNumY - 1 - iy;
            break;
        case 3:
            ret = ix;
            break;
        }
        return ret;
    }


    /**
     * On the first call, while the status still reports the rectangle uninitialised, both corners
     * go to the touched dot. Later calls move only the second corner, clamped so it cannot sit
     * left of or above the dot where this drag began. The method always returns true.
     */
    public static boolean setSelectionRect(float nowMx, float nowMy, float baseMx, float baseMy) {

        int x = convertDotX(nowMx);
        int sx = convertDotX(baseMx);
        int y = convertDotY(nowMy);
        int sy = convertDotY(baseMy);

        boolean isInit = EditCanvasStatus.getIsMoveDotRectInit();

        if (!isInit) {
            if (x < sx) {x = sx;}
            if (y < sy) {y = sy; }
        }

        if (isInit) {
            EditCanvasStatus.setMoveDotRectXY1(x, y);
        }
        EditCanvasStatus.setMoveDotRectXY2(x, y);

        return true;
    }

    /**
     * Centres the selection on the touched dot using integer halves of its size. With a width of 5
     * and a touch on dot 10, the half is 2, so the new left is 8. The method always returns true.
     */
    public static boolean setSelectionMove(float moveX, float moveY) {

        int x = convertDotX(moveX);
        int y = convertDotY(moveY);

        int sx = EditCanvasStatus.getMoveDotRectW() / 2;
        int sy = EditCanvasStatus.getMoveDotRectH() / 2;

        EditCanvasStatus.setMoveDotRectMoveXY(x - sx, y - sy);

        return true;
    }

    public static int getDotNumX() {
        return mDotNumX;
    }

    public static int getDotNumY() {
        return mDotNumY;
    }

    /**
     * Tests a touch point through the current zoom and pan, so the answer changes as the canvas
     * moves under a fixed point.
     */
    public static boolean isScreenRect(float moveX, float moveY) {
        return isScreenRect(convertDotX(moveX), convertDotY(moveY));
    }

    /**
     * A pure range test against the layout dot counts; no canvas data is read.
     */
    private static boolean isScreenRect(int x, int y) {
        if (x < 0)              { return false; }
        if (x >= mDotNumX)      { return false; }
        if (y < 0)              { return false;  }
        if (y >= mDotNumY)      { return false; }

        return true;
    }


    /**
     * Mutable float rectangle whose fields are changed in place by the pan and zoom code.
     */
    private static class fRect {
        public float Left;
        public float Top;
        public float Right;
        public float Bottom;
        public fRect(float l, float t, float r, float b) {
            Left = l;
            Top = t;
            Right = r;
            Bottom = b;
        }
    }



}
