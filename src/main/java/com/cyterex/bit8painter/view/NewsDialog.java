/*
 * Shows a news dialog with a single OK button, built from a layout with no title bar and a
 * transparent background. show(fm) does nothing while a dialog with the same tag is already
 * visible, which prevents duplicates. The OK listener must be set through
 * setOnOkButtonClickListener before the dialog is created, because onCreateDialog attaches
 * whatever listener is stored at that moment.
 */
package com.cyterex.bit8painter.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyterex.bit8painter.R;

public class NewsDialog extends DialogFragment {
	private Dialog dialog;
	private TextView btnOk;

	/**
	 * If this stays null, the OK button has no click handler, and the dialog closes only by other
	 * means such as a touch outside it.
	 */
	private View.OnClickListener okButtonClickListener = null;
	private static final String TAG = "news_dialog_fragment";

	public NewsDialog() { }

	public static NewsDialog getInstance() {
		return new NewsDialog();
	}

	public void show(FragmentManager fm) {
		if( isDialogShow(fm) ) return;
		super.show(fm, TAG);
	}

	/**
	 * The result is true only when the tagged fragment exists, has a dialog, and that dialog is
	 * currently showing.
	 */
	public boolean isDialogShow(FragmentManager fm) {

		NewsDialog targetDialog = (NewsDialog)fm.findFragmentByTag(TAG);

		if( targetDialog == null ) return false;

		Dialog dialog = targetDialog.getDialog();

		if( dialog == null ) return false;

		if( dialog.isShowing() == false) return false;

		return true;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		View view = getActivity().getLayoutInflater().inflate(R.layout.news_dialog, null, false);

		btnOk = (TextView)view.findViewById(R.id.btn_ok);

		dialog = new Dialog(getActivity());
		this.dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The listener is attached once here, so changing it later does not affect a dialog that
        // already exists.
        btnOk.setOnClickListener(this.okButtonClickListener);

		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		getResources().getDisplayMetrics();
		dialog.getWindow().setAttributes(lp);
	}

	public void setOnOkButtonClickListener(View.OnClickListener listener) {
		this.okButtonClickListener = listener;
	}
}
