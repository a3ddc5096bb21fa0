/*
 * Keeps one static undo history of canvas edits as a list of ColorHistoryData records, each tagged
 * with a step number Seq. mSeq is the step being recorded; the first write of a step, while
 * mRunning is false, removes every record with Seq >= mSeq, which drops the redo branch, and
 * nextSeq closes the step. undoSeq and redoSeq only move mSeq within 0..getSeqMax, and no method
 * here writes canvas pixels. initialize must run before any other call, because mHistoryList
 * starts out null.
 */
package com.cyterex.bit8painter.data;

import com.cyterex.bit8painter.common.Definitions;

import java.util.ArrayList;
import java.util.List;

/**
 * キャンバスの履歴データ
 *
 *
 */
public class CanvasHistoryData {

    /**
     * Public and static, so the whole process shares one history; Seq values are nondecreasing
     * along the list because records are only appended after older steps are trimmed.
     */
    public static List<ColorHistoryData> mHistoryList;
    private static int mSeq = 0;
    /**
     * True while a step is open; it makes the redo trim run once per step and lets nextSeq advance
     * only when something was recorded.
     */
    private static boolean mRunning = false;

    /**
     * 初期化
     */
    public static void initialize(){
        mHistoryList = new ArrayList<ColorHistoryData>();
        clear();
    }

    /**
     * クリア
     */
    public static void clear(){
        mHistoryList.clear();
        mSeq = 0;
        mRunning = false;
    }

    /**
     * ピクセル毎の履歴を保存。
     * @param x
     * @param y
     * @param r
     * @param g
     * @param b
     * @param a
     * @param r_pre
     * @param g_pre
     * @param b_pre
     * @param a_pre
     */
    public static void setColor(int x, int y, int r, int g, int b ,int a, int r_pre, int g_pre, int b_pre, int a_pre){
        ColorHistoryData data = new ColorHistoryData(mSeq, x, y, r_pre, g_pre, b_pre, a_pre, r, g, b, a);

        // 履歴用リスト作成前
        if(mRunning == false) {
            mRunning = true;

            // 現在のシークより大きい値をリストから削除
            int size = mHistoryList.size();
            // Walks from the end so a removal does not shift indices still to be visited; after
            // undoing back to step 3, records of steps 3, 4 and later from the old branch are
            // removed.
            for(int writePos=1; writePos <= size; writePos++){
                ColorHistoryData histData = mHistoryList.get(size - writePos);
                if(histData.Seq >= mSeq) {
                    mHistoryList.remove(size - writePos);
                }
            }
        }

        // 同じデータがあるか判定
        int size = mHistoryList.size();
        // Keeps only the first record per pixel within a step, so the stored previous colour is
        // the one from before the step even if a stroke crosses the pixel again.
        for(int writePos=1; writePos <= size; writePos++){
            ColorHistoryData histData = mHistoryList.get(size - writePos);
            if(histData.Seq == mSeq && histData.X == x && histData.Y == y){
                return;
            }
        }

        mHistoryList.add(data);
    }

    /**
     * キャンバスを全て透過情報にした履歴を保存
     */
    public static void setClearCanvas(){
        // 履歴用リスト作成前
        if(mRunning == false) {
            // Records a single whole-canvas entry with every current pixel passed to
            // setAllClearPreColor; unlike setColor it does nothing when a step is already open.
            mRunning = true;
            // 現在のシークより大きい値をリストから削除
            int size = mHistoryList.size();
            for(int writePos=1; writePos <= size; writePos++){
                ColorHistoryData histData = mHistoryList.get(size - writePos);
                if(histData.Seq >= mSeq) {
                    mHistoryList.remove(size - writePos);
                }
            }

            // 書き込み
            CanvasData data = AlbumData.getSelectCanvasData();
            int width = data.getWidth();
            int height = data.getHeight();
            ColorHistoryData histData = new ColorHistoryData((width * height), mSeq, Definitions.BLANK_COLOR_R, Definitions.BLANK_COLOR_G, Definitions.BLANK_COLOR_B, Definitions.BLANK_COLOR_A);
            int col_num = 0;
            for(int y = 0; y < height; y++){
                for(int x = 0; x < width; x++){
                    ColorData col = data.getColorData(x, y);
                    histData.setAllClearPreColor(col_num, col.R, col.G, col.B, col.A);
                    col_num++;
                }
            }
            mHistoryList.add(histData);
        }
    }

    /**
     * キャンバスを移動した情報を保存
     */
    public static void setMoveDotCanvas(int moveX, int moveY){
        // 履歴用リスト作成前
        if(mRunning == false) {
            // 履歴用リスト作成開始
            mRunning = true;

            // 現在のシークより大きい値をリストから削除
            int size = mHistoryList.size();
            for(int writePos=1; writePos <= size; writePos++){
                ColorHistoryData histData = mHistoryList.get(size - writePos);
                if(histData.Seq >= mSeq) {
                    mHistoryList.remove(size - writePos);
                }
            }

            // 書き込み
            CanvasData data = AlbumData.getSelectCanvasData();
            int width = data.getWidth();
            int height = data.getHeight();
            // Builds the shifted picture with the same rule as CanvasData.moveDotCanvasColor, so
            // it must be called before that shift while the canvas still holds the old pixels.
            ColorHistoryData histData = new ColorHistoryData(width, height, width, height, mSeq);
            // 初期色形状を作成
            ColorData[] move_col = new ColorData[(width * height)];
            for(int i = 0; i < move_col.length; i++){
                move_col[i] = new ColorData();
            }

            int col_num = 0;
            int x = 0;
            int y = 0;
            int move_x = 0;
            int move_y = 0;
            // キャンバスを移動後の画像を作成
            for(y = 0; y < height; y++){
                for(x = 0; x < width; x++){
                    move_x = x + moveX;
                    move_y = y + moveY;
                    // 指定したピクセル位置が対象画像内か
                    if( data.checkCanvas(move_x, move_y) == true){
                        // 対象画像からピクセルデータを取得
                        ColorData col = data.getColorData(move_x, move_y);
                        move_col[col_num].setColor(col.R, col.G, col.B, col.A);
                    }else{
                        // 初期色データを設定
                        move_col[col_num].clear();
                    }
                    col_num++;
                }
            }

            // 移動前と移動後のデータを保存
            col_num = 0;
            for(y = 0; y < height; y++){
                for(x = 0; x < width; x++){
                    ColorData col = data.getColorData(x, y);
                    // Stores each shifted pixel together with the pixel currently at the same
                    // position.
                    histData.setAllPaintColor(col_num, move_col[col_num].R, move_col[col_num].G, move_col[col_num].B, move_col[col_num].A,
                                                col.R, col.G, col.B, col.A);
                    col_num++;
                }
            }

            mHistoryList.add(histData);
        }
    }

    /**
     * 全て塗りつぶしイベント開始時に設定
     *  CanvasHistoryData.setCanvasAllStart();
     *  :
     *  CanvasHistoryData.setCanvasAllColor();
     */
    public static void setCanvasAllStart(){
        // Uses the whole current canvas as the fill area.
        CanvasData data = AlbumData.getSelectCanvasData();
        int canvas_width = data.getWidth();
        int canvas_height = data.getHeight();
        setCanvasAllStart(canvas_width, canvas_height);
    }

    /**
     * 全て塗りつぶしイベント開始時に設定
     * @param canvas_width 塗りつぶし幅
     * @param canvas_height 塗りつぶし高さ
     *  CanvasHistoryData.setCanvasAllStart(canvas_width, canvas_height);
     *  :
     *  CanvasHistoryData.setCanvasAllColor();
     */
    public static void setCanvasAllStart(int canvas_width, int canvas_height){
        // 履歴用リスト作成前
        if(mRunning == false) {
            // 履歴用リスト作成開始
            mRunning = true;

            // 現在のシークより大きい値をリストから削除
            int size = mHistoryList.size();
            for(int writePos=1; writePos <= size; writePos++){
                ColorHistoryData histData = mHistoryList.get(size - writePos);
                if(histData.Seq >= mSeq) {
                    mHistoryList.remove(size - writePos);
                }
            }

            // 書き込み
            CanvasData data = AlbumData.getSelectCanvasData();
            int width = data.getWidth();
            int height = data.getHeight();
            // Only the area sizes go into the record here; the pixels are added later by
            // setCanvasAllPreColor and setCanvasAllColor, which look for this record at the end of
            // the list.
            ColorHistoryData histData = new ColorHistoryData(canvas_width, canvas_height, width, height, mSeq);
            mHistoryList.add(histData);
        }
    }

    /**
     *  全て塗りつぶしイベント終了時に設定
     * CanvasHistoryData.setCanvasAllStart();
     *  :
     *  CanvasHistoryData.setCanvasAllColor();
     */
    public static void setCanvasAllPreColor(){
        // Call before the fill to capture the old pixels and setCanvasAllColor after it to capture
        // the new ones, both into the last record.
        setCanvasAllColor(true);
    }

    public static void setCanvasAllColor(){
        setCanvasAllColor(false);
    }

    /**
     * Does nothing unless a step is open, and writes into the last record, so no other history
     * entry may be appended between setCanvasAllStart and this call; the stored area must fit
     * inside the canvas because getColorData does no range check.
     */
    private static void setCanvasAllColor(boolean preColor){
        // 履歴用リスト作成中
        if(mRunning == true) {
            // 最後尾のインデックスを取得
            ColorHistoryData data = mHistoryList.get(mHistoryList.size() - 1);

            CanvasData canvas = AlbumData.getSelectCanvasData();

            int col_num = 0;
            int width = 0;
            int height = 0;
            if(preColor == true){
                // The before and after areas are kept in separate fields and can differ in size,
                // so each pass uses its own dimensions.
                width = data.AllPaintNumWidthPre;
                height = data.AllPaintNumHeightPre;
            }else{
                width = data.AllPaintNumWidth;
                height = data.AllPaintNumHeight;
            }

            for(int y = 0; y < height; y++){
                for(int x = 0; x < width; x++){
                    ColorData col = canvas.getColorData(x, y);
                    if(preColor == true){
                        data.setAllPaintPreColor(col_num, col.R, col.G, col.B, col.A);
                    }else{
                        data.setAllPaintColor(col_num, col.R, col.G, col.B, col.A);
                    }
                    col_num++;
                }
            }
        }
    }

    /**
     * 現在のシークを取得
     * @return
     */
    public static int getSeq(){
        return mSeq;
    }

    /**
     * 現在のシークの最大を取得
     * @return
     */
    public static int getSeqMax(){
        // One past the Seq of the last record: records up to step 4 give 5, and an empty list
        // gives 0.
        int ret = 0;
        int size = mHistoryList.size();
        if(0 < size) {
            ColorHistoryData data = mHistoryList.get(size - 1);
            ret = data.Seq + 1;
        }

        return ret;
    }

    /**
     * シークの数値を前へ戻す
     */
    public static void undoSeq(){
        // Never goes below 0.
        if(mSeq > 0) {
            mSeq--;
        }
    }

    /**
     * シークの変更値を先へ進める
     */
    public static void redoSeq() {
        // Cannot pass getSeqMax, so redo stops after the newest recorded step.
        if (mSeq < CanvasHistoryData.getSeqMax()) {
            mSeq++;
        }
    }

    /**
     * 次のシークへ進める
     */
    public static void nextSeq(){
        // 履歴用リスト作成中
        if(mRunning == true) {
            // Advances only if something was recorded since the last call, so a gesture that wrote
            // nothing does not create an empty step.
            mRunning = false;
            mSeq++;
        }
    }
}
