package com.cyterex.bit8painter.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.cyterex.bit8painter.R;
import com.cyterex.bit8painter.data.AlbumData;
import com.cyterex.bit8painter.data.CanvasData;

import java.io.InputStream;

/**
 * Shows the picked image with OK and Cancel. OK reports the largest centred part of the image with
 * the selected canvas's aspect ratio; an image that can't be read reports (null, true) once the
 * dialog starts. The host closes the dialog in callCropImage. show() does nothing if one is
 * already visible.
 */
public class CropImageDialog extends DialogFragment {
	private Dialog dialog;
	private Uri mUri;
	private Bitmap mBitmap;
	private Callbacks mCallbacks;
	private static final String TAG = "crop_image_dialog_fragment";

	public CropImageDialog() { }

	public static CropImageDialog getInstance() {
		return new CropImageDialog();
	}

	public void setCropImageUri(Uri uri) {
		mUri = uri;
	}

	public void setCallbacks(Callbacks callbacks) {
		mCallbacks = callbacks;
	}

	public void show(FragmentManager fm) {
		CropImageDialog targetDialog = (CropImageDialog)fm.findFragmentByTag(TAG);
		if( targetDialog != null && targetDialog.getDialog() != null && targetDialog.getDialog().isShowing() ) return;
		super.show(fm, TAG);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		View view = getActivity().getLayoutInflater().inflate(R.layout.crop_image_dialog, null, false);

		mBitmap = null;
		try {
			InputStream in = getActivity().getContentResolver().openInputStream(mUri);
			mBitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		((ImageView)view.findViewById(R.id.crop_dlg_image)).setImageBitmap(mBitmap);

		view.findViewById(R.id.crop_dlg_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mCallbacks.callCropImage(cropBitmap(mBitmap), false);
			}
		});
		view.findViewById(R.id.crop_dlg_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		dialog = new Dialog(getActivity());
		// requestFeature has to come before setContentView, or Android throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reported here rather than in onCreateDialog, so the host's dismiss() finds the dialog
		// already shown.
		if( mBitmap == null ) mCallbacks.callCropImage(null, true);
	}

	/**
	 * A 300×200 image on a 16×16 canvas gives its centred 200×200 part.
	 */
	private static Bitmap cropBitmap(Bitmap src) {
		CanvasData canvas = AlbumData.getSelectCanvasData();
		int w = src.getWidth();
		int h = src.getHeight();
		if( w * canvas.getHeight() > h * canvas.getWidth() ) {
			w = Math.max(1, h * canvas.getWidth() / canvas.getHeight());
		} else {
			h = Math.max(1, w * canvas.getHeight() / canvas.getWidth());
		}
		return Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
	}

	public interface Callbacks {
		void callCropImage(Bitmap bitmap, boolean error);
	}
}
