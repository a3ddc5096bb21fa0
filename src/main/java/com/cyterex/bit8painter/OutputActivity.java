/*
 * Lets the user export the selected canvas as an image, either shared through a chooser or saved
 * on the device. The size choice and a share counter are read from the database on create and
 * written back when leaving. The grid switch forces the largest scale and hides the size buttons.
 * Each share or save press raises the counter; when leaving with the counter at or above a set
 * threshold, an interstitial ad is shown first and the counter restarts at zero.
 */
package com.cyterex.bit8painter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.cyterex.bit8painter.ad.admob.AdMob;
import com.cyterex.bit8painter.common.Definitions;
import com.cyterex.bit8painter.common.PostPicture;
import com.cyterex.bit8painter.data.AlbumData;
import com.cyterex.bit8painter.data.ApplicationData;
import com.cyterex.bit8painter.data.CanvasData;
import com.cyterex.bit8painter.data.DbAdapter;
import com.cyterex.bit8painter.data.EditCanvasStatus;
import com.cyterex.bit8painter.view.OutputCanvasSurfaceView;

public class OutputActivity extends Activity implements View.OnClickListener {
	/**
	 * Scale of the output relative to the canvas in cells: Large is 16 times, Medium is 8 times
	 * and Small is 1 times. The database stores them as 2, 1 and 0.
	 */
	private enum ImageSizeType
	{
		Large,
		Medium,
		Small,
	};

	private DbAdapter mDbAdapter = null;
    private OutputCanvasSurfaceView _viewCanvas;
    private Button mBtnReturn;
    private Button mBtnLarge;
    private Button mBtnMedium;
    private Button mBtnSmall;
    private TextView mBtnShare;
    private TextView mBtnSave;
    private TextView mTxtImgSize;

    private Switch mSwGrid;

    /**
     * Stays Medium when the share table has no row.
     */
    private ImageSizeType mImageSizeType = ImageSizeType.Medium;
    private boolean mImageGrid = false;
    private AlertDialog mSaveDlg;
    /**
     * Counts share and save presses across visits, since it is loaded from and stored in the
     * database.
     */
    private int mShareCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_output);

		// Any failure during setup sends the user back through LogoActivity, which rebuilds the
		// shared data.
		try {
			initialize();
		} catch (Exception e) {
			Intent i = new Intent(getApplication(),LogoActivity.class);
            startActivity(i);
            finish();
		}
	}

	private void initialize() {
		// 出力設定取得
		mDbAdapter = new DbAdapter(this);
		getShareData(mDbAdapter);

        FrameLayout layout = (FrameLayout)this.findViewById(R.id.output_view_image);
        // The view receives the starting grid state here; later changes reach it through draw.
        _viewCanvas = new OutputCanvasSurfaceView(getApplicationContext(), mImageGrid);
        layout.addView(_viewCanvas);

        mBtnReturn = (Button)this.findViewById(R.id.output_btn_return);
        mBtnReturn.setOnClickListener(this);

        mBtnLarge = (Button)this.findViewById(R.id.output_btn_large);
        mBtnLarge.setOnClickListener(this);

        mBtnMedium = (Button)this.findViewById(R.id.output_btn_medium);
        mBtnMedium.setOnClickListener(this);

        mBtnSmall = (Button)this.findViewById(R.id.output_btn_small);
        mBtnSmall.setOnClickListener(this);

        mBtnShare = (TextView)this.findViewById(R.id.output_btn_share);
        mBtnShare.setOnClickListener(this);

        mBtnSave = (TextView)this.findViewById(R.id.output_btn_save);
        mBtnSave.setOnClickListener(this);

        mTxtImgSize = (TextView)this.findViewById(R.id.output_txt_image_size);

        mSwGrid = (Switch)this.findViewById(R.id.output_sw_grid);
        mSwGrid.setOnClickListener(this);
        mSwGrid.setChecked(mImageGrid);

        // Shows the pixel size for the size type loaded from the database.
        refreshImageSizeButton();

    	AlertDialog.Builder builder = new AlertDialog.Builder(OutputActivity.this);
        builder.setTitle(R.string.output_save_dialog_title);
        // The OK button only closes the dialog.
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int whichButton) {
            }
        });
        mSaveDlg = builder.create();
        mSaveDlg.setCancelable(true);

		AdMob.initBanner(this, (FrameLayout)findViewById(R.id.view_ad), ApplicationData.mSmartAdHeight, ApplicationData.mIsAdFree);
		AdMob.initInterstitial(this, ApplicationData.mIsAdFree);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back on key down leaves through returnCanvas, so the settings are saved; other keys get
		// default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			boolean ret = false;
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				returnCanvas();
				ret = true;
				break;
			}

			if (ret)
				return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		if (  mBtnReturn == v ) {
			returnCanvas();
		}
		if (  mBtnLarge == v ) {
			mImageSizeType = ImageSizeType.Large;
			refreshImageSizeButton();
		}

		if (mBtnMedium == v ) {
			mImageSizeType = ImageSizeType.Medium;
			refreshImageSizeButton();
		}

		if ( mBtnSmall == v ) {
			mImageSizeType = ImageSizeType.Small;
			refreshImageSizeButton();
		}

		// The shared running flag blocks a second export while one is in progress. The finally
		// block clears it even when post or save throws.
		if (  mBtnShare == v  || mBtnSave == v ) {
			if(EditCanvasStatus.getOutputRunning()){
				return;			// 既に出力処理中
			}

	        try{
				EditCanvasStatus.setOutputRunning(true);

				mShareCount++;
				// Grid output always uses Large, so a 32 by 32 canvas with the grid is exported at
				// 512 by 512.
				ImageSizeType sizeType = mImageGrid ? ImageSizeType.Large : mImageSizeType;
				int imgW = getImageSizeW(sizeType);
				int imgH = getImageSizeH(sizeType);
	        	if(mBtnShare == v){
	        		// BitmapをPNGファイルに保存し、共有先選択ダイアログ表示
	        		String title = this.getResources().getString(R.string.output_share_chooser_title);
	        		PostPicture.post(OutputActivity.this, imgW, imgH, mImageGrid, title);
	        	}else{
	        		// 端末に保存し、保存先を表示
		            String savepath = PostPicture.save(OutputActivity.this, imgW, imgH, mImageGrid);
		            // A null path means the save produced no file, so no dialog is shown.
		            if (savepath != null) {
		            	String message = this.getResources().getString(R.string.output_save_dialog_message);
		            	mSaveDlg.setMessage(message + "\r\n" + savepath);
		            	mSaveDlg.show();
		            }
	        	}
	        }finally{
				EditCanvasStatus.setOutputRunning(false);
	        }
		}

		if ( mSwGrid == v ) {
			// Reads the state after the click has toggled the switch, then refreshes both the size
			// label and the preview.
			mImageGrid = mSwGrid.isChecked();
			refreshImageSizeButton();
			_viewCanvas.draw(mImageGrid);
		}
	}

	private int getImageSizeW(ImageSizeType sizeType) {
		return getImageSize(true, sizeType);
	}
	private int getImageSizeH(ImageSizeType sizeType) {
		return getImageSize(false, sizeType);
	}
	/**
	 * Scales the selected canvas's cell width or height by the chosen factor. For example, a 24
	 * cell wide canvas at Medium gives 192 pixels.
	 */
	private int getImageSize(boolean isWidth, ImageSizeType sizeType) {
		CanvasData canvasData = AlbumData.getSelectCanvasData();
		int size = isWidth ? canvasData.getWidth() : canvasData.getHeight();
		switch (sizeType) {
		case Large:
			size = size * 16;
			break;
		case Medium:
			size = size * 8;
			break;
		case Small:
			size = size * 1;
			break;
		}

		return size;
	}
	private void refreshImageSizeButton() {

		// Grid mode forces Large, so the label shows the Large size and the size buttons are
		// hidden.
		if ( mImageGrid ) {
			String txt = this.getResources().getString(R.string.output_btn_img_size_title,
					getImageSizeW(ImageSizeType.Large), getImageSizeH(ImageSizeType.Large));
			mTxtImgSize.setText(txt);
			mBtnLarge.setVisibility(View.INVISIBLE);
			mBtnMedium.setVisibility(View.INVISIBLE);
			mBtnSmall.setVisibility(View.INVISIBLE);
		} else {
			String txt = this.getResources().getString(R.string.output_btn_img_size_title,
					getImageSizeW(mImageSizeType), getImageSizeH(mImageSizeType));
			mTxtImgSize.setText(txt);
			// Disables the button of the active size so only the other two can be pressed.
			mBtnLarge.setEnabled(mImageSizeType != ImageSizeType.Large);
			mBtnMedium.setEnabled(mImageSizeType != ImageSizeType.Medium);
			mBtnSmall.setEnabled(mImageSizeType != ImageSizeType.Small);
			mBtnLarge.setVisibility(View.VISIBLE);
			mBtnMedium.setVisibility(View.VISIBLE);
			mBtnSmall.setVisibility(View.VISIBLE);
		}
	}

	private void returnCanvas() {
		// 一時ファイル削除
		PostPicture.removeTemp(getApplicationContext());

		// The counter is reset before saving, so the stored count restarts at zero. Navigation
		// waits for the ad-closed callback instead of happening right away.
		if (mShareCount >= Definitions.SHARE_AD_SHOW_INTERSTITIAL_SHARE_COUNT) {
			mShareCount = 0;
			setShareData(mDbAdapter);
	        AdMob.showInterstitial(this, new AdMob.Callbacks() {
				@Override
				public void callInterstitialClosed() {
					// Canvas画面に遷移
					startActivity(new Intent( OutputActivity.this, EditActivity.class ));
			        OutputActivity.this.finish();
				}
			});
		} else {
			setShareData(mDbAdapter);
			// Canvas画面に遷移
			startActivity(new Intent( this, EditActivity.class ));
		    finish();
		}
	}

	private void getShareData(DbAdapter dbAdapter) {
		dbAdapter.open();
		Cursor cursor = dbAdapter.selectShare();
		if (cursor.moveToFirst()) {
			do {
				// Maps the stored code back: 0 is Small, 1 is Medium, any other value is Large. If
				// there are several rows, the last one wins.
				int sizeType = cursor.getInt(cursor.getColumnIndex("size"));
				switch (sizeType) {
				case 0:
					mImageSizeType = ImageSizeType.Small;
					break;
				case 1:
					mImageSizeType = ImageSizeType.Medium;
					break;
				default:
					mImageSizeType = ImageSizeType.Large;
					break;
				}

				// グリッドは保存値に関わらずOFFで開始する
				cursor.getInt(cursor.getColumnIndex("grid"));
				mImageGrid = false;
				// Restores the press count so the interstitial threshold counts across visits.
				mShareCount = cursor.getInt(cursor.getColumnIndex("count"));
			} while (cursor.moveToNext());
		}
		cursor.close();

		dbAdapter.close();
	}
	/**
	 * Inverse of the mapping in getShareData: Small is stored as 0, Medium as 1 and Large as 2.
	 */
	private void setShareData(DbAdapter dbAdapter) {
		int sizeType;
		switch ( mImageSizeType ) {
		case Small:
			sizeType = 0;
			break;
		case Medium:
			sizeType = 1;
			break;
		default:
			sizeType = 2;
			break;
		}

		// The grid flag is stored as 1 or 0 even though getShareData ignores it when loading.
		int grid = mImageGrid ? 1 : 0;

		dbAdapter.open();
		dbAdapter.updateShare(sizeType, grid, mShareCount);
		dbAdapter.close();
	}

}
