/*
 * Holds process-wide app flags and values as public static fields with no logic; other classes
 * read and write them directly.
 */
package com.cyterex.bit8painter.data;

public class ApplicationData {
	public static boolean mIsAdFree;

	public static boolean mIsFirstLaunch;
	public static boolean mIsNewsShow;
	public static boolean mIsTablet;

	public static int mScreenWidth;
	public static int mSmartAdHeight;

	public static boolean mAppiraterChecked = false;

	public static boolean mIsStartTutorial;
	public static int mStartTutorialPageNo;

	public static int mVersionCode;
	public static String mVersionName = "";

	public static String mPurchaseToken = "";

	public static boolean mPreAdFree;

}
