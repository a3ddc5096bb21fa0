/*
 * Builds and runs the editor's color palette panel: a grid of preset colors painted in onDraw, a
 * scrollable user palette of saved colors, and a two-tab color picker with saturation and value
 * bars. The constructor wires all the passed-in widgets, sizes square cells from the screen width
 * and parks the panel off-screen. show and hide slide the panel in and out and keep the shared
 * EditCanvasStatus flag in step. A tap on a preset cell, a user color or the picker reaches the
 * caller as a ColorData through Callbacks. User colors are stored through EditPaletteData with the
 * DbAdapter, and drawPaletteEditColor rebuilds their views after each add or delete.
 */
package com.cyterex.bit8painter.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cyterex.bit8painter.R;
import com.cyterex.bit8painter.data.ApplicationData;
import com.cyterex.bit8painter.data.ColorData;
import com.cyterex.bit8painter.data.DbAdapter;
import com.cyterex.bit8painter.data.EditCanvasStatus;
import com.cyterex.bit8painter.data.EditPaletteData;
import com.cyterex.bit8painter.data.PaletteData;
import com.cyterex.bit8painter.view.colorpicker.ColorPicker;
import com.cyterex.bit8painter.view.colorpicker.SaturationBar;
import com.cyterex.bit8painter.view.colorpicker.ValueBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * onDraw paints the preset grid, and onTouch passes touches on mViewPalette to the gesture
 * detector, which maps them to preset colors.
 */
public class EditCanvasPaletteView extends View implements View.OnTouchListener
{
	private Context mContext;
	private Activity mActivity;
	private DbAdapter mDbAdapter;
	private Callbacks mCallBack;
	
	// パレット全体の背景
	private FrameLayout mViewPaletteBg;
	
	// 標準パレット
	private FrameLayout mViewPalette;
	private Paint mPaint;
	private int mPaletteColorWidth;
	private int mPaletteColorHeight;
	private int mViewPaletteWidth;
	private int mViewPaletteHeight;
	
	// ユーザーパレット
	private LinearLayout mViewPaletteEdit;
	private ScrollView mEditScroll;
	/**
	 * Positions here follow the child order in mViewPaletteEdit, which runs from the highest
	 * stored index down, so list position 0 holds stored index size-1.
	 */
	private List<EditColorData> mEditColorDataList = null;
	private static class EditColorData
	{
		private FrameLayout mView;
		private FrameLayout mViewColor;
	}
	
	// カラーピッカータブ
	private TabHost mTabHost;
	
	// カラーピッカー
	private ColorPicker mPicker;
	private SaturationBar mSaturationBar;
	private ValueBar mValueBar;
	
	// ジェスチャーリスナー
	private GestureDetector mGesture;
	
	// ユーザーパレット削除用ダイアログ
	private AlertDialog mDeleteMenuDlg;
	/**
	 * Holds the stored palette index of the last long-pressed user color; the delete dialog's
	 * single-delete item reads it.
	 */
	private int mDeleteIndex;
	
	// パレット追加上限エラー用ダイアログ
	private AlertDialog mAddLimitDlg;
	
	/**
	 * コンストラクタ
	 */
	public EditCanvasPaletteView(Activity activity, DbAdapter dbAdapter, FrameLayout aViewPaletteBg, FrameLayout viewPalette, LinearLayout viewPaletteEdit, ScrollView editScroll, TabHost tabHost, Button btnAddWhite, Button btnAddColor, ColorPicker picker, SaturationBar saturationBar, ValueBar valueBar, Callbacks callBack)
	{
		// The dialogs below are built with mActivity rather than this application context, because
		// an AlertDialog needs an activity window to show in.
		super(activity.getApplicationContext());
		
		// アクティビティを取得
		mActivity = activity;
		
		// DBアダプタ
		mDbAdapter = dbAdapter;
		
		// コンテキストを取得
		mContext = mActivity.getApplicationContext();
		
		// コールバックの設定
		mCallBack = callBack;
		
		// 標準パレット
		mViewPaletteBg = aViewPaletteBg;
		mViewPalette = viewPalette;
		
		// クリックを有効化
		mViewPalette.setOnTouchListener(this);
		
		// ユーザパレット
		mViewPaletteEdit = viewPaletteEdit;
		mEditScroll = editScroll;
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		// Integer division drops the remainder, so the palette can be narrower than the screen;
		// for example a 1080-pixel width over 16 columns gives 67-pixel cells and a 1072-pixel
		// palette.
		mPaletteColorWidth = ApplicationData.mScreenWidth / PaletteData.PALETTE_W_MAX;
		mPaletteColorHeight = mPaletteColorWidth;
		mViewPaletteWidth = mPaletteColorWidth * PaletteData.PALETTE_W_MAX;
		mViewPaletteHeight = mPaletteColorWidth * PaletteData.PALETTE_H_MAX;
		
		// 初期レイアウトを設定（非表示位置へ移動）
		TranslateAnimation tlansAnimation = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, 
			Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1);
		// A zero-length animation moves the panel down by one parent height at once, and GONE
		// keeps it hidden until show is called.
		tlansAnimation.setDuration(0);
		mViewPaletteBg.startAnimation(tlansAnimation);
		mViewPaletteBg.setVisibility(View.GONE);
		
		// Sizing the frame to exactly the cell grid keeps tap coordinates in line with the cells
		// drawn in onDraw.
		ViewGroup.LayoutParams params = mViewPalette.getLayoutParams();
		params.width = mViewPaletteWidth;
		params.height = mViewPaletteHeight;
		mViewPalette.setLayoutParams(params);
		
		// 白追加ボタン
		btnAddWhite.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// This only moves the picker to white; nothing is stored until the add button is
				// pressed.
				mPicker.setColor(Color.WHITE);
			}
		});
		
		// カラー追加ボタン
		btnAddColor.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Once the count reaches PALETTE_MAX the add is refused and the limit dialog is
				// shown instead. Only the RGB parts of the picker color are saved.
				if (EditPaletteData.getPaletteColorNum() < EditPaletteData.PALETTE_MAX) {
					
					// 選択中の色を取得
					int c = mPicker.getColor();
					
					// カラーパレットに追加
					EditPaletteData.addColorPicker(mDbAdapter, Color.red(c), Color.green(c), Color.blue(c));
					
					// 再描画
					drawPaletteEditColor();
				}
				else {
					mAddLimitDlg.show();
				}
			}
		});
		
		// カラーピッカータブを初期化
		mTabHost = tabHost;
		// setup() must run before addTab when the TabHost does not come from a TabActivity.
		mTabHost.setup();
		
		// tab1 (カラーピッカー)
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec("tab1");
		// Both tabs inflate the same indicator layout and differ only in label text and in the
		// content id they show.
		View rootView = View.inflate(mContext, R.layout.layout_edit_color_tab, null);
		TextView textView = (TextView) rootView.findViewById(R.id.TextView01);
		textView.setText(R.string.edit_color_tab_picker);
		tabSpec.setIndicator(rootView);
		tabSpec.setContent(R.id.tab1);
		mTabHost.addTab(tabSpec);
		
		// tab2 (プリセットカラー)
		tabSpec = mTabHost.newTabSpec("tab2");
		rootView = View.inflate(mContext, R.layout.layout_edit_color_tab, null);
		textView = (TextView) rootView.findViewById(R.id.TextView01);
		textView.setText(R.string.edit_color_tab_preset);
		tabSpec.setIndicator(rootView);
		tabSpec.setContent(R.id.tab2);
		mTabHost.addTab(tabSpec);
		
		// 最初のタブを選択
		mTabHost.setCurrentTab(0);
		
		// カラーピッカーを初期化
		mPicker = picker;
		mSaturationBar = saturationBar;
		mValueBar = valueBar;
		mPicker.addSaturationBar(mSaturationBar);
		mPicker.addValueBar(mValueBar);
		mPicker.setShowOldCenterColor(false);
		// Each picker selection is forwarded at once, alpha included, without being added to the
		// user palette.
		mPicker.setOnColorSelectedListener(new ColorPicker.OnColorSelectedListener() {
			@Override
			public void onColorSelected(int color) {
				ColorData colorData = new ColorData();
				colorData.setColor(Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color));
				
				// 選択色のコールバックで通知
				if (mCallBack != null) {
					mCallBack.callSelectColor(colorData);
				}
			}
		});
		
		// ジェスチャーリスナーを作成
		mGesture = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				
				// タップの位置を色に変換する
				int x = (int)e.getX() / mPaletteColorWidth;
				int y = (int)e.getY() / mPaletteColorHeight;
				
				// 色データを取得
				ColorData colorData = PaletteData.getPaletteColor((y * PaletteData.PALETTE_W_MAX) + x);
				
				// コールバックで通知
				if (mCallBack != null) {
					mCallBack.callSelectColor(colorData);
				}
				
				// 消費しない
				return false;
			}
		});
		
		// ユーザー設定パレット削除用ダイアログ
		CharSequence items[] = new CharSequence [] {
			getResources().getString(R.string.edit_color_delete_menu_all),
			getResources().getString(R.string.edit_color_delete_menu_select)
		};
		
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(mActivity);
		dlgBuilder.setTitle(R.string.edit_color_delete_menu_title);
		dlgBuilder.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
					case 0:
						// 全て削除
						int cnt = mEditColorDataList.size();
						int index = cnt - 1;
						for (int i = 0; i < cnt; i++) {
							mEditColorDataList.remove(index);
							EditPaletteData.removeColorPicker(mDbAdapter, index);
							index--;
						}
						drawPaletteEditColor();
						break;
					case 1:
						// 個別に削除
						mEditColorDataList.remove(mDeleteIndex);
						EditPaletteData.removeColorPicker(mDbAdapter, mDeleteIndex);
						drawPaletteEditColor();
						break;
				}
			}
		});
		dlgBuilder.setCancelable(true);
		mDeleteMenuDlg = dlgBuilder.create();
		
		// パレット追加上限エラー用ダイアログ
		dlgBuilder = new AlertDialog.Builder(mActivity);
		dlgBuilder.setTitle(R.string.edit_color_limit_dialog_title);
		dlgBuilder.setMessage(R.string.edit_color_limit_dialog_message);
		dlgBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 何もしない
			} 
		});
		dlgBuilder.setCancelable(true);
		mAddLimitDlg = dlgBuilder.create();
		
		// ユーザーパレットを作成
		ViewGroup.LayoutParams layoutParams = mViewPaletteEdit.getLayoutParams();
		// The user palette frame starts one cell high; the scroll view height is set in
		// drawPaletteEditColor.
		layoutParams.height = mPaletteColorHeight;
		mViewPaletteEdit.setLayoutParams(layoutParams);
		// The list must exist before drawPaletteEditColor runs, because that method clears it
		// first.
		mEditColorDataList = new ArrayList<EditColorData>();
		drawPaletteEditColor();
	}
	
	public interface Callbacks
	{
		void callSelectColor(ColorData color);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// 標準パレットを描画
		int top = 0;
		int left = 0;
		int cnt = 0;
		int color;
		for (int y = 0; y < PaletteData.PALETTE_H_MAX; y++) {
			left = 0;
			for (int x = 0; x < PaletteData.PALETTE_W_MAX; x++) {
				// cnt walks the presets row by row, so cell (x, y) shows index y * PALETTE_W_MAX +
				// x, the same mapping the tap handler uses.
				color = PaletteData.getPaletteColor(cnt).getColor();
				mPaint.setColor(color);
				canvas.drawRect(left, top, left + mPaletteColorWidth, top + mPaletteColorHeight, mPaint);
				left += mPaletteColorWidth;
				cnt++;
			}
			top += mPaletteColorHeight;
		}
		
		// ライン表示
		mPaint.setColor(getResources().getColor(R.color.bar_color));
		// Draws 4-pixel bars down the left and right edges of the grid.
		canvas.drawRect(0, 0, 4, mViewPaletteHeight, mPaint);
		canvas.drawRect(mViewPaletteWidth - 4, 0, mViewPaletteWidth, mViewPaletteHeight, mPaint);
		
		// Separators are 4 pixels high and centred on each row boundary, starting under the first
		// row; a fixed 15 of them are drawn.
		int start = mPaletteColorHeight - 2;
		for (int i = 0; i < 15; i++) {
			canvas.drawRect(0, start, mViewPaletteWidth, start + 4, mPaint);
			start += mPaletteColorHeight;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returning true keeps the move and up events coming, and GestureDetector needs them to
		// confirm a single tap.
		mGesture.onTouchEvent(event);
		return true;
	}
	
	public void show()
	{
		// The shared status flag makes repeat calls do nothing, so the slide is not restarted
		// while the panel is already up.
		if (EditCanvasStatus.getIsPaletteShow() == false) {
			
			// 現在の状態を変更
			EditCanvasStatus.setIsPaletteShow(true);
			
			// 画面下から上に上げるアニメーション
			TranslateAnimation tlansAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, 
				Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0);
			tlansAnimation.setDuration(200);
			
			mViewPaletteBg.setVisibility(View.VISIBLE);
			mViewPaletteBg.startAnimation(tlansAnimation);
			
			// 色選択を初期化
			mPicker.setColor(EditCanvasStatus.getSelectColor().getColorNoAlpha());
			// The picker starts at the current drawing color without alpha, and its old center
			// color is set to match.
			mPicker.setOldCenterColor(mPicker.getColor());
		}
	}
	
	public void hide()
	{
		// Once hidden, show is the only way back, since it checks the same flag.
		if (EditCanvasStatus.getIsPaletteShow() == true) {
			// 現在の状態を変更
			EditCanvasStatus.setIsPaletteShow(false);
			
			// 画面下へ下げるアニメーション
			TranslateAnimation tlansAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, 
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1);
			tlansAnimation.setDuration(200);
			
			mViewPaletteBg.setVisibility(View.GONE);
			mViewPaletteBg.startAnimation(tlansAnimation);
		}
	}
	
	private void drawPaletteEditColor()
	{
		// すべて削除
		mEditColorDataList.clear();
		mViewPaletteEdit.removeAllViews();
		
		// ユーザーデータを作成
		int paletteColorNum = EditPaletteData.getPaletteColorNum();
		// cnt starts at the last stored index and counts down, so the first cell shows the highest
		// index.
		int cnt = paletteColorNum - 1;
		LinearLayout layout = null;
		for (int i = 0; i < paletteColorNum; i++) {
			
			// A new horizontal row starts every 6 colors; 8 colors give rows of 6 and 2.
			if (i % 6 == 0) {
				// 横がいっぱいになったら、新しいビューを追加
				layout = new LinearLayout(mContext);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				mViewPaletteEdit.addView(layout);
			}
			
			EditColorData colorData = new EditColorData();
			colorData.mView = new FrameLayout(mContext);
			colorData.mViewColor = new FrameLayout(mContext);
			colorData.mView.addView(colorData.mViewColor);
			// The outer frame carries the color. The inner frame, sized to one cell and covered by
			// the user_palette drawable, takes the taps.
			colorData.mView.setBackgroundColor(EditPaletteData.getPaletteColor(cnt).getColor());
			
			// addView gave the inner frame default FrameLayout params, so getLayoutParams is not
			// null here.
			ViewGroup.LayoutParams params = colorData.mViewColor.getLayoutParams();
			params.width = mPaletteColorWidth;
			params.height = mPaletteColorHeight;
			colorData.mViewColor.setLayoutParams(params);
			colorData.mViewColor.setBackgroundResource(R.drawable.user_palette);
			
			// カラーをタップしたら選択色に設定
			colorData.mViewColor.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Finds the tapped view in the list by identity while counting down from
					// size-1, which turns list position into stored index; with 5 colors the
					// second cell gives index 3.
					int index = mEditColorDataList.size() - 1;
					for (Iterator<EditColorData> itr = mEditColorDataList.iterator(); itr.hasNext(); ) {
						EditColorData data = itr.next();
						if (data.mViewColor == v) {
							// 選択色のコールバックで通知
							if (mCallBack != null) {
								mCallBack.callSelectColor(EditPaletteData.getPaletteColor(index));
							}
							break;
						}
						
						index--;
					}
				}
			});
			
			colorData.mViewColor.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Uses the same position-to-index mapping. It returns true only when the view
					// is found, which consumes the long press so no click follows.
					int index = mEditColorDataList.size() - 1;
					boolean result = false;
					for (Iterator<EditColorData> itr = mEditColorDataList.iterator(); itr.hasNext(); ) {
						EditColorData data = itr.next();
						if (data.mViewColor == v) {
							mDeleteIndex = index;
							mDeleteMenuDlg.show();
							result = true;
							break;
						}
						
						index--;
					}
					
					return result;
				}
			});
			
			// リストに追加
			mEditColorDataList.add(colorData);
			
			// 横に配置
			layout.addView(colorData.mView);
			
			// カウンタを減らす
			cnt--;
		}
		
		// スクロールビューの高さを設定
		ViewGroup.LayoutParams scrollLayoutParmas = mEditScroll.getLayoutParams();
		// The scroll view is fixed at 2.1 cell heights, which is 140 pixels for 67-pixel cells.
		// fullScroll then returns it to the top row after each rebuild.
		scrollLayoutParmas.height = (int)(mPaletteColorHeight * 2.1f);
		mEditScroll.setLayoutParams(scrollLayoutParmas);
		mEditScroll.fullScroll(ScrollView.FOCUS_UP);
	}
}
