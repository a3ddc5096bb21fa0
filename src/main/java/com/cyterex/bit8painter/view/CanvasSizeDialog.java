package com.cyterex.bit8painter.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.cyterex.bit8painter.R;

/**
 * Lets the user pick a canvas width and height. OK reports them, Cancel reports 0 x 0. The title
 * and the OK text come from the caller, since the album creates and the editor resizes with it.
 * The host activity must implement ResultCallback.
 */
public class CanvasSizeDialog extends DialogFragment {

    /**
     * The sizes the thumbnail and zoom code know. Both spinners list them in this order and start
     * at the first one.
     */
    private static final Integer[] SIZES = {16, 24, 32, 48, 64, 96, 128, 160, 192};

    public static CanvasSizeDialog getInstance(String title, String okText) {
        CanvasSizeDialog dialog = new CanvasSizeDialog();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("okText", okText);
        dialog.setArguments(args);

        return dialog;
    }

    private ResultCallback mCallback = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // ResultCallbackの実装チェック
        if (!(activity instanceof ResultCallback)) {
            throw new ClassCastException("Unimplemented ResultCallback.");
        }

        mCallback = (ResultCallback) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getArguments().getString("title"));

        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.canvas_size_dialog, null);
        builder.setView(view);

        final Spinner spinnerWidth = (Spinner) view.findViewById(R.id.canvas_size_dlg_width);
        final Spinner spinnerHeight = (Spinner) view.findViewById(R.id.canvas_size_dlg_height);
        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(getActivity(), android.R.layout.simple_spinner_item, SIZES);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerWidth.setAdapter(adapter);
        spinnerHeight.setAdapter(adapter);

        builder.setPositiveButton(getArguments().getString("okText"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mCallback != null) {
                    // The spinners are read only here, so nothing is reported before OK.
                    mCallback.onSelect(ResultType.OK, SIZES[spinnerWidth.getSelectedItemPosition()],
                            SIZES[spinnerHeight.getSelectedItemPosition()]);
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mCallback != null) {
                    mCallback.onSelect(ResultType.Cancel, 0, 0);
                }
            }
        });

        AlertDialog dialog = builder.create();
        // A touch outside dismisses the dialog without calling onSelect.
        dialog.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.TOP;
        // With TOP gravity, the window sits 20% of the screen height below the top.
        lp.verticalMargin = 0.2f;
        dialog.getWindow().setAttributes(lp);

        return dialog;
    }

    public enum ResultType {
        OK,
        Cancel,
    }

    public interface ResultCallback {
        void onSelect(ResultType result, int width, int height);
    }
}
