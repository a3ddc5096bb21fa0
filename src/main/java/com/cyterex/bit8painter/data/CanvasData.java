/*
 * Holds one pixel picture as a flat row-major array of ColorData cells, together with its size,
 * title, dates and display flags, and implements the editing operations on it. The size must be
 * set with setCanvasData and the array built with createCanvasData before any pixel method runs,
 * because every pixel lives at index y * mWidth + x in mData. Single-pixel writes go through
 * setColor or clearColor, which check bounds and raise the edit flag. Resize, shift, rotate,
 * mirror and selection move first collect the needed pixels in a separate buffer or list and only
 * then write them back, so no read sees a pixel that was already overwritten.
 */
package com.cyterex.bit8painter.data;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.cyterex.bit8painter.common.Definitions;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * 描く画像１枚の内容
 *
 *
 */
public class CanvasData {

    // 色データ
    private ColorData[] mData = null;
    // 幅
    private int mWidth;
    // 高さ
    private int mHeight;
    // タイトル
    private String mTitle = null;
    // 作成日
    private Date mCreateDate = null;
    // 更新日
    private Date mUpdateDate = null;
    // グリット表示
    private boolean mIsGridDraw = true;
    // 透過部分の描画
    private boolean mIsTransparentDraw = false;
    // 編集したかどうか
    private boolean mIsEdit = false;
    // お気に入りかどうか
    private boolean mIsFavorite = false;

    /**
     * 編集したかを判断
     */
    public void setIsEdit(boolean isEdit){
        // Every pixel-changing method in this class sets the flag to true itself; this setter is
        // the only place it can go back to false.
        mIsEdit = isEdit;
    }

    /**
     * 編集された判断を習得
     * @return
     */
    public boolean getIsEdit(){
        return mIsEdit;
    }
    /**
     * 絵画の幅を習得
     * @return
     */
    public int getWidth(){
        return mWidth;
    }

    /**
     * 絵画の高さを習得
     * @return
     */
    public int getHeight(){
        return mHeight;
    }

    /**
     * キャンバスサイズを設定
     * @param width
     * @param height
     */
    public void setCanvasData(int width, int height){
        // Only stores the dimensions; the pixel array keeps its old length until createCanvasData
        // runs, so the two calls belong together.
        mWidth = width;
        mHeight = height;
    }

    /**
     * 絵画データを新規作成
     */
    public void createCanvasData(){
        // Allocates width*height fresh cells and drops any previous pixels; a 16x16 canvas gets
        // 256 cells indexed 0..255, and a zero dimension gives an empty array.
        int size = mWidth * mHeight;
        mData = new ColorData[size];
        for(int count=0; count<size; count++){
            mData[count] = new ColorData();
        }
    }

    public void releaseCanvasData(){
        // Afterwards any method that reads or writes mData fails until createCanvasData is called
        // again.
        mData = null;
    }

    /**
     * タイトルを取得
     * @return
     */
    public String getTitle(){
        return mTitle;
    }

    /**
     * タイトルを設定
     * @param title
     */
    public void setTitle(String title){
        mTitle = title;
    }

    /**
     * 作成日を取得
     * @return
     */
    public Date getCreateDate(){
        return mCreateDate;
    }

    /**
     * 作成日を設定
     * @param createDate
     */
    public void setCreateDate(Date createDate){
        mCreateDate = createDate;
    }

    /**
     * 更新日を取得
     * @return
     */
    public Date getUpdateDate(){
        return mUpdateDate;
    }

    /**
     * 更新日を設定
     * @param updateDate
     */
    public void setUpdateDate(Date updateDate){
        mUpdateDate = updateDate;
    }

    /**
     * 格子線の描画情報を取得
     * @return
     */
    public boolean getIsGridDraw(){
        return mIsGridDraw;
    }

    /**
     * 格子線の描画情報を設定
     * @param isGrid
     */
    public void setIsGridDraw(boolean isGrid){
        mIsGridDraw = isGrid;
    }

    /**
     * 透過部分の描画を取得
     * @return
     */
    public boolean getIsTransparentDraw(){
        return mIsTransparentDraw;
    }

    /**
     * 透過部分の描画を設定
     * @param isTransparent
     */
    public void setIsTransparentDraw(boolean isTransparent){
        mIsTransparentDraw = isTransparent;
    }

    /**
     * お気に入りかどうかを取得
     * @return
     */
    public boolean getIsFavorite(){
        return mIsFavorite;
    }

    /**
     * お気に入りかどうかを設定
     * @param isFavorite
     */
    public void setIsFavorite(boolean isFavorite){
        mIsFavorite = isFavorite;
    }

    /*****************************************************************************************/
    // ピクセル単位情報
    /*****************************************************************************************/
    /**
     * 指定した座標の色を設定
     * @param x
     * @param y
     * @param r
     * @param g
     * @param b
     * @param a
     */
    public void setColor(int x, int y, int r, int g, int b ,int a){
        // Coordinates outside the canvas are ignored without error, which lets shifting and brush
        // code write without clipping first; the edit flag is raised only when a pixel was
        // actually addressed.
        if(checkCanvas(x, y)) {
            // Row-major index: on a 16-wide canvas, (3,2) maps to 2*16+3 = 35.
            int num = y * mWidth + x;
            mData[num].setColor(r, g, b, a);
            mIsEdit = true;
        }
    }

    /**
     * 指定した座標を透明に設定
     * @param x
     * @param y
     */
    public void clearColor(int x, int y){
        if(checkCanvas(x, y)) {
            // Same bounds rule as setColor, but the cell is reset through ColorData.clear instead
            // of given a colour.
            int num = y * mWidth + x;
            mData[num].clear();
            mIsEdit = true;
        }
    }

    /**
     * 指定した座標の色を取得
     * 　　Android の記述方法で取得
     * @param x
     * @param y
     * @return
     */
    public int getColor(int x, int y){
        // getColorData does no bounds check, so callers must pass coordinates already inside the
        // canvas.
        ColorData data = getColorData(x, y);

        // Packs the stored channels into an Android ARGB int, with alpha first as Color.argb
        // expects.
        return Color.argb(data.A, data.R, data.G, data.B);
    }

    /**
     * 指定した座標の色を半減して取得
     * @param x
     * @param y
     * @return
     */
    public int getColorFade(int x, int y){
        ColorData data = getColorData(x, y);

        // Halves each RGB channel by integer division and drops the stored alpha, giving an opaque
        // darker shade; for example (255,100,7) becomes (127,50,3).
        return Color.rgb(data.R / 2, data.G / 2, data.B / 2);
    }

    /**
     * 指定した座標の色データを取得
     * @param x
     * @param y
     * @return
     */
    public ColorData getColorData(int x, int y){
        // Callers are expected to test with checkCanvas first, because the index is computed
        // without any range check.
        int num = y * mWidth + x;
        return mData[num];
    }

    /**
     * 指定した座標が絵画内かを判定
     * @param x
     * @param y
     * @return
     */
    public boolean checkCanvas(int x, int y){
        // The valid range is 0 <= x < mWidth and 0 <= y < mHeight; mData is not touched, so this
        // works even before the array exists.
        if(x < 0){
            return false;
        }else if(y < 0){
            return false;
        }else if(mWidth <= x){
            return false;
        }else if(mHeight <= y){
            return false;
        }

        return true;
    }

    /**
     * 指定したピクセルが透明かを判定
     * @return
     */
    public boolean checkBlank(int x, int y){
        ColorData data = getColorData(x, y);

        return data.checkBlank();
    }

    /**
     * 指定したピクセルの色が同じかを判定
     * @param r
     * @param g
     * @param b
     * @param a
     * @return　一致すれば true
     */
    public boolean checkColor(int x, int y, int r, int g, int b, int a){
        ColorData data = getColorData(x, y);

        return data.checkColor(r, g, b, a);
    }

    /*****************************************************************************************/
    // 一括操作情報
    /*****************************************************************************************/
    /**
     * 絵画を全て透明情報に変更
     */
    public void clearColor(){
        // Clears each cell in place without reallocating, so the canvas size stays the same.
        for(ColorData data : mData){
            data.clear();
        }

        mIsEdit = true;
    }

    /**
     * キャンバスサイズをリサイズ
     */
    public void resizeCanvasColor(int resizeW, int resizeH, PositionType posType){
        // The block that survives is the overlap of old and new size (the smaller value per
        // dimension); posType decides which edge or centre this block is anchored to, in the old
        // picture and in the new one alike.
        int resizeNum = resizeW * resizeH;
        int minWidth = Math.min(mWidth, resizeW);
        int minHeight = Math.min(mHeight, resizeH);
        int offX1 = 0;
        int offX2 = 0;
        int offY1 = 0;
        int offY2 = 0;

        switch (posType){
            case TL:
            case CL:
            case BL:
                offX1 = 0;
                offX2 = 0;
                break;
            case TC:
            case CC:
            case BC:
                // Centre anchor example: shrinking width 10 to 6 gives minWidth 6, offX1 = 5-3 = 2
                // and offX2 = 3-3 = 0, so old columns 2..7 land in new columns 0..5.
                offX1 = (mWidth / 2) - (minWidth / 2);
                offX2 = (resizeW / 2) - (minWidth / 2);
                break;
            case TR:
            case CR:
            case BR:
                // Right anchor example: growing width 4 to 8 gives offX1 = 0 and offX2 = 4, so the
                // old picture fills new columns 4..7.
                offX1 = mWidth - minWidth;
                offX2 = resizeW - minWidth;
                break;
        }
        switch (posType){
            case TL:
            case TC:
            case TR:
                offY1 = 0;
                offY2 = 0;
                break;
            case CL:
            case CC:
            case CR:
                // Rows follow the same centring rule as the columns above, so a centred block is
                // split evenly top and bottom.
                offY1 = (mHeight / 2) - (minHeight / 2);
                offY2 = (resizeH / 2) - (minHeight / 2);
                break;
            case BL:
            case BC:
            case BR:
                offY1 = mHeight - minHeight;
                offY2 = resizeH - minHeight;
                break;
        }

        // 移動用の配列を作成
        ColorData[] moveNumData = new ColorData[resizeNum];
        // Cells the old picture does not cover keep the state of a freshly built ColorData.
        for(int index = 0; index < resizeNum; index++){
            moveNumData[index] = new ColorData();
        }

        // ピクセル座標へ移動で転送
        for(int y = 0; y < minHeight; y++){
            for(int x = 0; x < minWidth; x++){
                int x1 = offX1 + x;
                int y1 = offY1 + y;
                int x2 = offX2 + x;
                int y2 = offY2 + y;
                if(checkCanvas(x1, y1) && x2 < resizeW && y2 < resizeH) {
                    ColorData data = getColorData(x1, y1);
                    int num = y2 * resizeW + x2;
                    moveNumData[num].setColor(data.R,data.G, data.B, data.A);
                }
            }
        }

        // The buffer has to be complete before these two calls, because createCanvasData replaces
        // mData and the old pixels are gone afterwards.
        setCanvasData(resizeW, resizeH);

        createCanvasData();

        int num = 0;
        for(int y = 0; y < mHeight; y++){
            for(int x = 0; x < mWidth; x++){
                // Writing through setColor marks the canvas edited; num walks the buffer in the
                // same row-major order in which resizeW-wide rows were laid out, which now matches
                // mWidth.
                setColor(x, y, moveNumData[num].R, moveNumData[num].G, moveNumData[num].B, moveNumData[num].A);
                num++;
            }
        }

        mIsEdit = true;
    }

    /**
     * 絵画１ピクセルの描く範囲を移動
     * @param moveX
     * @param moveY
     */
    public void moveDotCanvasColor(int moveX, int moveY){
        // Target (x,y) takes source (x+moveX, y+moveY), so moveX = 1 moves the image one pixel
        // left, and the rightmost column is cleared because its source lies off the canvas.
        int moveColSize = 0;
        // Shifting in place would read pixels that the move had already overwritten, so the result
        // is built in this buffer first.
        ColorData[] move_col = new ColorData[mWidth * mHeight];
        for(int i = 0; i < move_col.length; i++){
            move_col[i] = new ColorData();
        }

        int x = 0;
        int y = 0;
        int move_x = 0;
        int move_y = 0;
        for(y = 0; y < mHeight; y++){
            for(x = 0; x < mWidth; x++){
                move_x = x + moveX;
                move_y = y + moveY;
                // 指定したピクセル位置が対象画像内か
                if( checkCanvas(move_x, move_y) == true){
                    // 対象画像からピクセルデータを取得
                    ColorData col = getColorData(move_x, move_y);
                    move_col[moveColSize].setColor(col.R, col.G, col.B, col.A);
                    moveColSize++;
                }else{
                    // 初期色データを設定
                    move_col[moveColSize].clear();
                    moveColSize++;
                }
            }
        }

        moveColSize = 0;
        for(y = 0; y < mHeight; y++){
            for(x = 0; x < mWidth; x++){
                // 対象画像へピクセルデータを設定
                setColor(x, y, move_col[moveColSize].R, move_col[moveColSize].G, move_col[moveColSize].B, move_col[moveColSize].A);
                moveColSize++;
            }
        }

        mIsEdit = true;
    }

    /**
     * 絵画１ピクセルを回転させる
     * @param rotation
     */
    public void rotationDotCanvasColor(int rotation){
        int colSizeWidth = mWidth;
        int colSizeHeight = mHeight;

        // 回転無しの場合
        if((rotation % 4 == 0) || (rotation < 0)){
            // rotation counts quarter turns. Whole turns and negative values leave the canvas
            // untouched; larger values are reduced modulo 4 below.
            return;
        }

        // 回す値
        rotation = rotation % 4;
        // 90度 or 270度
        if( (rotation == 1) || (rotation == 3)){
            // Quarter and three-quarter turns swap the sides, e.g. 8x4 becomes 4x8, so the buffer
            // rows are laid out with the old height as their width.
            colSizeWidth = mHeight;
            colSizeHeight = mWidth;
        }

        // The cell count equals the canvas's, so the result can be written back into the existing
        // mData without reallocating.
        int col_max = colSizeWidth * colSizeHeight;
        ColorData[] rotation_col = new ColorData[col_max];
        for(int i = 0; i < rotation_col.length; i++){
            rotation_col[i] = new ColorData();
        }

        int x = 0;
        int y = 0;

        // 90度回転方法
        if(rotation == 1){
            int num = 0;
            for(y = 0; y < colSizeHeight; y++){
                for(x = 0; x < colSizeWidth; x++){
                    // Clockwise quarter turn: target (x,y) reads source column y of row H-1-x;
                    // with H = 4 the target's top-left (0,0) takes source (0,3), the old
                    // bottom-left.
                    ColorData col = mData[(mHeight - 1 - x) * mWidth + y];
                    rotation_col[num].setColor(col.R, col.G, col.B, col.A);
                    num++;
                }
            }
        }
        // 180度回転方法
        else if(rotation == 2){
            int num = 0;
            for(y = 0; y < colSizeHeight; y++){
                for(x = 0; x < colSizeWidth; x++){
                    // Half turn: target (x,y) reads source (W-1-x, H-1-y), so the first and last
                    // pixels trade places.
                    ColorData col = mData[(mHeight - 1 - y) * mWidth + (mWidth - 1 - x)];
                    rotation_col[num].setColor(col.R, col.G, col.B, col.A);
                    num++;
                }
            }
        }
        // 270度回転方法
        else if(rotation == 3){
            int num = 0;
            for(y = 0; y < colSizeHeight; y++){
                for(x = 0; x < colSizeWidth; x++){
                    // Three-quarter turn: target (x,y) reads source column W-1-y of row x; the
                    // target's top-left (0,0) takes the old top-right (W-1,0).
                    ColorData col = mData[x * mWidth + (mWidth - 1 - y)];
                    rotation_col[num].setColor(col.R, col.G, col.B, col.A);
                    num++;
                }
            }
        }

        // データ更新
        int num = 0;
        for(y = 0; y < colSizeHeight; y++){
            for(x = 0; x < colSizeWidth; x++){
                // 対象画像へピクセルデータを設定
                int data_num = x + (y * colSizeWidth);
                mData[data_num].setColor(rotation_col[num].R, rotation_col[num].G, rotation_col[num].B, rotation_col[num].A);
                num++;
            }
        }

        mIsEdit = true;
    }

    /**
     * キャンバスのHを反転
     */
    public void reversHDotCanvasColor(){
        // Left-right mirror: target (x,y) takes source (W-1-x, y); on width 5 columns 0 and 4 swap
        // and column 2 stays where it is. The buffer keeps columns from being read after they were
        // overwritten.
        ColorData[] rotation_col = new ColorData[mWidth * mHeight];
        for(int i = 0; i < rotation_col.length; i++){
            rotation_col[i] = new ColorData();
        }

        int num = 0;
        for(int y = 0; y < mHeight; y++){
            for(int x = 0; x < mWidth; x++){
                // 対象画像からピクセルデータを取得
                ColorData col = getColorData((mWidth - 1) - x, y);
                rotation_col[num].setColor(col.R, col.G, col.B, col.A);
                num++;
            }
        }

        // データ更新
        num = 0;
        for(int y = 0; y < mHeight; y++){
            for(int x = 0; x < mWidth; x++){
                // 対象画像へピクセルデータを設定
                setColor(x, y, rotation_col[num].R, rotation_col[num].G, rotation_col[num].B, rotation_col[num].A);
                num++;
            }
        }

        mIsEdit = true;
    }

    /**
     * 絵画の色をコピーで移動
     * @param rect 選択範囲
     * @param moveX X座標移動量
     * @param moveY Y座標移動量
     * @param rotation 回転量
     * @param reversH 水平反転　移動後の軸基準
     * @param skip_alpha 透明ピクセルは書き込まない
     */
    public void moveSelectionRectDotCanvasColor(Rect rect, int moveX, int moveY, int rotation, boolean reversH, boolean skip_alpha){
        // Copies the pixels of rect onto rect shifted by (moveX, moveY), optionally turned by
        // quarter turns about the shifted rect's centre and mirrored; source cells are not cleared
        // here.
        List<SelectionData> moveColList = new ArrayList<SelectionData>();

        // 回転用ピクセルの範囲を作成
        Rect rotRect = new Rect(rect.left + moveX, rect.top + moveY, rect.right + moveX, rect.bottom + moveY);

        // 計算用
        int col_x = 0;
        int col_y = 0;

        // All reads happen in this first pass and all writes in the loop below, so overlapping
        // source and target areas cannot corrupt each other.
        for(int y = rect.top; y < rect.bottom; y++){
            for(int x = rect.left; x < rect.right; x++){
                // キャンバス範囲以外は除外
                Rect result = getSelectionRotOffset(x + moveX, y + moveY, rotRect, rotation);
                // Only left and top of the returned Rect carry the rotated target position.
                int ox = result.left;
                int oy = result.top;
                // Targets that land outside the canvas are dropped entirely.
                if(checkCanvas(ox, oy) == true) {
                    col_x = x;
                    col_y = y;
                    // 反転時は回転の角度によって処理を変える
                    if(reversH == true){
                        // For quarter turns the source is mirrored by rows instead of columns, so
                        // that after rotation the flip is horizontal on the moved result; with top
                        // 2 and bottom 6, y = 2 reads row 5.
                        if((rotation == 1) || (rotation == 3)){
                            col_y = rect.bottom - 1 + (rect.top - y);
                        }else{
                            col_x = rect.right - 1 + (rect.left - x);
                        }
                    }

                    // A mirrored source can fall off the canvas when the selection overhangs an
                    // edge; such targets get the fresh ColorData of the two-argument
                    // SelectionData.
                    if(checkCanvas(col_x, col_y) == true){
                        // キャンバス内なら色を取得
                        ColorData data = getColorData(col_x, col_y);
                        moveColList.add(new SelectionData(ox, oy, new ColorData(data)));
                    }else{
                        moveColList.add(new SelectionData(ox, oy));
                    }
                }
            }
        }

        // 移動先のデータを更新
        for(SelectionData data : moveColList){
            // アルファスキップ
            boolean colorSet = true;
            // With skip_alpha set, blank source pixels leave the target untouched, so the
            // selection is pasted over the existing picture instead of punching holes in it.
            if((skip_alpha == true) && data.col.checkBlank() == true){
                colorSet = false;
            }

            if(colorSet == true) {
                setColor(data.x, data.y, data.col.R, data.col.G, data.col.B, data.col.A);
            }
        }

        mIsEdit = true;
    }

    /**
     * 選択範囲移動用の位置を取得
     * @param x
     * @param y
     * @param rect
     * @param rotation
     * @return
     */
    public static Rect getSelectionRotOffset(int x, int y, Rect rect, int rotation){
        // Turns point (x,y) by rotation quarter turns about rect's centre (ww,hh); values other
        // than 1, 2 and 3 return the point unchanged. Example: rect 4 wide from 0 has ww = 2, and
        // with rotation 2 x = 0 becomes 4, then 3 after the even-size correction, staying inside
        // the rect.
        Rect ret = new Rect(x, y, x, y);

        int ww = rect.left + rect.width() / 2;
        int hh = rect.top + rect.height() / 2;
        int offX = x - ww;
        int offY = y - hh;

        // An even side has no middle pixel and ww sits right of the true centre, so the affected
        // rotated coordinate is pulled back by one; odd sides turn about a real centre pixel and
        // need no correction.
        boolean plusLeft = (rect.width() % 2) == 0 ? true : false;
        boolean plusTop = (rect.height() % 2) == 0 ? true : false;

        if(rotation == 1) { // 90度回転
            ret.left = ww - offY;
            ret.top = hh + offX;

            if(plusLeft == true){
                ret.left -= 1;
            }
        }else if(rotation == 2){ // 180度回転
            ret.left = ww - offX;
            ret.top = hh - offY;

            if(plusLeft == true){
                ret.left -= 1;
            }
            if(plusTop == true){
                ret.top -= 1;
            }
        }else if(rotation == 3){ // 270度回転
            ret.left = ww + offY;
            ret.top = hh - offX;

            if(plusTop == true){
                ret.top -= 1;
            }
        }

        return ret;
    }

    /**
     * Pairs a target pixel position with the colour to write there; the two-argument form carries
     * a new ColorData for sources outside the canvas.
     */
    private static class SelectionData{
        public int x;
        public int y;
        public ColorData col;
        public SelectionData(int x, int y, ColorData col){
            this.x = x;
            this.y = y;
            this.col = col;
        }
        public SelectionData(int x, int y){
            this.x = x;
            this.y = y;
            this.col = new ColorData();
        }
    }

    /*****************************************************************************************/
    // 作成情報
    /*****************************************************************************************/
    /**
     * 指定した画像から絵を作成
     */
    public void importImageFile(Bitmap bitmap){
        // Samples the bitmap on a grid the size of the canvas, one pixel per cell taken half a
        // cell in: a 64-wide bitmap on a 16-wide canvas has cells 4 wide, offset 2, so columns 2,
        // 6, 10 and so on are read.
        int col_width = mWidth;
        int col_height = mHeight;

        int img_width = bitmap.getWidth();
        int img_height = bitmap.getHeight();

        int offX = (img_width / col_width);
        offX = offX / 2;

        int offY = (img_height / col_height);
        offY = offY / 2;

        for(int y = 0; y < col_height; y++){
            // Float division keeps non-integer scale factors, e.g. a 50-pixel height on 16 rows
            // gives 3.125 pixels per row.
            int y2 = (int)((float)img_height / col_height * y);
            for(int x = 0; x < col_width; x++){
                int x2 = (int)((float)img_width / col_width * x);
                int color = bitmap.getPixel(x2 + offX, y2 + offY);
                // Unpacks the ARGB int by shifting and masking each byte.
                int r = (color >> 16) & 0xFF;
                int g = (color >> 8) & 0xFF;
                int b = color  & 0xFF;
                int alpha = (color >> 24) & 0xFF;

                // Fully transparent pixels become the blank colour from Definitions; any other
                // alpha is stored as 255, so partial transparency is not kept.
                if(alpha == 0){
                    setColor(x, y, Definitions.BLANK_COLOR_R, Definitions.BLANK_COLOR_G, Definitions.BLANK_COLOR_B, Definitions.BLANK_COLOR_A);
                }else{
                    setColor(x, y, r, g, b, 255);
                }
            }
        }
    }

    /**
     * 絵画で使用頻度の高い色を取得
     * @return
     */
    public ColorData getManyUsesColor(){
        // Looks for a colour covering at least half of all pixels. Per row, only the most frequent
        // colours (all of them on a tie) add their row count to a running total in liTo; on a 4x4
        // canvas, a colour winning every row with 3 of 4 pixels totals 12 >= 8 and is returned.
        // Colours that never top a row get no credit.
        List<UsesColorData> liFrom = new ArrayList<UsesColorData>();
        List<UsesColorData> liTo = new ArrayList<UsesColorData>();

        int cp = 0;
        for(int y = 0; y < mHeight; y++){
            // The tally list is reused for each row, so counts never carry across rows here.
            liFrom.clear();
            // 一行での色の使用回数を数える
            for(int x = 0; x < mWidth; x++){
                ColorData ret = mData[cp++];
                boolean isSame = false;
                // 過去に同じピクセルがあるかチェック
                for(UsesColorData col : liFrom){
                    if(ret.checkColor(col.color.R, col.color.G, col.color.B, col.color.A) == true){
                        col.count++;
                        isSame = true;
                        break;
                    }
                }
                // 同じのが無ければ追加
                if( isSame == false ){
                    liFrom.add(new UsesColorData(1, ret.R, ret.G, ret.B, ret.A));
                }
            }

            // 最大数を取得
            int maxNum = 0;
            for(UsesColorData data : liFrom){
                if(maxNum < data.count){
                    maxNum = data.count;
                }
            }

            // 最大値に一致する色を取得
            for(UsesColorData data : liFrom){
                // Every colour tied for the row's top count is credited; a row split 2 and 2
                // between two colours adds 2 to each.
                if(data.count == maxNum){
                    boolean add = false;
                    for(UsesColorData data2 : liTo){
                        if(data2.color.checkColor(data.color.R, data.color.G, data.color.B, data.color.A)) {
                            data2.count += data.count;
                            add = true;
                            break;
                        }
                    }
                    if(add == false){
                        liTo.add(new UsesColorData(data.count, data.color.R, data.color.G, data.color.B, data.color.A));
                    }
                }

            }
        }

        // トータル最大数を取得
        int maxNum = 0;
        for(UsesColorData data : liTo){
            if(maxNum < data.count){
                maxNum = data.count;
            }
        }

        // 半数以下の場合は除外
        if((mWidth * mHeight / 2) > maxNum){
            // Integer half: on a 5x5 canvas 25/2 = 12, so a total of exactly 12 already qualifies;
            // an empty canvas ends with null after the loop below.
            return null;
        }

        // 最大数の色を取得
        ColorData ret = new ColorData();
        // On a tie in the totals the colour that first entered liTo wins, since the list keeps
        // insertion order.
        for(UsesColorData data : liTo){
            if(maxNum == data.count){
                ret.setColor(data.color.R, data.color.G, data.color.B, data.color.A);
                return ret;
            }
        }

        return null;
    }

    /**
     * Anchor for resizeCanvasColor: in its switches the first letter selects the row rule (T top,
     * C centre, B bottom) and the second the column rule (L left, C centre, R right).
     */
    public enum PositionType {
        TL,
        TC,
        TR,
        CL,
        CC,
        CR,
        BL,
        BC,
        BR,
    }

    /**
     * A colour with a pixel count, used by getManyUsesColor both for per-row tallies and for
     * running totals.
     */
    private class UsesColorData{
        public UsesColorData(){
            color = new ColorData();
        }
        public UsesColorData(int count, int r, int g, int b, int a){
            this.count = count;
            this.color = new ColorData(r, g, b, a);
        }
        public int count = 0;
        public ColorData color;
    }
}
