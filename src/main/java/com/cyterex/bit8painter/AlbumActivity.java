/*
 * Album screen for browsing and managing canvases. Almost all album state lives in static
 * AlbumData, and this activity only reads or changes it there. The grid adapter reads canvases by
 * position, so each change is followed by a rebuild of the sort index and a grid refresh. Dialogs
 * report back through the three onSelect overloads. Database writes go through the one DbAdapter
 * created in initialize. Every screen change except the gallery link finishes this activity, so
 * coming back always runs initialize again.
 */
package com.cyterex.bit8painter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyterex.bit8painter.ad.admob.AdMob;
import com.cyterex.bit8painter.common.Definitions;
import com.cyterex.bit8painter.data.AlbumData;
import com.cyterex.bit8painter.data.ApplicationData;
import com.cyterex.bit8painter.data.CanvasData;
import com.cyterex.bit8painter.data.CanvasHistoryData;
import com.cyterex.bit8painter.data.ColorData;
import com.cyterex.bit8painter.data.DbAdapter;
import com.cyterex.bit8painter.data.EditCanvasStatus;
import com.cyterex.bit8painter.data.PaletteData;
import com.cyterex.bit8painter.view.CanvasSizeDialog;
import com.cyterex.bit8painter.view.NewsDialog;
import com.cyterex.bit8painter.view.RenameDialog;
import com.cyterex.bit8painter.view.SortDialog;

/**
 * Album screen: a grid of every canvas in the stored sort order. A tap opens the canvas in the
 * editor (or marks it in select mode), a long-press offers rename and favourite.
 */
public class AlbumActivity extends Activity implements View.OnClickListener, CanvasSizeDialog.ResultCallback, RenameDialog.ResultCallback, SortDialog.ResultCallback {

    /**
     * Every AlbumData write and delete is given this adapter. It is created before anything else
     * in initialize.
     */
    private DbAdapter mDbAdapter = null;
    /**
     * Read once, then used as the background for thumbnails, new canvases and copies.
     */
    private int mBgColor;

    private GridView mGridView = null;
    private AlbumAdapter mAdapter = null;

    /**
     * Exactly one of the two bars is visible at a time; setSelectMode switches them.
     */
    private LinearLayout mFrmMenu = null;
    private LinearLayout mFrmSelect = null;

    private Button mBtnNew = null;
    private Button mBtnSort = null;
    private Button mBtnSelect = null;
    private Button mBtnCopy = null;
    private Button mBtnDelete = null;
    private Button mBtnCancel = null;
    private Button mBtnInfo = null;
    private Button mBtnBackup = null;
    private Button mBtnTutorial = null;
    private Button mBtnAdFree = null;
    private Button mBtnGallery = null;

    /**
     * Built once and reused for both the New and Copy limit checks.
     */
    private AlertDialog mLimitDlg = null;
    private AlertDialog mDeleteDlg = null;

    /**
     * In select mode a tap marks a canvas instead of opening it.
     */
    private boolean mIsSelectMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //** Remove Background Title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //** Layout Resource
        setContentView(R.layout.activity_album);

        // If setup throws anywhere, the user is sent to LogoActivity and this screen closes.
        try {
            //** Initialize Value
            initialize();
        } catch(Exception e) {
            Intent intent = new Intent(this, LogoActivity.class);
            startActivity(intent);
            finish();
        }
    }

    //*** Initialize Value
    private void initialize() {
        mDbAdapter = new DbAdapter(this);
        mBgColor = getResources().getColor(R.color.common_image_bg_color);

        //** Back from the editor: the opened canvas's pixels are no longer needed
        AlbumData.releaseSelectCanvasData();
        // Marks left over from an earlier select mode are dropped.
        AlbumData.clearSelected();
        // The order is built before the adapter is attached, so it is ready when the grid first
        // asks for items.
        AlbumData.createAlbumSortIdx();

        mFrmMenu = (LinearLayout)findViewById(R.id.album_frm_menu);
        mFrmSelect = (LinearLayout)findViewById(R.id.album_frm_select);

        mBtnNew = initButton(R.id.album_btn_new);
        mBtnSort = initButton(R.id.album_btn_sort);
        mBtnSelect = initButton(R.id.album_btn_select);
        mBtnCopy = initButton(R.id.album_btn_copy);
        mBtnDelete = initButton(R.id.album_btn_delete);
        mBtnCancel = initButton(R.id.album_btn_cancel);
        mBtnInfo = initButton(R.id.album_btn_info);
        mBtnBackup = initButton(R.id.album_btn_backup);
        mBtnTutorial = initButton(R.id.album_btn_tutorial);
        mBtnAdFree = initButton(R.id.album_btn_ad_free);
        mBtnGallery = initButton(R.id.album_btn_gallery);

        //** Ad-free is bought only once
        if (ApplicationData.mIsAdFree) {
            mBtnAdFree.setVisibility(View.GONE);
        }

        //** Grid
        mAdapter = new AlbumAdapter();
        mGridView = (GridView)findViewById(R.id.album_grid);
        mGridView.setAdapter(mAdapter);
        // Whether a tap opens the canvas or toggles its mark is decided inside selectCanvas.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectCanvas(position);
            }
        });
        // Returning true consumes the long-press, so no tap is delivered after it.
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showCanvasMenu(position);
                return true;
            }
        });

        // Must run after mAdapter is set, because setSelectMode calls notifyDataSetChanged on it.
        setSelectMode(false);

        //** Initialize Dialog
        initializeDialog();

        //===== Ad =================================================
        FrameLayout frameLayoutAd = (FrameLayout)findViewById(R.id.view_ad);
        // The ad-free flag is passed in, so the banner setup sees whether the user has paid.
        AdMob.initBanner(this, frameLayoutAd, ApplicationData.mSmartAdHeight, ApplicationData.mIsAdFree);
        //==========================================================

        //** News after an update, once
        if (ApplicationData.mIsNewsShow) {
            // The flag is cleared before the dialog shows, so a later initialize in this process
            // does not show it again.
            ApplicationData.mIsNewsShow = false;
            final NewsDialog newsDlg = NewsDialog.getInstance();
            newsDlg.setOnOkButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newsDlg.dismiss();
                }
            });
            newsDlg.show(getFragmentManager());
        }
    }

    private Button initButton(int id) {
        Button button = (Button)findViewById(id);
        button.setOnClickListener(this);
        return button;
    }

    //*** Initialize Dialog
    private void initializeDialog() {
        //** Limit Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.album_limit_dialog_title);
        // The message resource takes the limit as a format argument.
        builder.setMessage(String.format(getResources().getString(R.string.album_limit_dialog_message), Definitions.ALBUM_CANVAS_LIMIT));
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            //*** onClick
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        mLimitDlg = builder.create();

        //** Delete Confirm Dialog
        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.album_delete_dialog_title);
        builder.setMessage(R.string.album_delete_dialog_message);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            //*** onClick
            public void onClick(DialogInterface dialog, int which) {
                // Leaving select mode after the delete clears the marks and redraws the grid.
                AlbumData.deleteSelectCanvasData(mDbAdapter);
                setSelectMode(false);
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            //*** onClick
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        mDeleteDlg = builder.create();
    }

    //*** Select Mode On/Off
    private void setSelectMode(boolean isSelectMode) {
        mIsSelectMode = isSelectMode;
        if (!isSelectMode) {
            // Marks are cleared only when leaving select mode; entering it keeps the current
            // marks.
            AlbumData.clearSelected();
        }
        mFrmMenu.setVisibility(isSelectMode ? View.GONE : View.VISIBLE);
        mFrmSelect.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);
        // The redraw is needed because item backgrounds depend on mIsSelectMode.
        mAdapter.notifyDataSetChanged();
    }

    //*** Sort And Redraw
    private void refreshAlbum() {
        // The index is rebuilt before notifying, because a new canvas, title or favourite can
        // change an item's position.
        AlbumData.createAlbumSortIdx();
        mAdapter.notifyDataSetChanged();
    }

    //*** Tap On A Canvas
    private void selectCanvas(int position) {
        //** Select Mode: mark or unmark
        if (mIsSelectMode) {
            // Flips the mark. The canvas stays closed while in select mode.
            AlbumData.setSelected(position, !AlbumData.getSelected(position));
            mAdapter.notifyDataSetChanged();
            return;
        }

        //** Open in the editor with a fresh history and tool state
        AlbumData.setSelectIndex(position);
        CanvasHistoryData.clear();
        ColorData color = PaletteData.getPaletteColor(0);
        EditCanvasStatus.clear(color.R, color.G, color.B, color.A);

        Intent intent = new Intent(AlbumActivity.this, EditActivity.class);
        startActivity(intent);
        // Finishing keeps the album off the back stack.
        finish();
    }

    //*** Long-press Menu
    private void showCanvasMenu(final int position) {
        // Captured as final so the menu callback changes this same object and keeps its position.
        final CanvasData canvasData = AlbumData.getCanvasData(position);
        String[] items = {
                getResources().getString(R.string.album_menu_rename),
                getResources().getString(canvasData.getIsFavorite() ? R.string.album_menu_favorite_off : R.string.album_menu_favorite_on)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            //*** onClick
            public void onClick(DialogInterface dialog, int which) {
                // The menu has only two items, so any other index means the favourite toggle.
                if (which == 0) {
                    //** Rename
                    RenameDialog.getInstance(position, canvasData.getTitle()).show(getFragmentManager(), "RenameDialog");
                } else {
                    //** Favorite
                    canvasData.setIsFavorite(!canvasData.getIsFavorite());
                    // The object is changed in memory first, then saved, then re-sorted.
                    AlbumData.saveSelectCanvasFavorite(position, mDbAdapter);
                    refreshAlbum();
                }
            }
        });
        builder.create().show();
    }

    /**
     * The three onSelect overloads differ only by the ResultType of the dialog that answers.
     * Cancel results are ignored.
     */
    @Override
    //*** CanvasSizeDialog Result
    public void onSelect(CanvasSizeDialog.ResultType type, int width, int height) {
        if (type == CanvasSizeDialog.ResultType.OK) {
            // The new canvas is filled with the common background colour.
            AlbumData.createCanvasData(mDbAdapter, width, height, mBgColor);
            refreshAlbum();
        }
    }

    @Override
    //*** RenameDialog Result
    public void onSelect(RenameDialog.ResultType result, int idx, String title) {
        if (result == RenameDialog.ResultType.OK) {
            // Rename works through the select index. idx is the position the long-press menu was
            // opened for, and the title is set on that canvas before it is saved.
            AlbumData.setSelectIndex(idx);
            AlbumData.getSelectCanvasData().setTitle(title);
            AlbumData.saveSelectCanvasTitle(mDbAdapter);
            refreshAlbum();
        }
    }

    @Override
    //*** SortDialog Result
    public void onSelect(SortDialog.ResultType result, int albumSort) {
        if (result == SortDialog.ResultType.OK) {
            // The new order is applied in memory and saved to the database.
            AlbumData.setAlbumSort(albumSort);
            AlbumData.saveAlbumSort(albumSort, mDbAdapter);
            refreshAlbum();
        }
    }

    @Override
    //*** onDispatchKeyEvent
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back leaves the app.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back on key-down finishes the app screen and consumes the event. Every other key and
            // action goes to the default handling.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    return true;
            }
        };
        return super.dispatchKeyEvent(event);
    }

    @Override
    //*** onClick
    public void onClick(View v) {
        //** New
        if (mBtnNew == v) {
            // A new canvas is blocked once the list reaches the limit. For example, with a limit
            // of 10 and 10 canvases, the limit dialog shows.
            if (AlbumData.getListNum() >= Definitions.ALBUM_CANVAS_LIMIT) {
                mLimitDlg.show();
            } else {
                CanvasSizeDialog.getInstance(getResources().getString(R.string.album_new_dialog_title), getResources().getString(R.string.album_new_dialog_ok)).show(getFragmentManager(), "CanvasSizeDialog");
            }
        }

        //** Sort
        if (mBtnSort == v) {
            SortDialog.getInstance(AlbumData.getAlbumSort()).show(getFragmentManager(), "SortDialog");
        }

        //** Select
        if (mBtnSelect == v) {
            setSelectMode(true);
        }

        //** Copy
        if (mBtnCopy == v) {
            int count = AlbumData.getSelectedCount();
            if (count > 0) {
                // The whole copy must fit. For example, with a limit of 10, 8 canvases and 3
                // marked, 8 + 3 = 11 > 10, so the limit dialog shows; with 2 marked the sum is
                // exactly 10 and the copy runs.
                if (AlbumData.getListNum() + count > Definitions.ALBUM_CANVAS_LIMIT) {
                    mLimitDlg.show();
                } else {
                    AlbumData.copySelectCanvasData(mDbAdapter, mBgColor);
                    // The order is rebuilt here, and setSelectMode then clears the marks and
                    // redraws the grid.
                    AlbumData.createAlbumSortIdx();
                    setSelectMode(false);
                }
            }
        }

        //** Delete
        if (mBtnDelete == v) {
            // With nothing marked, Delete does nothing and no confirmation is shown.
            if (AlbumData.getSelectedCount() > 0) {
                mDeleteDlg.show();
            }
        }

        //** Cancel
        if (mBtnCancel == v) {
            setSelectMode(false);
        }

        //** Info
        if (mBtnInfo == v) {
            startActivity(new Intent(AlbumActivity.this, InfoActivity.class));
            finish();
        }

        //** Backup
        if (mBtnBackup == v) {
            startActivity(new Intent(AlbumActivity.this, BackupActivity.class));
            finish();
        }

        //** Tutorial
        if (mBtnTutorial == v) {
            // The tutorial always starts from its first page when opened from here.
            ApplicationData.mStartTutorialPageNo = 0;
            startActivity(new Intent(AlbumActivity.this, TutorialActivity.class));
            finish();
        }

        //** Ad-free
        if (mBtnAdFree == v) {
            startActivity(new Intent(AlbumActivity.this, BillingActivity.class));
            finish();
        }

        //** Gallery
        if (mBtnGallery == v) {
            try {
                // Opens the app link first. If no app handles it, it falls back to the web link,
                // which is not caught again. This screen stays open.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Definitions.TWITTER_GALLERY_APP_URL)));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Definitions.TWITTER_GALLERY_WEB_URL)));
            }
        }
    }

    //*** Grid Adapter
    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Count, items and ids all come from AlbumData, so the grid mirrors its current order.
            return AlbumData.getListNum();
        }

        @Override
        public Object getItem(int position) {
            return AlbumData.getCanvasData(position);
        }

        @Override
        public long getItemId(int position) {
            return AlbumData.getId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view keeps its old image, title, star and background. Each one is set
            // again below for the current position.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.album_item, parent, false);
            }
            CanvasData canvasData = AlbumData.getCanvasData(position);

            ImageView image = (ImageView)convertView.findViewById(R.id.album_item_img);
            image.setImageBitmap(AlbumData.getThumbnailBitmap(position, mBgColor));

            TextView title = (TextView)convertView.findViewById(R.id.album_item_title);
            title.setText(canvasData.getTitle());

            convertView.findViewById(R.id.album_item_favorite).setVisibility(canvasData.getIsFavorite() ? View.VISIBLE : View.INVISIBLE);

            //** Marked in select mode
            convertView.setBackgroundColor(mIsSelectMode && AlbumData.getSelected(position) ? getResources().getColor(R.color.tool_bar_select_color) : Color.TRANSPARENT);

            return convertView;
        }
    }
}
