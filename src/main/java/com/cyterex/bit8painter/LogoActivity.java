/*
 * Serves as the launch screen: it reads startup history from the database, sets the shared flags
 * in ApplicationData and then moves to the tutorial or the album. onCreate starts the consent
 * check and billing, then initialize reads the header row and computes screen values on the UI
 * thread before starting a background thread that runs run(). That thread loads album, palette and
 * undo data and keeps the screen up for a minimum time. It then waits for the consent form and the
 * ad-free ownership query, saves the new startup count, creates sample canvases on a first launch,
 * and starts the next activity.
 */
package com.cyterex.bit8painter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;

import com.cyterex.bit8painter.ad.GdprManager;
import com.cyterex.bit8painter.ad.admob.AdMob;
import com.cyterex.bit8painter.common.BillingBaseActivity;
import com.cyterex.bit8painter.common.PostPicture;
import com.cyterex.bit8painter.common.Util;
import com.cyterex.bit8painter.data.AlbumData;
import com.cyterex.bit8painter.data.AlbumSampleData;
import com.cyterex.bit8painter.data.ApplicationData;
import com.cyterex.bit8painter.data.CanvasHistoryData;
import com.cyterex.bit8painter.data.DbAdapter;
import com.cyterex.bit8painter.data.EditPaletteData;
import com.cyterex.bit8painter.data.PaletteData;

public class LogoActivity extends BillingBaseActivity implements Runnable {
	private Thread mMainThread = null;
	private DbAdapter mDbAdapter = null;
	/**
	 * Startup version code threshold: an existing install whose stored startup version code is
	 * below this value opens the tutorial at page 15 instead of skipping it.
	 */
	private int NEWS_VERSION_CODE_AD_FREE = 74;
	/**
	 * Set to the stored count plus one by getHeaderData on the UI thread, and written back by
	 * setHeaderData from the loader thread.
	 */
	private int startupCount = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppThemeLogo);
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_logo);

		// GDPR Consent Form
		GdprManager.checkGdpr(this, getApplicationContext());
		// BillingClientセットアップ
		initializeBilling();

		initialize();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		destroyBilling();

		// Interrupting makes any pending sleep in run throw InterruptedException, which ends run
		// without starting another activity.
		if (mMainThread != null && mMainThread.isAlive()) {
			mMainThread.interrupt();
		}
	}

	@Override
	public void run() {
		try {
			long loadStart = System.currentTimeMillis();

			loadData();

			long loadEnd = System.currentTimeMillis();
			// Keeps the splash visible at least two seconds: the load is padded to one second,
			// then one more second is added. A 300 ms load sleeps 700 ms and then 1000 ms, while a
			// 1500 ms load only adds 1000 ms.
			long procTime = loadEnd - loadStart;
			if(procTime < 1000) {
				Thread.sleep(1000 - procTime);
			}
			Thread.sleep(1000);

			// GDPR Consent Form closed待機
			//	同意フォーム表示中
			while(GdprManager.isShowConsentForm()){
				Thread.sleep(500);
			}

			// アドフリーの既購入フラグ取得
			queryOwnedAsync("com.cyterex.bit8painter.itemid.adfree");

			// 最終起動時処理
			LogoActivity.this.setHeaderData(mDbAdapter);

			// アドフリーOwned取得待ち
			int sleepcnt = 0;
			// Polls every 500 ms and gives up after the seventh sleep, about 3.5 seconds,
			// continuing with whatever ad-free state is set by then.
			while ( IsQueryOwnedRunning() ) {
				Thread.sleep(500);
				sleepcnt++;
				if(sleepcnt > 6) {
					break;
				}
			}

			// Both branches end in startNextActivity; only a first launch builds the sample
			// canvases before leaving.
			if (ApplicationData.mIsFirstLaunch) {
				// サンプル画像作成
				AlbumSampleData.createCanvasSampleData(getApplicationContext(), mDbAdapter);
				// 次の画面に遷移
				startNextActivity();
			} else {
				// 次の画面に遷移
				startNextActivity();
			}
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Clears mIsStartTutorial so the tutorial opens once per launch, and finishes this screen so
	 * back does not return to the splash.
	 */
	private void startNextActivity() {
		// TutorialまたはAlbumに遷移する
		if (ApplicationData.mIsStartTutorial) {
			ApplicationData.mIsStartTutorial = false;
			Intent intent = new Intent(this, TutorialActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, AlbumActivity.class);
			startActivity(intent);
		}

		finish();
	}

	private void initialize() {
		// 一時ファイル削除
		PostPicture.removeTemp(getApplicationContext());

		// 各種データ取得
		mDbAdapter = new DbAdapter(this);
		// Must run before the loader thread starts, because run depends on mIsFirstLaunch and
		// startupCount set here.
		getHeaderData(mDbAdapter);

		// タブレット判定取得
		ApplicationData.mIsTablet = this.getResources().getBoolean(R.bool.is_tablet);
		// 画面幅とスマートバナーの高さ取得
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		ApplicationData.mScreenWidth = dm.widthPixels;
		float screenHeightDp = Util.convertPx2Dp(dm.heightPixels, this);
		// Banner height in pixels by screen height in dp: up to 400 dp gives 32 dp, up to 720 dp
		// gives 50 dp, taller screens get 90 dp. For example, a 640 dp tall screen gets 50 dp.
		ApplicationData.mSmartAdHeight = (int)Util.convertDp2Px(screenHeightDp <= 400 ? 32 : (screenHeightDp <= 720 ? 50 : 90), this);

		// 広告初期化
		AdMob.initialize(this);

		// メインスレッドクラス
		mMainThread = new Thread(this);
		// Started last so that every value set above is in place before run reads it.
		mMainThread.start();
	}

	private void loadData() {
		// アルバムデータ作成
		AlbumData.initialize();
		// AlbumData is reset before being filled from the database with this background color.
		int bgColor = this.getResources().getColor(R.color.common_image_bg_color);
		AlbumData.setAlbumData(mDbAdapter, bgColor);

		// カラーデータ作成
		PaletteData.initialize();
		EditPaletteData.initialize();
		EditPaletteData.setColorPicker(mDbAdapter);

		// Undoデータ作成
		CanvasHistoryData.initialize();
	}

	private void getHeaderData(DbAdapter dbAdapter) {
		// バージョンコード取得
		ApplicationData.mVersionCode = getVersionCode(this);
		ApplicationData.mVersionName = getVersionName(this);

		// 起動カウント取得
		int lastStartupCount = 0;
		int lastStartupVersionCode = 0;
		dbAdapter.open();
		// If the header has several rows, the last one's values win; with no row, the counts stay
		// 0 and the launch is treated as the first.
		Cursor cursor = dbAdapter.selectHeader();
		if (cursor.moveToFirst()) {
			do {
				lastStartupCount = cursor.getInt(cursor.getColumnIndex("startup_count"));
				lastStartupVersionCode = cursor.getInt(cursor.getColumnIndex("startup_version_code"));
				ApplicationData.mPreAdFree = cursor.getInt(cursor.getColumnIndex("pre_ad_free")) != 0;
			} while (cursor.moveToNext());
		}
		cursor.close();
		dbAdapter.close();
		// バージョンアップ後の初回起動はお知らせを表示する
		ApplicationData.mIsNewsShow = lastStartupCount != 0 && lastStartupVersionCode != ApplicationData.mVersionCode;
		// Three cases: no prior startup means a full tutorial from page 0; a prior startup on a
		// version below the threshold, such as 70, means the tutorial from page 15; anything else
		// means no tutorial.
		if (lastStartupCount == 0) {
			// 初回起動、アプリーのチュートリアルを表示する
			ApplicationData.mIsFirstLaunch = true;
			ApplicationData.mStartTutorialPageNo = 0;
			ApplicationData.mIsStartTutorial = true;
		} else if (lastStartupVersionCode < NEWS_VERSION_CODE_AD_FREE){
			// 旧バージョンからのバージョンアップ、アドフリーのチュートリアルを表示する
			ApplicationData.mIsFirstLaunch = false;
			ApplicationData.mStartTutorialPageNo = 15;
			ApplicationData.mIsStartTutorial = true;
		} else {
			ApplicationData.mIsFirstLaunch = false;
			ApplicationData.mStartTutorialPageNo = 0;
			ApplicationData.mIsStartTutorial = false;
		}
		startupCount = lastStartupCount + 1;
	}
	private void setHeaderData(DbAdapter dbAdapter) {
		// 起動カウント更新
		dbAdapter.open();
		// アドフリー状態を書き込み
		dbAdapter.updateHeader(startupCount, ApplicationData.mVersionCode, ApplicationData.mIsAdFree);
		dbAdapter.close();
	}

	/**
	 * アプリのバージョンコードを取得します。
	 * @param context Context
	 * @return バージョンコード
	 */
	public static int getVersionCode(Context context) {
		PackageManager pm = context.getPackageManager();

		// Stays 0 when the package lookup fails.
		int versionCode = 0;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}
	/**
	 * アプリのバージョン名を取得します。
	 * @param context Context
	 * @return バージョン名
	 */
	public static String getVersionName(Context context) {
		PackageManager pm = context.getPackageManager();

		// Stays an empty name when the package lookup fails.
		String versionName = "";
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}

}
