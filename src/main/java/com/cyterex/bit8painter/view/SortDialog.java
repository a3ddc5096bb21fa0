/*
 * Dialog fragment that lets the user pick the album sort order with four radio buttons and returns
 * the choice to the hosting activity. getInstance stores the current order as an argument.
 * onCreateDialog checks the matching button and keeps the working choice in mAlbumSort, which each
 * button's click listener overwrites. OK or Cancel passes it to ResultCallback.onSelect on the
 * activity checked in onAttach.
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
import com.cyterex.bit8painter.common.Definitions;

public class SortDialog extends DialogFragment {

    /**
     * albumSort is expected to be one of the Definitions.ALBUM_SORT_ constants; any other value
     * preselects None.
     */
    public static SortDialog getInstance(int albumSort) {
        SortDialog dialog = new SortDialog();

        Bundle args = new Bundle();
        args.putInt("albumSort", albumSort);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Working choice: set from the argument when the dialog is built and changed by radio button
     * clicks.
     */
    private int mAlbumSort;

    private ResultCallback mCallback = null;

    @Override
    public void onStart() {
        super.onStart();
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
        View view = inflater.inflate(R.layout.sort_dialog, null);
        builder.setView(view);

        final RadioButton radioButtonUpdate = (RadioButton) view.findViewById(R.id.radioButton_sort_update);
        final RadioButton radioButtonTitle = (RadioButton) view.findViewById(R.id.radioButton_sort_title);
        final RadioButton radioButtonFavorite = (RadioButton) view.findViewById(R.id.radioButton_sort_favorite);
        final RadioButton radioButtonNone = (RadioButton) view.findViewById(R.id.radioButton_sort_none);

        // 1: Update, 2: Title, 3: Favorite, それ以外: None
        mAlbumSort = getArguments().getInt("albumSort");
        // An argument outside the three named cases, say 7, checks None, but mAlbumSort stays 7
        // until a button is clicked, so pressing OK at once returns 7 rather than ALBUM_SORT_NONE.
        switch (mAlbumSort) {
            case Definitions.ALBUM_SORT_UPDATE:
                radioButtonUpdate.setChecked(true);
                break;
            case Definitions.ALBUM_SORT_TITLE:
                radioButtonTitle.setChecked(true);
                break;
            case Definitions.ALBUM_SORT_FAVORITE:
                radioButtonFavorite.setChecked(true);
                break;
            default:
                radioButtonNone.setChecked(true);
                break;
        }

        // The setChecked calls above do not fire these click listeners, so only the user's taps
        // change mAlbumSort.
        radioButtonFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ラジオボタン Favoriteを選択
                mAlbumSort = Definitions.ALBUM_SORT_FAVORITE;
            }
        });
        radioButtonTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ラジオボタン Titleを選択
                mAlbumSort = Definitions.ALBUM_SORT_TITLE;
            }
        });
        radioButtonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ラジオボタン Updateを選択
                mAlbumSort = Definitions.ALBUM_SORT_UPDATE;
            }
        });
        radioButtonNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ラジオボタン Noneを選択
                mAlbumSort = Definitions.ALBUM_SORT_NONE;
            }
        });

        // OK reports the value of the last button tapped, or the argument if none was tapped.
        builder.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mCallback != null) {
                    mCallback.onSelect(ResultType.OK, mAlbumSort);
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mCallback != null) {
                    // Cancel also passes mAlbumSort, which may already hold a value tapped before
                    // cancelling; only the ResultType tells the two results apart.
                    mCallback.onSelect(ResultType.Cancel, mAlbumSort);
                }
            }
        });

        AlertDialog dialog = builder.create();
        // Touching outside dismisses the dialog without calling either button listener, so
        // onSelect is not called at all.
        dialog.setCanceledOnTouchOutside(true);

        // Places the dialog near the top with a vertical margin of 0.2, a fraction of the screen
        // height, like RenameDialog but without forcing the soft keyboard.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.TOP;
        lp.verticalMargin = 0.2f;
        dialog.getWindow().setAttributes(lp);

        return dialog;
    }

    /**
     * Tells the caller which button closed the dialog; both values come with mAlbumSort.
     */
    public enum ResultType {
        OK,
        Cancel,
    }

    public interface ResultCallback {
        void onSelect(ResultType result, int albumSort);
    }
}
