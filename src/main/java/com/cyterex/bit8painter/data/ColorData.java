package com.cyterex.bit8painter.data;

import android.graphics.Color;

import com.cyterex.bit8painter.common.Definitions;

public class ColorData
{
	/** 色(Alpha) */	public int A;
	/** 色(Red) */		public int R;
	/** 色(Green) */	public int G;
	/** 色(Blue) */	public int B;

	/**
	 * コンストラクタ
	 */
	public ColorData()
	{
		//初期化
		clear();
	}

	/**
	 * コンストラクタ
	 * @param r
	 * @param g
	 * @param b
	 * @param a
	 */
	public ColorData(int r, int g, int b, int a)
	{
		setColor(r, g, b, a);
	}

	/**
	 * コンストラクタ
	 * @param color コピー元の色
	 */
	public ColorData(ColorData color)
	{
		setColor(color.R, color.G, color.B, color.A);
	}

	/**
	 * 一旦、色を「白」で塗りつぶす。
	 */
	public void clear()
	{
		// Blank is transparent white: alpha 0 with RGB 255, the exact value checkBlank tests for.
		A = Definitions.BLANK_COLOR_A;
		R = Definitions.BLANK_COLOR_R;
		G = Definitions.BLANK_COLOR_G;
		B = Definitions.BLANK_COLOR_B;
	}

	/**
	 * 渡された引数で色設定。
	 * @param r
	 * @param g
	 * @param b
	 * @param a
	 */
	public void setColor(int r, int g, int b, int a)
	{
		R = r;
		G = g;
		B = b;
		A = a;
	}

	/**
	 * ARGBで色を取得(int)
	 * @return
	 */
	public int getColor()
	{
		// Each channel is expected in 0..255, and Color.argb packs them into one int.
		return Color.argb(A, R, G, B);
	}

	/**
	 * RGBで色を取得(int)
	 * (Alpha値はないもの）
	 * @return
	 */
	public int getColorNoAlpha()
	{
		return Color.rgb(R, G, B);
	}

	/**
	 * 色が初期値かどうかチェック。
	 * @return 初期値ならtrue
	 */
	public boolean checkBlank()
	{
		return checkColor(Definitions.BLANK_COLOR_R, Definitions.BLANK_COLOR_G, Definitions.BLANK_COLOR_B, Definitions.BLANK_COLOR_A);
	}

	/**
	 * RGBで色チェック
	 * @return 色が一致すればtrue
	 */
	public boolean checkColor( int r, int g, int b)
	{
		// Alpha must be 255, so a transparent pixel with the same RGB does not match.
		return checkColor(r, g, b, 255);
	}

	/**
	 * ARGBで色チェック
	 * @return 色が一致すればtrue
	 */
	public boolean checkColor(int r, int g, int b, int a)
	{
		if (R != r) return false;
		if (G != g) return false;
		if (B != b) return false;
		if (A != a) return false;

		return true;
	}
}
