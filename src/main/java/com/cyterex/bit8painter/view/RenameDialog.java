/*
 * Dialog fragment that lets the user edit a title and returns the result to the hosting activity.
 * getInstance stores the item index and current title as arguments, and onAttach requires the
 * activity to implement ResultCallback. onCreateDialog builds the AlertDialog with the title
 * pre-filled and selected, then onStart disables OK until the text is edited. Both buttons report
 * through onSelect with the same index: the edited text for OK and an empty string for Cancel.
 */
package com.cyterex.bit8painter.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.cyterex.bit8painter.R;

public class RenameDialog extends DialogFragment {

    /**
     * The dialog never uses the index itself; it is passed back unchanged in every callback so the
     * caller can tell which item was meant.
     */
    public static RenameDialog getInstance(int idx, String title) {
        RenameDialog dialog = new RenameDialog();

        Bundle args = new Bundle();
        args.putInt("idx", idx);
        args.putString("title", title);
        dialog.setArguments(args);

        return dialog;
    }

    private EditText mEditTitle = null;
    private ResultCallback mCallback = null;

    /**
     * Text as it was just before the latest edit, captured in beforeTextChanged and compared in
     * afterTextChanged.
     */
    private String mEditTitleInputText;

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart shows the dialog, so its buttons exist only after that call; OK starts
        // disabled even though the field already holds the old title.
        AlertDialog dialog = (AlertDialog) getDialog();
        // Positive ButtonのEnable設定
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setEnabled(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // ResultCallbackの実装チェック
        if (!(activity instanceof ResultCallback)) {
            // An activity without ResultCallback fails here, when the dialog attaches, instead of
            // at the first button press.
            throw new ClassCastException("Unimplemented ResultCallback.");
        }

        mCallback = (ResultCallback) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.rename_dialog,null);
        builder.setView(view);

        mEditTitle = (EditText) view.findViewById(R.id.rename_dlg_edit);
        mEditTitle.setText(getArguments().getString("title"));
        // With the whole title selected, the first keystroke replaces it.
        mEditTitle.selectAll();

        // The watcher is added after setText, so filling in the old title does not enable OK.
        mEditTitle.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mEditTitleInputText = s.toString();
            }
            public void afterTextChanged(Editable s) {
                // Only an edit that changes the text enables OK; retyping the same character over
                // a one-character selection leaves it disabled. Once enabled it is never disabled
                // again, even if the text returns to the old title or becomes empty.
                if (!s.toString().equals(mEditTitleInputText)) {
                    AlertDialog dialog = (AlertDialog) getDialog();
                    // Positive ButtonのEnable設定
                    Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    positiveButton.setEnabled(true);
                }
            }
        });

        builder.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mCallback != null) {
                    // The title is read once, when OK is pressed, rather than tracked per
                    // keystroke.
                    SpannableStringBuilder title = (SpannableStringBuilder) mEditTitle.getText();
                    mCallback.onSelect(ResultType.OK, getArguments().getInt("idx"), title.toString());
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mCallback != null) {
                    // Touching outside the dialog cancels it without calling either button
                    // listener, so onSelect is not called then.
                    mCallback.onSelect(ResultType.Cancel, getArguments().getInt("idx"), "");
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        // Places the dialog near the top with a vertical margin of 0.2, a fraction of the screen
        // height, and keeps the soft keyboard shown for editing.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.TOP;
        lp.verticalMargin = 0.2f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        return dialog;
    }

    public enum ResultType {
        OK,
        Cancel,
    }

    public interface ResultCallback {
        void onSelect(ResultType result, int idx, String title);
    }
}
