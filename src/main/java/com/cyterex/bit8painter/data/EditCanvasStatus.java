/*
 * Holds the canvas editor's state in static fields that every caller shares: the selected color,
 * display flags, the current and previous tool, the pen kind, busy flags for fill, output and
 * backup, and a dot-move or selection-rectangle state. clear() resets most of this at startup.
 * setIsMoveDot(MoveDotType) starts a move mode and prepares the rectangle fields for it. For
 * SelectionRect it marks corner 1 as unset with (-1, -1), which getIsMoveDotRectInit and
 * checkMoveDotRectSelect read. For SelectionMove it places the destination offset on corner 1, so
 * the destination rectangle starts over the source. Both rotation counters wrap within 0 to 3.
 */
package com.cyterex.bit8painter.data;

import android.graphics.Rect;

/**
 * 編集キャンバスの状態
 * EditCanvasStatus
 */
public class EditCanvasStatus {

    /**
     * ムーブ種別
     */
    public static enum MoveDotType {
        /**
         * 移動（キャンバス表示からドット要素のみ移動）
         */
        Move,
        /**
         * 回転
         */
        Rot,
        /**
         * 領域選択(キャンバスドットtouchによる範囲選択)
         */
        SelectionRect,
        /**
         * 領域移動(領域選択による選択範囲移動、変形処理)
         */
        SelectionMove
    }

    /**
     * 編集種別
     */
    public static enum EditType {
        /**
         * ペン
         */
        Pen,
        /**
         * スポイト
         */
        Dropper,
        /**
         * 表示移動
         */
        View,
        /**
         * ドット移動
         */
        Move
    }

    /**
     * ペン種別
     */
    public static enum EditPenType {
        /**
         * ペン
         */
        Pen,
        /**
         * 塗りつぶし
         */
        Fill,
        /**
         * 消しゴム
         */
        Eraser
    }

    // パレット表示フラグ
    private static boolean mIsPaletteShow;
    // ドット移動フラグ
    private static boolean mIsMoveDot;
    // 色選択
    private static ColorData mSelectColor = new ColorData();

    // グリッド表示
    private static boolean mIsGridDraw;
    // 透過色表示
    private static boolean mIsTransparentDraw;
    // ドット移動のX,Y,R位置
    private static int mMoveDotX;
    private static int mMoveDotY;
    /**
     * Only addMoveRR and addMoveRL change this, so it stays within 0 to 3. clear and both
     * setIsMoveDot overloads reset it to 0.
     */
    private static int mMoveDotR;
    // ドット動作タイプ
    private static MoveDotType mMoveDotType;

    // ムーブドット領域1(選択範囲用)
    private static int mMoveDotRectX1;
    /**
     * Corner 1 at (-1, -1) means no selection has started. SelectionRect mode sets this pair, and
     * getIsMoveDotRectInit tests for it.
     */
    private static int mMoveDotRectY1;
    // ムーブドット領域2
    private static int mMoveDotRectX2;
    private static int mMoveDotRectY2;
    // ムーブドット領域回転数(選択範囲移動用)
    private static int mMoveDotRectRot;
    // ムーブドット領域移動値(選択範囲移動用)
    private static int mMoveDotRectMoveX;
    /**
     * Top-left of the destination rectangle. getMoveDotRectDst places the selection's width and
     * height at this point.
     */
    private static int mMoveDotRectMoveY;
    // ムーブドット領域左右反転フラグ(選択範囲移動用)
    private static boolean mMoveDotRectReverseH;


    // 編集種別
    private static EditType mEditType;
    // 一時保存用の変数
    private static EditType mPreEditType;
    // 編集種別
    private static EditPenType mEditPenType;

    // 塗り潰し実行中(同時実行しないように)
    private static volatile boolean mFillRunning;
    // 画像出力実行中
    private static volatile boolean mOutputRunning;
    // バックアップ実行中
    private static volatile boolean mBackupRunning;
    // ペンツール表示
    private static boolean mIsPenToolShow;

    /**
     * 初期化
     *
     */
    public static void clear(int r, int g, int b, int a) {
        // setColor writes into the existing ColorData, so references already handed out by
        // getSelectColor see the new color. The selection rectangle, its move, rotation and
        // reverse fields, and mIsPenToolShow are left unchanged.
        mSelectColor.setColor(r, g, b, a);
        mIsPaletteShow = false;
        mIsMoveDot = false;
        // The grid is on after a reset, while the palette, dot move and transparency display are
        // off.
        mIsGridDraw = true;
        mIsTransparentDraw = false;
        mMoveDotX = 0;
        mMoveDotY = 0;
        mMoveDotR = 0;
        mMoveDotType = MoveDotType.Move;
        mEditType = EditType.Pen;
        mPreEditType = EditType.Pen;
        mEditPenType = EditPenType.Pen;
        mFillRunning = false;
        mOutputRunning = false;
        mBackupRunning = false;
    }

    /**
     * パレット表示フラグ取得
     *
     * @return mIsPaletteShow
     */
    public static boolean getIsPaletteShow() {
        return mIsPaletteShow;
    }

    /**
     * パレット表示フラグ設定
     *
     * @param is_palette_show trueの場合表示
     */
    public static void setIsPaletteShow(boolean is_palette_show) {
        mIsPaletteShow = is_palette_show;
    }

    /**
     * ドット移動フラグ取得
     *
     * @return mIsMoveDot
     */
    public static boolean getIsMoveDot() {
        return mIsMoveDot;
    }

    /**
     * ドット移動フラグ指定取得
     *
     * @return ドット移動中かつ mMoveDotType == type
     */
    public static boolean getIsMoveDot(MoveDotType type) {
        // While not moving, this returns false whatever mMoveDotType still holds from an earlier
        // mode.
        if (!mIsMoveDot) {
            return false;
        }
        return mMoveDotType == type;
    }


    /**
     * 選択範囲の選択中または移動中か
     *
     * @return 領域選択か領域移動の場合true
     */
    public static boolean getIsMoveDotSelection() {
        // True only while dot move is on and the type is one of the two selection modes.
        if (getIsMoveDot(MoveDotType.SelectionRect)) {
            return true;
        }
        if (getIsMoveDot(MoveDotType.SelectionMove)) {
            return true;
        }
        return false;
    }

    /**
     * ドットムーブタイプ取得
     *
     * @return mMoveDotType
     */
    public static MoveDotType getMoveDotType() {
        return mMoveDotType;
    }

    /**
     * 移動種別変更
     *
     * @param is_move_dot の場合はドット移動状態にする
     */
    public static void setIsMoveDot(boolean is_move_dot) {
        // Each call, whether it turns the move on or off, zeroes the X, Y and R offsets.
        mMoveDotX = 0;
        mMoveDotY = 0;
        mMoveDotR = 0;
        mIsMoveDot = is_move_dot;
    }

    /**
     * 移動種別変更
     *
     * @param move_dot_type 指定の移動になる
     */
    public static void setIsMoveDot(MoveDotType move_dot_type) {
        // The offsets are zeroed through setIsMoveDot(true) before the type is set.
        setIsMoveDot(true);
        mMoveDotType = move_dot_type;

        if (move_dot_type == MoveDotType.SelectionRect) {
            // ドット選択用
            mMoveDotRectX1 = -1;
            mMoveDotRectY1 = -1;
        } else if (move_dot_type == MoveDotType.SelectionMove) {
            // 選択部分変形用
            mMoveDotRectMoveX = mMoveDotRectX1;
            mMoveDotRectMoveY = mMoveDotRectY1;
            mMoveDotRectReverseH = false;
            mMoveDotRectRot = 0;
        }

    }


    /**
     * グリッド表示フラグ取得
     *
     * @return mIsGridDraw
     */
    public static boolean getIsGridDraw() {
        return mIsGridDraw;
    }

    /**
     * グリッド表示フラグ指定
     *
     * @param is_grid_draw trueの場合はグリットを描く
     */
    public static void setIsGridDraw(boolean is_grid_draw) {
        mIsGridDraw = is_grid_draw;
    }

    /**
     * 透過色表示フラグ取得
     *
     * @return mIsTransparentDraw
     */
    public static boolean getIsTransparentDraw() {
        return mIsTransparentDraw;
    }

    /**
     * 透過色表示フラグ指定
     *
     * @param is_transparent_draw trueの場合は透過色を描く
     */
    public static void setIsTransparentDraw(boolean is_transparent_draw) {
        mIsTransparentDraw = is_transparent_draw;
    }

    /**
     * ドット移動X位置
     *
     * @return mMoveDotX
     */
    public static int getMoveX() {
        return mMoveDotX;
    }

    /**
     * ドット+移動X位置
     *
     */
    public static void addMoveX(int add) {
        mMoveDotX += add;
    }

    /**
     * ドット移動Y位置
     *
     * @return mMoveDotY
     */
    public static int getMoveY() {
        return mMoveDotY;
    }

    /**
     * ドット＋移動Y位置
     *
     */
    public static void addMoveY(int add) {
        mMoveDotY += add;
    }

    /**
     * ドット移動R位置
     *
     * @return mMoveDotR
     */
    public static int getMoveR() {
        return mMoveDotR;
    }

    /**
     * ドット＋移動R位置(右回り)
     *
     */
    public static void addMoveRR() {
        // Wraps within 0 to 3, for example 3 becomes 0.
        mMoveDotR = (mMoveDotR + 1) % 4;
    }

    /**
     * ドット＋移動R位置(左回り)
     *
     */
    public static void addMoveRL() {
        // From 0 the value wraps to 3 explicitly, because (0 - 1) % 4 in Java gives -1 instead of
        // 3.
        if (mMoveDotR == 0) {
            mMoveDotR = 3;
        } else {
            mMoveDotR -= 1;
        }
    }

    /**
     * カラーピッカーの色取得
     *
     * @return 色取得
     */
    public static ColorData getSelectColor() {
        return mSelectColor;
    }

    /**
     * カラーピッカーの色指定
     *
     */
    public static void setSelectColor(ColorData color) {
        // Copies the four components into the held instance instead of keeping the argument
        // object.
        mSelectColor.setColor(color.R, color.G, color.B, color.A);
    }

    /**
     * 編集種別の状態を取得
     *
     * @return mEditType
     */
    public static EditType getEditType() {
        return mEditType;
    }

    /**
     * 前回の編集種別の状態を取得
     *
     * @return mPreEditType
     */
    private static EditType getPreEditType() {
        return mPreEditType;
    }

    /**
     * 前回の編集種別の状態を取得
     * <p/>
     * 表示移動、ドット移動の場合はペンを返す
     *
     * @return mPreEditType
     */
    public static EditType getPreEditTypeActive() {
        EditType edit_type = getPreEditType();
        // View and Move are display or move modes, so Pen is returned for them. For example,
        // switching Pen, then View, then Move leaves the previous type as View, and this returns
        // Pen.
        if (edit_type == EditType.View || edit_type == EditType.Move) {
            edit_type = EditType.Pen;
        }
        return edit_type;
    }

    /**
     * 編集種別の状態を指定
     *
     */
    public static void setEditType(EditType edit_type) {
        // Only one level of history is kept. Setting the same type twice makes the previous type
        // equal to the current one.
        mPreEditType = mEditType;
        mEditType = edit_type;
    }


    /**
     * ペン種別の状態を取得
     *
     * @return mEditPenType
     */
    public static EditPenType getEditPenType() {
        return mEditPenType;
    }

    /**
     * ペン種別の状態を指定
     *
     */
    public static void setEditPenType(EditPenType edit_pen_type) {
        mEditPenType = edit_pen_type;
    }

    /**
     * 塗り潰し実行中
     * @return mFillRunning
     */
    public static boolean getFillRunning() {
        return mFillRunning;
    }

    /**
     * The field is volatile, so a value set from a worker thread is seen by later reads on other
     * threads. The same holds for the output and backup flags below.
     */
    public static void setFillRunning(boolean fill_running) {
        mFillRunning = fill_running;
    }

    /**
     * 画像出力実行中
     * @return mOutputRunning
     */
    public static boolean getOutputRunning() {
        return mOutputRunning;
    }

    public static void setOutputRunning(boolean ouput_running) {
        mOutputRunning = ouput_running;
    }

    /**
     * バックアップ実行中
     * @return mBackupRunning
     */
    public static boolean getBackupRunning() {
        return mBackupRunning;
    }

    public static void setBackupRunning(boolean backup_running) {
        mBackupRunning = backup_running;
    }

    /**
     * ペンツール表示
     * @return mIsPenToolShow
     */
    public static boolean getIsPenToolShow() {
        return mIsPenToolShow;
    }

    public static void setIsPenToolShow(boolean is_pen_tool_show) {
        mIsPenToolShow = is_pen_tool_show;
    }

    //-----------------------------------------------------------------------------
    // 以下のMoveRectは選択領域変形関係用（ドット移動と共用できるものは共用）
    //-----------------------------------------------------------------------------

    /**
     * ムーブドット領域が初期化されているかチェック
     * @return mMoveDotRectX1が-1の場合は未選択（未初期化）
     */
    public static boolean getIsMoveDotRectInit() {
        // Both coordinates must be -1. Setting only X1 to -1 does not count as unset.
        if ((mMoveDotRectX1 == -1) && (mMoveDotRectY1 == -1)) {
            return true;
        }
        return false;
    }

    /**
     * ムーブドット領域取得1のXY設定
     * <p/>
     * 移動領域が指定された場合は最低座標をこの1になるようにする
     */
    public static void setMoveDotRectXY1(int x, int y) {
        mMoveDotRectX1 = x;
        mMoveDotRectY1 = y;
    }

    /**
     * ムーブドット領域取得2のXY設定
     * <p/>
     * 移動領域が指定された場合は最大座標をこの2になるようにする
     */
    public static void setMoveDotRectXY2(int x, int y) {
        mMoveDotRectX2 = x;
        mMoveDotRectY2 = y;
    }

    /**
     * ムーブドット領域取得1のX取得
     * <p/>
     * 移動領域が指定された場合は最低X座標はこの1になるようにする
     *
     * @return mMoveDotRectX1
     */
    public static int getMoveDotRectX1() {
        return mMoveDotRectX1;
    }

    /**
     * ムーブドット領域取得2のX取得
     * <p/>
     * 移動領域が指定された場合は最高X座標はこの2になるようにする
     *
     * @return mMoveDotRectX2
     */
    public static int getMoveDotRectX2() {
        return mMoveDotRectX2;
    }

    /**
     * ムーブドット領域取得1のY取得
     * <p/>
     * 移動領域が指定された場合は最低Y座標はこの1になるようにする
     *
     * @return mMoveDotRectY1
     */
    public static int getMoveDotRectY1() {
        return mMoveDotRectY1;
    }

    /**
     * ムーブドット領域取得2のY取得
     * <p/>
     * 移動領域が指定された場合は最高Y座標はこの2になるようにする
     *
     * @return mMoveDotRectY2
     */
    public static int getMoveDotRectY2() {
        return mMoveDotRectY2;
    }

    /**
     * ムーブドット領域W取得
     *
     * @return mMoveDotRectW=X2-X1
     */
    public static int getMoveDotRectW() {
        // The absolute difference, so it works whichever corner is larger. For example, X1 = 5 and
        // X2 = 2 give 3.
        return Math.max(mMoveDotRectX1, mMoveDotRectX2) - Math.min(mMoveDotRectX1, mMoveDotRectX2);
    }

    /**
     * ムーブドット領域H取得
     *
     *  @return mMoveDotRectH=Y2-Y1
     */
    public static int getMoveDotRectH() {
        return Math.max(mMoveDotRectY1, mMoveDotRectY2) - Math.min(mMoveDotRectY1, mMoveDotRectY2);
    }

    /**
     * 選択範囲
     *
     */
    public static Rect getMoveDotRectSrc() {
        // The top-left comes from the smaller coordinate on each axis, and right and bottom add
        // the width and height. For example, corners (5, 1) and (2, 4) give Rect(2, 1, 5, 4).
        int x1 = Math.min(mMoveDotRectX1, mMoveDotRectX2);
        int y1 = Math.min(mMoveDotRectY1, mMoveDotRectY2);
        return (new Rect(x1, y1, x1 + getMoveDotRectW(), y1 + getMoveDotRectH()));
    }

    /**
     * 変形後の配置範囲
     *
     */
    public static Rect getMoveDotRectDst() {
        // Same width and height as the source, placed at the move offset. mMoveDotRectRot and the
        // reverse flag do not change the size returned here.
        return (new Rect(mMoveDotRectMoveX, mMoveDotRectMoveY, mMoveDotRectMoveX + getMoveDotRectW(), mMoveDotRectMoveY + getMoveDotRectH()));
    }

    /**
     * ムーブドット領域移動X取得
     *
     * @return mMoveDotRectMoveX
     */
    public static int getMoveDotRectMoveX() {
        return mMoveDotRectMoveX;
    }

    /**
     * ムーブドット領域移動Y取得
     *
     * @return mMoveDotRectMoveY
     */
    public static int getMoveDotRectMoveY() {
        return mMoveDotRectMoveY;
    }

    /**
     * ムーブドット領域移動X取得
     * <p/>
     * 初期値からX移動を取得
     *
     * @return mMoveDotRectMoveX - Math.min(mMoveDotRectX1, mMoveDotRectX2)
     */
    public static int getMoveDotRectMoveXAdd() {
        // The offset of the destination from the source's left edge. For example, a move X of 7
        // and a smaller corner X of 2 give 5.
        return mMoveDotRectMoveX - Math.min(mMoveDotRectX1, mMoveDotRectX2);
    }

    /**
     * ムーブドット領域移動Y取得
     * <p/>
     * 初期値からY移動を取得
     *
     * @return mMoveDotRectMoveY - Math.min(mMoveDotRectY1, mMoveDotRectY2)
     */
    public static int getMoveDotRectMoveYAdd() {
        return mMoveDotRectMoveY - Math.min(mMoveDotRectY1, mMoveDotRectY2);
    }

    /**
     * ムーブドット領域移動値XY設定
     *
     *  @param x 移動X値
     *  @param y 移動Y値
     */
    public static void setMoveDotRectMoveXY(int x, int y) {
        mMoveDotRectMoveX = x;
        mMoveDotRectMoveY = y;
    }

    /**
     * ムーブドット領域選択チェック
     * <p/>
     * 1と2が一致しているかで判断
     *
     * false = 未選択、true = 選択済み
     */
    public static boolean checkMoveDotRectSelect() {
        // 初期状態？
        if (getIsMoveDotRectInit()) {
            // A selection that has not started is treated as unselected.
            return false;
        }
        // 座標指定が同じためＮＧ
        if (mMoveDotRectX1 == mMoveDotRectX2) {
            // A zero width or a zero height counts as unselected, even if the other axis differs.
            return false;
        }
        if (mMoveDotRectY1 == mMoveDotRectY2) {
            return false;
        }
        return true;
    }

    /**
     * ムーブドット領域選択設定
     * <p/>
     * 選択枠をキャンバス内に収める。負の座標は0、x/y(ドット数)を超える座標はx/yにする。2の方が小さい場合は入れ替え
     */
    public static void setMoveDotRectSelect(int x, int y) {
        // X1とX2を判断して
        if (mMoveDotRectX2 < mMoveDotRectX1) {
            // Corners are swapped first so that X1 <= X2 and Y1 <= Y2 before the bounds checks
            // below.
            int c = mMoveDotRectX1;
            mMoveDotRectX1 = mMoveDotRectX2;
            mMoveDotRectX2 = c;
        }
        if (mMoveDotRectY2 < mMoveDotRectY1) {
            int c = mMoveDotRectY1;
            mMoveDotRectY1 = mMoveDotRectY2;
            mMoveDotRectY2 = c;
        }

        // アップデート
        if (mMoveDotRectX1 < 0) {
            // After the corners are ordered, each coordinate below 0 becomes 0, and any other
            // coordinate above the limit is lowered to it, with the limit itself allowed. For
            // example, with x = 16, corners -3 and 20 become 0 and 16.
            mMoveDotRectX1 = 0;
        } else if (x < mMoveDotRectX1) {
            mMoveDotRectX1 = x;
        }
        if (mMoveDotRectX2 < 0) {
            mMoveDotRectX2 = 0;
        } else if (x < mMoveDotRectX2) {
            mMoveDotRectX2 = x;
        }

        // The same clamp is applied to Y, using y as the upper limit.
        if (mMoveDotRectY1 < 0) {
            mMoveDotRectY1 = 0;
        } else if (y < mMoveDotRectY1) {
            mMoveDotRectY1 = y;
        }
        if (mMoveDotRectY2 < 0) {
            mMoveDotRectY2 = 0;
        } else if (y < mMoveDotRectY2) {
            mMoveDotRectY2 = y;
        }

    }

    /**
     * ムーブドットの左右反転フラグ
     */
    public static boolean getMoveDotRectReverseH() {
        return mMoveDotRectReverseH;
    }

    /**
     * ムーブドットの左右反転フラグ指定
     *
     * @param rever trueの場合は反転
     */
    public static void setMoveDotRectReverseH(boolean rever) {
        mMoveDotRectReverseH = rever;
    }

    /**
     * ムーブドット領域回転R取得
     *
     * @return mMoveDotRectRot
     */
    public static int getMoveDotRectRot() {
        return mMoveDotRectRot;
    }

    /**
     * ムーブドット領域＋回転R（右）
     */
    public static void addMoveDotRectRotR() {
        // Same 0 to 3 wrap as addMoveRR, but for the selection being moved. For example, 3 becomes
        // 0.
        mMoveDotRectRot = (mMoveDotRectRot + 1) % 4;
    }

    /**
     * ムーブドット領域＋回転R（左）
     */
    public static void addMoveDotRectRotL() {
        // 0 wraps to 3, as in addMoveRL.
        if (mMoveDotRectRot == 0) {
            mMoveDotRectRot = 3;
        } else {
            mMoveDotRectRot -= 1;
        }
    }


}
