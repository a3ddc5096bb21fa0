package com.cyterex.bit8painter.data;

/**
 * One undo step, and Type decides which fields are filled. Pen uses X, Y and a single before/after
 * color. AllClear uses the fill color plus a previous color per pixel. AllPaint holds full before
 * and after images.
 */
public class ColorHistoryData
{
	public enum HistoryType
	{
	 	Pen,
	 	AllClear,
	 	AllPaint
	}

	public HistoryType Type;

	public int A;
	public int R;
	public int G;
	public int B;

	public int PreA;
	public int PreR;
	public int PreG;
	public int PreB;
	
	public int X;
	public int Y;
	
	/** 順序 */
	public int Seq;

	//全消し用のデータ
	public int AllClearNum;
	public int[] AllClearPreA;
	public int[] AllClearPreR;
	public int[] AllClearPreG;
	public int[] AllClearPreB;

	//全フォース塗り用のデータ
	public int AllPaintNum;
	public int AllPaintNumWidth;
	public int AllPaintNumHeight;
	public int[] AllPaintA;
	public int[] AllPaintR;
	public int[] AllPaintG;
	public int[] AllPaintB;
	
	public int AllPaintNumPre;
	public int AllPaintNumWidthPre;
	public int AllPaintNumHeightPre;
	public int[] AllPaintPreA;
	public int[] AllPaintPreR;
	public int[] AllPaintPreG;
	public int[] AllPaintPreB;

	/**
	 * コンストラクタ（ペンタイプの場合）
	 * @param seq
	 * @param x
	 * @param y
	 * @param preR
	 * @param preG
	 * @param preB
	 * @param preA
	 * @param r
	 * @param g
	 * @param b
	 * @param a
	 */
	public ColorHistoryData(int seq, int x, int y,
			int preR, int preG, int preB, int preA, int r, int g, int b, int a)
	{
		this.Type = HistoryType.Pen;

		Seq = seq;

		R = r;
		G = g;
		B = b;
		A = a;

		X = x;
		Y = y;

		PreR = preR;
		PreG = preG;
		PreB = preB;
		PreA = preA;
	}

	/**
	 * コンストラクタ（全消しタイプの場合）
	 * @param pixNum
	 * @param seq
	 * @param r
	 * @param g
	 * @param b
	 * @param a
	 */
	public ColorHistoryData(int pixNum, int seq, int r, int g, int b, int a)
	{
		this.Type = HistoryType.AllClear;

		Seq = seq;

		// AllClear stores one fill color for every pixel; only the previous colors vary per pixel.
		R = r;
		G = g;
		B = b;
		A = a;

		// One previous color per pixel, so setAllClearPreColor indexes must be 0..pixNum-1.
		AllClearNum = pixNum;

		AllClearPreR = new int[pixNum];
		AllClearPreG = new int[pixNum];
		AllClearPreB = new int[pixNum];
		AllClearPreA = new int[pixNum];
	}

	/**
	 * AllClearの場合、変更前の色セット
	 * @param pixIndex
	 * @param preR
	 * @param preG
	 * @param preB
	 * @param preA
	 */
	public void setAllClearPreColor(int pixIndex, int preR, int preG, int preB, int preA)
	{
		AllClearPreR[pixIndex] = preR;
		AllClearPreG[pixIndex] = preG;
		AllClearPreB[pixIndex] = preB;
		AllClearPreA[pixIndex] = preA;
	}

	/**
	 * コンストラクタ（全塗りタイプの場合）
	 * @param widthNum
	 * @param heightNum
	 * @param preWidthNum
	 * @param preHeightNum
	 * @param seq
	 */
	public ColorHistoryData(int widthNum, int heightNum, int preWidthNum, int preHeightNum, int seq)
	{
		this.Type = HistoryType.AllPaint;

		Seq = seq;

		// Before and after sizes are kept separately because they can differ. For example, 16x16
		// after and 32x32 before give 256 and 1024 entries.
		AllPaintNum = widthNum * heightNum;
		AllPaintR = new int[AllPaintNum];
		AllPaintG = new int[AllPaintNum];
		AllPaintB = new int[AllPaintNum];
		AllPaintA = new int[AllPaintNum];

		AllPaintNumPre = preWidthNum * preHeightNum;
		AllPaintPreR = new int[AllPaintNumPre];
		AllPaintPreG = new int[AllPaintNumPre];
		AllPaintPreB = new int[AllPaintNumPre];
		AllPaintPreA = new int[AllPaintNumPre];

		AllPaintNumWidth = widthNum;
		AllPaintNumHeight = heightNum;
		AllPaintNumWidthPre = preWidthNum;
		AllPaintNumHeightPre = preHeightNum;
	}

	/**
	 * AllPaint用セット
	 * @param pixIndex
	 * @param r
	 * @param g
	 * @param b
	 * @param a
	 */
	public void setAllPaintColor(int pixIndex, int r, int g, int b, int a)
	{
		AllPaintR[pixIndex] = r;
		AllPaintG[pixIndex] = g;
		AllPaintB[pixIndex] = b;
		AllPaintA[pixIndex] = a;
	}
		
	/**
	 * AllPaint用セット
	 * @param pixIndex
	 * @param r
	 * @param g
	 * @param b
	 * @param a
	 * @param preR
	 * @param preG
	 * @param preB
	 * @param preA
	 */
	public void setAllPaintColor(int pixIndex, int r, int g, int b, int a,
			int preR, int preG, int preB, int preA)
	{
		// Writes both arrays at the same index, so pixIndex must fit the smaller of AllPaintNum
		// and AllPaintNumPre.
		setAllPaintColor(pixIndex, r, g, b, a);
		setAllPaintPreColor(pixIndex, preR, preG, preB, preA);
	}
	
	public void setAllPaintPreColor(int pixIndex, int preR, int preG, int preB, int preA)
	{
		AllPaintPreR[pixIndex] = preR;
		AllPaintPreG[pixIndex] = preG;
		AllPaintPreB[pixIndex] = preB;
		AllPaintPreA[pixIndex] = preA;
	}
}
