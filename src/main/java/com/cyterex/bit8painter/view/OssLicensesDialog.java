/*
 * Shows the app's open source license page, loaded from a bundled asset into a WebView, with a
 * close button. show(fm) skips the call while a dialog with the same tag is already showing.
 * onCreateDialog builds a borderless window with no title, and onActivityCreated then resizes it
 * to 90 percent of the screen.
 */
package com.cyterex.bit8painter.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyterex.bit8painter.R;

public class OssLicensesDialog extends DialogFragment {
	private Dialog dialog;
	private TextView btnClose;
	private WebView webView;

	private static final String TAG = "oss_licenses_dialog_fragment";

	public OssLicensesDialog() { }

	public static OssLicensesDialog getInstance() {
		return new OssLicensesDialog();
	}

	public void show(FragmentManager fm) {
		if( isDialogShow(fm) ) return;
		super.show(fm, TAG);
	}

	/**
	 * The result is true only when the tagged fragment exists, has a dialog, and that dialog is
	 * showing.
	 */
	public boolean isDialogShow(FragmentManager fm) {

		OssLicensesDialog targetDialog = (OssLicensesDialog)fm.findFragmentByTag(TAG);

		if( targetDialog == null ) return false;

		Dialog dialog = targetDialog.getDialog();

		if( dialog == null ) return false;

		if( dialog.isShowing() == false) return false;

		return true;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		View view = getActivity().getLayoutInflater().inflate(R.layout.oss_licenses_dialog, null, false);

		btnClose = (TextView)view.findViewById(R.id.btn_close);
		webView = (WebView)view.findViewById(R.id.webView);

		dialog = new Dialog(getActivity());
		this.dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// This full-size layout is replaced by the 90 percent size set in onActivityCreated.
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setCanceledOnTouchOutside(true);

		webView.loadUrl("file:///android_asset/licensesform.html");

		return dialog;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateDialog, so the dialog field is already set. On a 1080 by 1920
		// screen the window becomes 972 by 1728, with each product truncated to an int.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		lp.width = (int)(metrics.widthPixels * 0.9);
		lp.height = (int)(metrics.heightPixels * 0.9);
		dialog.getWindow().setAttributes(lp);
	}

}
