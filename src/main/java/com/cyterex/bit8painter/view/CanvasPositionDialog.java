/*
 * Builds the resize-anchor dialog and hands the choice back to the host. getInstance puts the
 * title in the arguments, onAttach keeps the host as the callback, and onCreateDialog inflates the
 * layout and wires the nine buttons. Each click keeps the chosen PositionType in mPosition. OK and
 * Cancel both pass it to the callback together with the result type.
 */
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
import android.widget.RadioButton;

import com.cyterex.bit8painter.R;
import com.cyterex.bit8painter.data.CanvasData;

/**
 * Lets the user pick the anchor that a canvas resize keeps in place, on a 3x3 grid of radio
 * buttons. The centre is checked first. The host activity must implement ResultCallback.
 */
public class CanvasPositionDialog extends DialogFragment {

    /**
     * Button ids in CanvasData.PositionType order, so an index here is the enum ordinal.
     */
    private static final int[] RADIO_IDS = {
            R.id.canvas_position_dlg_tl, R.id.canvas_position_dlg_tc, R.id.canvas_position_dlg_tr,
            R.id.canvas_position_dlg_cl, R.id.canvas_position_dlg_cc, R.id.canvas_position_dlg_cr,
            R.id.canvas_position_dlg_bl, R.id.canvas_position_dlg_bc, R.id.canvas_position_dlg_br,
    };

    /**
     * The title goes in the arguments bundle rather than a field, so onCreateDialog can still read
     * it after the framework recreates the fragment.
     */
    public static CanvasPositionDialog getInstance(String title) {
        CanvasPositionDialog dialog = new CanvasPositionDialog();

        Bundle args = new Bundle();
        args.putString("title", title);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Current choice, reset to the centre each time the dialog is created.
     */
    private CanvasData.PositionType mPosition;

    private ResultCallback mCallback = null;

    /**
     * A host without ResultCallback fails here at attach time, not later when a button is pressed.
     */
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
        View view = inflater.inflate(R.layout.canvas_position_dialog, null);
        builder.setView(view);

        // The lookup follows RADIO_IDS order, so radioButtons[i] belongs to the PositionType with
        // ordinal i; for example, index 4 is CC.
        final RadioButton[] radioButtons = new RadioButton[RADIO_IDS.length];
        for (int i = 0; i < RADIO_IDS.length; i++) {
            radioButtons[i] = (RadioButton) view.findViewById(RADIO_IDS[i]);
        }

        mPosition = CanvasData.PositionType.CC;
        radioButtons[mPosition.ordinal()].setChecked(true);

        for (int i = 0; i < radioButtons.length; i++) {
            // This pairs each button with the enum constant at the same index, and the constant is
            // captured as final so each listener keeps its own position.
            final CanvasData.PositionType position = CanvasData.PositionType.values()[i];
            radioButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The buttons sit in three rows, not in one RadioGroup, so the others are
                    // unchecked here.
                    for (RadioButton radioButton : radioButtons) {
                        // Only the clicked button stays checked; tapping the bottom-right button,
                        // for example, clears the centre button that was checked first.
                        radioButton.setChecked(radioButton == v);
                    }
                    mPosition = position;
                }
            });
        }

        builder.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mCallback != null) {
                    // The position reported is whatever was last clicked, or CC if nothing was
                    // tapped.
                    mCallback.onSelect(ResultType.OK, mPosition);
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mCallback != null) {
                    // Cancel also passes the current position, so the host can tell the two apart
                    // only by ResultType.
                    mCallback.onSelect(ResultType.Cancel, mPosition);
                }
            }
        });

        AlertDialog dialog = builder.create();
        // A tap outside cancels the dialog without running either button listener, so the callback
        // is not called in that case.
        dialog.setCanceledOnTouchOutside(true);

        // The window sits at the top of the screen, pushed down by a fifth of the screen height.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.TOP;
        lp.verticalMargin = 0.2f;
        dialog.getWindow().setAttributes(lp);

        return dialog;
    }

    public enum ResultType {
        OK,
        Cancel,
    }

    public interface ResultCallback {
        void onSelect(ResultType result, CanvasData.PositionType position);
    }
}
