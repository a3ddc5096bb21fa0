/*
 * Builds a fixed palette of 96 opaque colors from a flat RGB table, three values per color, laid
 * out 6 wide by 16 high. initialize() must run before getPaletteColor, since the array is null
 * until then. Each call to initialize replaces every ColorData instance, so references taken
 * earlier keep the old objects.
 */
package com.cyterex.bit8painter.data;

/**
 * パレットデータ
 */

public class PaletteData {

    /**
     * Equals PALETTE_W_MAX times PALETTE_H_MAX (6 × 16 = 96). The table must hold 3 × 96 = 288
     * values.
     */
    public static final int PALETTE_MAX = 96;
    public static final int PALETTE_W_MAX = 6;
    public static final int PALETTE_H_MAX = 16;


    /**
     * Sixteen rows of 18 values each: six RGB triples per row, matching the 6 by 16 layout.
     */
    private static final int[] TBL_RGB =
            {26, 27, 28, 110, 118, 122, 156, 167, 174, 183, 196, 204, 212, 220, 224, 255, 255, 255,
                    7, 60, 68, 14, 103, 117, 23, 146, 166, 28, 171, 195, 106, 205, 219, 168, 226, 234,
                    8, 69, 58, 16, 117, 100, 26, 167, 141, 32, 196, 166, 107, 219, 202, 168, 234, 224,
                    8, 75, 44, 18, 129, 76, 29, 184, 108, 35, 215, 126, 108, 231, 177, 168, 241, 210,
                    55, 79, 18, 94, 136, 33, 134, 192, 48, 157, 226, 57, 196, 237, 128, 220, 245, 181,
                    85, 69, 12, 145, 119, 24, 207, 169, 38, 243, 199, 46, 247, 220, 111, 250, 235, 170,
                    83, 56, 10, 144, 96, 21, 203, 136, 32, 239, 160, 39, 246, 198, 109, 249, 221, 169,
                    83, 42, 8, 144, 71, 17, 203, 101, 27, 239, 119, 34, 245, 172, 108, 249, 207, 169,
                    85, 14, 17, 146, 24, 31, 208, 34, 44, 244, 41, 52, 248, 125, 130, 250, 179, 182,
                    83, 6, 57, 142, 13, 97, 202, 22, 139, 237, 27, 163, 244, 106, 199, 248, 168, 222,
                    69, 9, 83, 119, 19, 142, 168, 30, 201, 198, 37, 237, 220, 108, 243, 235, 168, 248,
                    55, 8, 83, 95, 18, 142, 135, 29, 201, 159, 36, 236, 197, 107, 243, 221, 168, 248,
                    29, 22, 68, 50, 38, 117, 71, 54, 166, 83, 63, 196, 152, 138, 219, 195, 187, 233,
                    21, 34, 68, 35, 58, 117, 51, 83, 167, 59, 97, 196, 137, 159, 219, 187, 200, 234,
                    6, 53, 78, 13, 92, 133, 21, 130, 189, 26, 153, 222, 106, 194, 235, 168, 219, 244,
                    8, 73, 76, 18, 125, 131, 29, 177, 186, 36, 208, 219, 108, 227, 233, 168, 239, 242};

    // 色データの配列
    private static ColorData[] mPaletteColors;

    /**
     * 初期化
     */
    public static void initialize() {
        mPaletteColors = new ColorData[PALETTE_MAX];

        // 色の初期化
        for (int i = 0, tbl = 0; i < PALETTE_MAX; i++, tbl += 3) {
            // Color i reads table entries 3i, 3i+1 and 3i+2. For example, i = 1 reads indices 3, 4
            // and 5. Alpha is fixed at 255.
            mPaletteColors[i] = new ColorData(TBL_RGB[tbl], TBL_RGB[tbl + 1], TBL_RGB[tbl + 2], 255);
        }
    }

    /**
     * 色を取得
     *
     * @param index 色データ位置
     * @return 色
     */
    public static ColorData getPaletteColor(int index) {
        // index must be within 0 to 95, or the array access throws. The shared instance is
        // returned, not a copy.
        return mPaletteColors[index];
    }

}
