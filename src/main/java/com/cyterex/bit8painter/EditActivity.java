/*
 * Runs the pixel-art editing screen: initialize wires the canvas surface, the palette, the
 * toolbar, the popup menu and the dialogs, and then toolbar taps, menu picks, the zoom bar, the
 * back key and view callbacks all change the shared static state held in EditCanvasStatus and
 * EditCanvasDrawData. After each change, refreshToolBar rebuilds every toolbar control from that
 * state and redraws the canvas, so handlers set state first and refresh last. Canvas resizing
 * chains the position dialog into the size dialog. Image import passes through a permission
 * request, a document picker and a crop dialog. Leaving the screen shows an interstitial before
 * opening the album, and onPause writes the selected canvas and its display flags back through the
 * DbAdapter.
 */
package com.cyterex.bit8painter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TabHost;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyterex.bit8painter.ad.admob.AdMob;
import com.cyterex.bit8painter.data.AlbumData;
import com.cyterex.bit8painter.data.ApplicationData;
import com.cyterex.bit8painter.data.CanvasData;
import com.cyterex.bit8painter.data.CanvasHistoryData;
import com.cyterex.bit8painter.data.ColorData;
import com.cyterex.bit8painter.data.DbAdapter;
import com.cyterex.bit8painter.data.EditCanvasStatus;
import com.cyterex.bit8painter.view.CanvasPositionDialog;
import com.cyterex.bit8painter.view.CanvasSizeDialog;
import com.cyterex.bit8painter.view.CropImageDialog;
import com.cyterex.bit8painter.view.EditCanvasDrawData;
import com.cyterex.bit8painter.view.EditCanvasPaletteView;
import com.cyterex.bit8painter.view.EditCanvasSurfaceView;
import com.cyterex.bit8painter.view.colorpicker.ColorPicker;
import com.cyterex.bit8painter.view.colorpicker.SaturationBar;
import com.cyterex.bit8painter.view.colorpicker.ValueBar;

import java.io.IOException;

/**
 * The activity is its own listener for clicks, long clicks, both canvas dialogs and permission
 * results, so each handler tells its source apart by comparing the view reference, the result type
 * or the request code.
 */
public class EditActivity extends Activity implements View.OnClickListener, View.OnLongClickListener, CanvasSizeDialog.ResultCallback, CanvasPositionDialog.ResultCallback, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Created in initialize; the same adapter loads the selected canvas there and saves it again
     * in onPause.
     */
    private DbAdapter mDbAdapter = null;
    private EditCanvasSurfaceView _viewCanvas;
    private EditCanvasPaletteView _viewPalette;
    /**
     * Swatch that shows the current pen color; refreshToolBar swaps it to a transparency icon or
     * to white when the selected color is blank.
     */
    private FrameLayout _viewPenColor;
    /**
     * Overlay that refreshToolBar makes visible only while the edit type is Move.
     */
    private FrameLayout _frmMoveCanvas;
    private Button _btnReturn;
    private Button _btnMenu;
    private Button _btnUndo;
    private Button _btnRedo;
    private Button _btnPaletteCancel;
    private Button _btnMoveDotSelect;
    private Button _btnMoveDotUp;
    private Button _btnMoveDotLeft;
    private Button _btnMoveDotRight;
    private Button _btnMoveDotDown;
    private Button _btnMoveDotRotLeft;
    private Button _btnMoveDotRotRight;
    private Button _btnSelectionSelect;
    private Button _btnSelectionReverseH;
    private Button _btnSelectionRot;
    private Button _btnSelectionReset;
    /**
     * Popup offering pen, fill and eraser; it is visible exactly while EditCanvasStatus reports
     * the pen tool as shown, and onClick places it horizontally under the pen button before
     * showing it.
     */
    private FrameLayout _frmPenTool;
    private FrameLayout _frmPenToolPen;
    private FrameLayout _frmPenToolEra;
    private FrameLayout _frmPenToolFil;
    private FrameLayout _frmPen;
    private FrameLayout _frmPenIcon;
    private FrameLayout _frmDropper;
    private FrameLayout _frmDropperIcon;
    private FrameLayout _frmPalette;
    private FrameLayout _frmView;
    private FrameLayout _frmViewIcon;
    private FrameLayout _frmMove;
    private FrameLayout _frmMoveIcon;
    /**
     * Zoom control with range 0 to 100; the user drags it, and the canvas pushes its own zoom back
     * into it through callZoomSeekBar.
     */
    private SeekBar _seekBar;

    /**
     * Built once in initialize; onClick rewrites the titles of its first two items before each
     * show so they read as on or off.
     */
    private PopupMenu mPopupMenu;
    /**
     * Confirmation for clearing the canvas, shared by the menu's clear item and the long press on
     * the pen button while the eraser is active.
     */
    private AlertDialog mAllClearDlg;
    /**
     * Shown when an image import fails, either while the crop dialog is being set up or when the
     * crop reports an error.
     */
    private AlertDialog mErrorDlg;
    /**
     * Anchor picked in the position dialog, held until the size dialog returns so resizeCanvas can
     * use it.
     */
    private CanvasData.PositionType mCanvasPosition;
    /**
     * One crop dialog instance, reused for every import; each pick sets a new source Uri and a new
     * callback on it.
     */
    private CropImageDialog mCropImageDlg;

    /**
     * The request asks for all three permissions, but onRequestPermissionsResult reads only one
     * result: Android reports results in the order requested, so the first entry decides below
     * Android 13 and the third, READ_MEDIA_IMAGES, from Android 13 on, where the legacy storage
     * permissions are always denied.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_MEDIA_IMAGES,
    };
    /**
     * Request codes let onRequestPermissionsResult resume the action that asked for storage
     * access: sharing opens OutputActivity, importing opens the image picker.
     */
    private static final int REQUEST_EXTERNAL_STORAGE_SHARE = 1;
    private static final int REQUEST_EXTERNAL_STORAGE_IMPORT_IMAGE = 2;

    /**
     * Tags the document-picker request so onActivityResult handles only that result.
     */
    private static final int CHOSE_FILE_CODE = 12345;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit);

        // initialize loads the selected canvas and touches many views; any exception there
        // abandons the editor instead of leaving a half-built screen.
        try {
            initialize();
        }
        catch (Exception e) {
            // On failure the user is sent to LogoActivity and this activity is finished, so back
            // navigation does not return to the broken editor.
            Intent intent = new Intent(EditActivity.this, LogoActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onSelect(CanvasPositionDialog.ResultType type, CanvasData.PositionType position) {
        // First step of a resize: a cancelled position dialog ends the chain here, and an OK
        // stores the anchor and opens the size dialog.
        if (type == CanvasPositionDialog.ResultType.OK) {
            mCanvasPosition = position;
            // This activity also receives the size dialog's result through the other onSelect
            // overload, which completes the resize.
            CanvasSizeDialog.getInstance(getResources().getString(R.string.canvas_size_dialog_resize_title), getResources().getString(R.string.canvas_size_dialog_resize_ok)).show(getFragmentManager(), "CanvasSizeDialog");
        }
    }


    @Override
    public void onSelect(CanvasSizeDialog.ResultType type, int width, int height) {
        // Only an OK resizes; the stored mCanvasPosition decides on which side the canvas grows or
        // shrinks.
        if (type == CanvasSizeDialog.ResultType.OK) {
            EditCanvasDrawData.resizeCanvas(width, height, mCanvasPosition);
            // The resize can change the undo history and the canvas bounds, so the toolbar and
            // canvas are refreshed right away.
            refreshToolBar();
        }
    }


    private void initialize() {
        // setSelectCanvasData has to run before any getSelectCanvasData call below, which read the
        // grid and transparency flags from the loaded canvas.
        mDbAdapter = new DbAdapter(this);
        AlbumData.setSelectCanvasData(mDbAdapter);

        // Copies the canvas's saved display flags into the shared edit state; onPause copies them
        // back the other way.
        EditCanvasStatus.setIsGridDraw(AlbumData.getSelectCanvasData().getIsGridDraw());
        EditCanvasStatus.setIsTransparentDraw(AlbumData.getSelectCanvasData().getIsTransparentDraw());

        FrameLayout canvas_surface_view = (FrameLayout)findViewById(R.id.edit_view_canvas);
        // The surface view reports color picks, paint strokes and zoom changes through these
        // callbacks so the toolbar stays in step with it.
        _viewCanvas = new EditCanvasSurfaceView(getApplicationContext(), new EditCanvasSurfaceView.Callbacks() {
            @Override
            public void callDropperColor() {
                // After the dropper picks a color the editor goes back to Pen mode, so the next
                // touch paints with the picked color.
                EditCanvasStatus.setEditType(EditCanvasStatus.EditType.Pen);
                refreshToolBar();
            }

            @Override
            public void callPaintColor() {
                refreshToolBar();
            }

            @Override
            public void callZoomSeekBar(int zoom) {
                // setProgress from code makes the seek bar report fromUser as false, so this
                // update does not feed back into setScalZoomSeek.
                _seekBar.setProgress(zoom);
            }
        });
        canvas_surface_view.addView(_viewCanvas);

        TabHost tabHost = (TabHost)findViewById(R.id.tabHost);
        ColorPicker picker = (ColorPicker)findViewById(R.id.picker);
        SaturationBar saturationbar = (SaturationBar)findViewById(R.id.saturationbar);
        ValueBar valuebar = (ValueBar)findViewById(R.id.valuebar);
        FrameLayout edit_view_palette_bg = (FrameLayout)findViewById(R.id.edit_view_palette_bg);
        FrameLayout edit_view_palette = (FrameLayout)findViewById(R.id.edit_view_palette);
        LinearLayout edit_view_palette_edit_color = (LinearLayout)findViewById(R.id.edit_view_palette_edit_color);
        ScrollView edit_view_palette_edit_color_scroll = (ScrollView)findViewById(R.id.edit_view_palette_edit_color_scroll);
        Button edit_btn_palette_edit_color_white = (Button)findViewById(R.id.edit_btn_palette_edit_color_white);
        Button edit_btn_palette_edit_color_add = (Button)findViewById(R.id.edit_btn_palette_edit_color_add);
        // Assigned before the palette view is built because the palette callback below paints this
        // swatch.
        _viewPenColor = (FrameLayout)findViewById(R.id.edit_view_palette_color);
        // The palette view gets the color picker, saturation and value bars, tab host and edit
        // buttons, and reports a chosen color through callSelectColor.
        _viewPalette = new EditCanvasPaletteView(this, mDbAdapter, edit_view_palette_bg, edit_view_palette, edit_view_palette_edit_color, edit_view_palette_edit_color_scroll, tabHost, edit_btn_palette_edit_color_white, edit_btn_palette_edit_color_add, picker, saturationbar, valuebar, new EditCanvasPaletteView.Callbacks() {
            @Override
            public void callSelectColor(ColorData color) {
                // Choosing a color stores it, paints the swatch, closes the palette and switches
                // to Pen, so the next canvas touch draws with it.
                EditCanvasStatus.setSelectColor(color);
                _viewPenColor.setBackgroundColor(color.getColor());
                _viewPalette.hide();
                EditCanvasStatus.setEditType(EditCanvasStatus.EditType.Pen);
                refreshToolBar();
            }
        });
        edit_view_palette.addView(_viewPalette);

        // Initial swatch color; the final refreshToolBar in initialize replaces it with the
        // transparency icon or white when the selected color is blank.
        _viewPenColor.setBackgroundColor(EditCanvasStatus.getSelectColor().getColor());

        // Every toolbar button registers this activity as its listener, and onClick tells them
        // apart by comparing view references.
        _btnReturn = (Button)findViewById(R.id.edit_btn_return);
        _btnReturn.setOnClickListener(this);
        _btnMenu = (Button)findViewById(R.id.edit_btn_menu);
        _btnMenu.setOnClickListener(this);
        _btnUndo = (Button)findViewById(R.id.edit_btn_undo);
        _btnUndo.setOnClickListener(this);
        _btnRedo = (Button)findViewById(R.id.edit_btn_redo);
        _btnRedo.setOnClickListener(this);

        // Move-dot and selection buttons; refreshToolBar shows only the group that matches the
        // active move-dot type.
        _btnMoveDotSelect = (Button)findViewById(R.id.canvas_btn_move_dot_select);
        _btnMoveDotSelect.setOnClickListener(this);
        _btnMoveDotUp = (Button)findViewById(R.id.canvas_btn_move_dot_up);
        _btnMoveDotUp.setOnClickListener(this);
        _btnMoveDotLeft = (Button)findViewById(R.id.canvas_btn_move_dot_left);
        _btnMoveDotLeft.setOnClickListener(this);
        _btnMoveDotRight = (Button)findViewById(R.id.canvas_btn_move_dot_right);
        _btnMoveDotRight.setOnClickListener(this);
        _btnMoveDotDown = (Button)findViewById(R.id.canvas_btn_move_dot_down);
        _btnMoveDotDown.setOnClickListener(this);
        _btnMoveDotRotLeft = (Button)findViewById(R.id.canvas_btn_move_dot_rot_left);
        _btnMoveDotRotLeft.setOnClickListener(this);
        _btnMoveDotRotRight = (Button)findViewById(R.id.canvas_btn_move_dot_rot_right);
        _btnMoveDotRotRight.setOnClickListener(this);
        _btnSelectionSelect = (Button)findViewById(R.id.canvas_btn_selection_select);
        _btnSelectionSelect.setOnClickListener(this);
        _btnSelectionReverseH = (Button)findViewById(R.id.canvas_btn_selection_reverse_h);
        _btnSelectionReverseH.setOnClickListener(this);
        _btnSelectionRot = (Button)findViewById(R.id.canvas_btn_selection_rot);
        _btnSelectionRot.setOnClickListener(this);
        _btnSelectionReset = (Button)findViewById(R.id.canvas_btn_selection_reset);
        _btnSelectionReset.setOnClickListener(this);

        _frmMoveCanvas = (FrameLayout)findViewById(R.id.canvas_frm_move_canvas);
        // Returns false, so the overlay does not consume touches on itself.
        _frmMoveCanvas.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return false;
            }
        });

        _frmPenIcon = (FrameLayout)findViewById(R.id.edit_frm_pen_icon);
        _frmPen = (FrameLayout)findViewById(R.id.edit_frm_pen);
        _frmPen.setOnClickListener(this);
        // Only the pen button gets a long-click listener; onLongClick uses it to offer clearing
        // the canvas while the eraser is active.
        _frmPen.setOnLongClickListener(this);
        _frmDropperIcon = (FrameLayout)findViewById(R.id.edit_frm_dropper_icon);
        _frmDropper = (FrameLayout)findViewById(R.id.edit_frm_dropper);
        _frmDropper.setOnClickListener(this);
        _frmPalette = (FrameLayout)findViewById(R.id.edit_frm_palette);
        _frmPalette.setOnClickListener(this);
        _btnPaletteCancel = (Button)findViewById(R.id.edit_btn_palette_cancel);
        _btnPaletteCancel.setOnClickListener(this);
        _frmViewIcon = (FrameLayout)findViewById(R.id.edit_frm_view_icon);
        _frmView = (FrameLayout)findViewById(R.id.edit_frm_view);
        _frmView.setOnClickListener(this);
        _frmMoveIcon = (FrameLayout)findViewById(R.id.edit_frm_move_icon);
        _frmMove = (FrameLayout)findViewById(R.id.edit_frm_move);
        _frmMove.setOnClickListener(this);

        _seekBar = (SeekBar)findViewById(R.id.seekBar2);
        // Progress is set before the maximum, and the maximum of 100 bounds every value later
        // passed to setScalZoomSeek.
        _seekBar.setProgress(0);
        _seekBar.setMax(100);
        _seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made by code, such as the canvas syncing its zoom, are ignored here so
                // only real drags rescale the canvas.
                if (fromUser) {
                    // Zooming leaves View mode by restoring the edit type that was active before
                    // it.
                    if (EditCanvasStatus.getEditType() == EditCanvasStatus.EditType.View) {
                        EditCanvasStatus.setEditType(EditCanvasStatus.getPreEditTypeActive());
                    }

                    // A move-dot session survives zooming only when it is a selection session; a
                    // plain move or rotate session is cancelled.
                    if (!EditCanvasStatus.getIsMoveDotSelection()) {
                        EditCanvasStatus.setIsMoveDot(false);
                    }
                    EditCanvasStatus.setIsPenToolShow(false);

                    // The zoom is applied before refreshToolBar, whose final draw then renders the
                    // canvas at the new scale.
                    _viewCanvas.setScalZoomSeek(progress);
                    refreshToolBar();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Pen tool choices; each tap sets the pen type and closes the popup in onClick.
        _frmPenTool = (FrameLayout)findViewById(R.id.canvas_frm_pen_tool);
        _frmPenToolPen = (FrameLayout)findViewById(R.id.pen_tool_frm_pen);
        _frmPenToolPen.setOnClickListener(this);
        _frmPenToolFil = (FrameLayout)findViewById(R.id.pen_tool_frm_fil);
        _frmPenToolFil.setOnClickListener(this);
        _frmPenToolEra = (FrameLayout)findViewById(R.id.pen_tool_frm_era);
        _frmPenToolEra.setOnClickListener(this);

        // The popup anchors to a dedicated view and inflates edit_menu once; the listener below
        // handles every item.
        mPopupMenu = new PopupMenu(EditActivity.this, (FrameLayout)findViewById(R.id.edit_view_menu_anchor));
        MenuInflater inflater = mPopupMenu.getMenuInflater();
        inflater.inflate(R.menu.edit_menu, mPopupMenu.getMenu());
        mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Grid, transparency and horizontal flip are ignored while the palette is open or
                // in View mode, so those modes cannot change the canvas.
                switch (item.getItemId()) {
                    case R.id.edit_menu_item_grid:
                        // Toggles grid drawing and marks the canvas as edited, so the changed flag
                        // counts as an edit.
                        if (!EditCanvasStatus.getIsPaletteShow() && EditCanvasStatus.getEditType()!=EditCanvasStatus.EditType.View) {
                            if (EditCanvasStatus.getIsGridDraw()) {
                                EditCanvasStatus.setIsGridDraw(false);
                            }
                            else {
                                EditCanvasStatus.setIsGridDraw(true);
                            }
                            AlbumData.getCanvasData(AlbumData.getSelectIndex()).setIsEdit(true);
                            refreshToolBar();
                        }
                        break;
                    case R.id.edit_menu_item_transparent:
                        if (!EditCanvasStatus.getIsPaletteShow() && EditCanvasStatus.getEditType()!=EditCanvasStatus.EditType.View) {
                            if (EditCanvasStatus.getIsTransparentDraw()) {
                                EditCanvasStatus.setIsTransparentDraw(false);
                            }
                            else {
                                EditCanvasStatus.setIsTransparentDraw(true);
                            }
                            AlbumData.getCanvasData(AlbumData.getSelectIndex()).setIsEdit(true);
                            refreshToolBar();
                        }
                        break;
                    // Import always goes through the permission check; the picker opens only after
                    // access is granted.
                    case R.id.edit_menu_item_image_import:
                        checkPermissionImportImage();
                        break;
                    case R.id.edit_menu_item_revers_h:
                        if (!EditCanvasStatus.getIsPaletteShow() && EditCanvasStatus.getEditType()!=EditCanvasStatus.EditType.View) {
                            EditCanvasDrawData.reversHorizontalDotCanvas();

                            refreshToolBar();
                        }
                        break;
                    case R.id.edit_menu_item_move:
                        // With any move-dot session active, the move, rotate and selection items
                        // each end the session instead of starting a new one; move also requires
                        // the palette to be closed, while rotate and selection check only View
                        // mode.
                        if (EditCanvasStatus.getIsMoveDot()) {
                            EditCanvasStatus.setIsMoveDot(false);
                        }
                        else {
                            if (!EditCanvasStatus.getIsPaletteShow() && EditCanvasStatus.getEditType()!=EditCanvasStatus.EditType.View) {
                                EditCanvasStatus.setIsMoveDot(EditCanvasStatus.MoveDotType.Move);
                            }
                        }
                        refreshToolBar();
                        break;
                    case R.id.edit_menu_item_rot:
                        if (EditCanvasStatus.getIsMoveDot()) {
                            EditCanvasStatus.setIsMoveDot(false);
                        }
                        else {
                            if (EditCanvasStatus.getEditType()!=EditCanvasStatus.EditType.View) {
                                EditCanvasStatus.setIsMoveDot(EditCanvasStatus.MoveDotType.Rot);
                            }
                        }
                        refreshToolBar();
                        break;
                    case R.id.edit_menu_item_selection:
                        if (EditCanvasStatus.getIsMoveDot()) {
                            EditCanvasStatus.setIsMoveDot(false);
                        }
                        else {
                            if (EditCanvasStatus.getEditType()!=EditCanvasStatus.EditType.View) {
                                EditCanvasStatus.setIsMoveDot(EditCanvasStatus.MoveDotType.SelectionRect);
                            }
                        }
                        refreshToolBar();
                        break;
                    // Starts the two-dialog resize chain; the anchor chosen first is kept in
                    // mCanvasPosition for the size dialog.
                    case R.id.edit_menu_item_canvas_size:
                        CanvasPositionDialog.getInstance(getResources().getString(R.string.canvas_position_dialog_title)).show(getFragmentManager(), "CanvasPositionDialog");
                        break;
                    case R.id.edit_menu_item_clear:
                        // Clearing needs confirmation; the dialog's OK button does the clearing.
                        mAllClearDlg.show();
                        break;
                    // Sharing also passes through the permission check before OutputActivity
                    // opens.
                    case R.id.edit_menu_item_share:
                        checkPermissionShare();
                        break;
                }
                // Returning true marks every item click as handled, including ids the switch does
                // not list.
                return true;

            }
        });

        AlertDialog.Builder allClearDlgBuilder = new AlertDialog.Builder(EditActivity.this);
        allClearDlgBuilder.setTitle(R.string.edit_all_clear_dialog_title);
        allClearDlgBuilder.setMessage(R.string.edit_all_clear_dialog_message);
        // Confirming switches to Pen, clears the canvas and refreshes, so the user is left in a
        // drawing mode on the empty canvas.
        allClearDlgBuilder.setPositiveButton(R.string.dialog_ok_canvas_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditCanvasStatus.setEditType(EditCanvasStatus.EditType.Pen);
                EditCanvasDrawData.clearCanvas();
                refreshToolBar();
            }
        });
        // Cancel only closes the dialog and leaves the canvas unchanged.
        allClearDlgBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        allClearDlgBuilder.setCancelable(true);
        mAllClearDlg = allClearDlgBuilder.create();

        // Built once and shown by onActivityResult or the crop callback on failure; OK only closes
        // it.
        AlertDialog.Builder errorDlgBuilder = new AlertDialog.Builder(EditActivity.this);
        errorDlgBuilder.setTitle(R.string.edit_image_import_error_title);
        errorDlgBuilder.setMessage(R.string.edit_image_import_error_message);
        errorDlgBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        errorDlgBuilder.setCancelable(true);
        mErrorDlg = errorDlgBuilder.create();

        // The crop dialog instance is created up front and reused by every import.
        mCropImageDlg = CropImageDialog.getInstance();

        // Marks the freshly loaded canvas as unedited; the grid and transparency toggles set it
        // back to edited.
        AlbumData.getCanvasData(AlbumData.getSelectIndex()).setIsEdit(false);

        // 広告を設定
        AdMob.initBanner(EditActivity.this, (FrameLayout)findViewById(R.id.view_ad), ApplicationData.mSmartAdHeight, ApplicationData.mIsAdFree);
        // Ad banners and interstitials are set up with the ad-free flag, and returnAlbum relies on
        // this interstitial setup.
        AdMob.initInterstitial2(EditActivity.this, ApplicationData.mIsAdFree);

        // First refresh, after all views exist, so the toolbar reflects the loaded state.
        refreshToolBar();
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Display flags are copied into the canvas before the save so they are persisted with it.
        AlbumData.getSelectCanvasData().setIsGridDraw(EditCanvasStatus.getIsGridDraw());
        AlbumData.getSelectCanvasData().setIsTransparentDraw(EditCanvasStatus.getIsTransparentDraw());
        int bgColor = getResources().getColor(R.color.common_image_bg_color);
        // The background color resource is passed into the save so the stored canvas is written
        // against the common image background.
        AlbumData.saveSelectCanvasData(mDbAdapter, bgColor);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down is handled here; key-up and every other key go to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // With the palette open, back closes only the palette; otherwise it ends
                    // move-dot and pen tool state and heads back to the album.
                    if (EditCanvasStatus.getIsPaletteShow()) {
                        _viewPalette.hide();
                        refreshToolBar();
                    }
                    else {
                        EditCanvasStatus.setIsMoveDot(false);
                        EditCanvasStatus.setIsPenToolShow(false);
                        returnAlbum();
                    }
                    // Consuming the back press stops the default behavior of finishing the
                    // activity, leaving navigation to returnAlbum.
                    return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }


    @Override
    public void onClick(View v) {
        // The checks below are separate ifs, not else-ifs, but each compares against a distinct
        // view, so one click runs one block.
        if (_btnMenu == v) {
            // Opening the menu leaves View or Move mode by restoring the edit type that was active
            // before.
            if (EditCanvasStatus.getEditType() == EditCanvasStatus.EditType.View || EditCanvasStatus.getEditType() == EditCanvasStatus.EditType.Move) {
                EditCanvasStatus.setEditType(EditCanvasStatus.getPreEditTypeActive());
            }

            EditCanvasStatus.setIsMoveDot(false);
            EditCanvasStatus.setIsPenToolShow(false);

            Resources res=getResources();
            if (EditCanvasStatus.getIsGridDraw()) {
                // getItem(0) and getItem(1) address the grid and transparency entries by position,
                // so those two must stay first and second in edit_menu.
                mPopupMenu.getMenu().getItem(0).setTitle(res.getString(R.string.edit_menu_grid_off));
            }
            else {
                mPopupMenu.getMenu().getItem(0).setTitle(res.getString(R.string.edit_menu_grid_on));
            }
            if (EditCanvasStatus.getIsTransparentDraw()) {
                mPopupMenu.getMenu().getItem(1).setTitle(res.getString(R.string.edit_menu_transparent_off));
            }
            else {
                mPopupMenu.getMenu().getItem(1).setTitle(res.getString(R.string.edit_menu_transparent_on));
            }

            mPopupMenu.show();

            // Refreshed after showing the menu because the mode and move-dot state were reset
            // above.
            refreshToolBar();
        }

        // Same exit path as the back key: move-dot and pen tool state are cleared before
        // returnAlbum.
        if (_btnReturn == v) {
            EditCanvasStatus.setIsMoveDot(false);
            EditCanvasStatus.setIsPenToolShow(false);
            returnAlbum();
        }

        if (_btnUndo == v) {
            // Undo and redo leave View or Move mode, drop any move-dot session and close the pen
            // tool before changing the history.
            if (EditCanvasStatus.getEditType() == EditCanvasStatus.EditType.View || EditCanvasStatus.getEditType() == EditCanvasStatus.EditType.Move) {
                EditCanvasStatus.setEditType(EditCanvasStatus.getPreEditTypeActive());
            }
            EditCanvasStatus.setIsMoveDot(false);
            EditCanvasStatus.setIsPenToolShow(false);
            // refreshToolBar right after reads the new history position to enable or disable the
            // undo and redo buttons.
            EditCanvasDrawData.undoHistory();
            refreshToolBar();
        }

        if (_btnRedo == v) {
            if (EditCanvasStatus.getEditType() == EditCanvasStatus.EditType.View || EditCanvasStatus.getEditType() == EditCanvasStatus.EditType.Move) {
                EditCanvasStatus.setEditType(EditCanvasStatus.getPreEditTypeActive());
            }
            EditCanvasStatus.setIsMoveDot(false);
            EditCanvasStatus.setIsPenToolShow(false);
            EditCanvasDrawData.redoHistory();
            refreshToolBar();
        }

        if (_frmPalette == v) {
            EditCanvasStatus.setIsMoveDot(false);
            EditCanvasStatus.setIsPenToolShow(false);
            // Opening the palette also ends any move-dot session and closes the pen tool, so
            // neither stays visible behind the palette.
            _viewPalette.show();
            refreshToolBar();
        }

        if (_btnPaletteCancel == v) {
            EditCanvasStatus.setIsMoveDot(false);
            EditCanvasStatus.setIsPenToolShow(false);
            _viewPalette.hide();
            refreshToolBar();
        }

        // The first tap from another mode only switches to Pen; a tap while already in Pen opens
        // or closes the pen tool popup.
        if (_frmPen == v) {
            EditCanvasStatus.setIsMoveDot(false);
            if (EditCanvasStatus.getEditType() == EditCanvasStatus.EditType.Pen) {
                if (!EditCanvasStatus.getIsPenToolShow()) {
                    // Centers the popup under the pen button; for a pen button at x 100 and 80
                    // wide and a popup 200 wide, x is 100 + 40 - 100 = 40, with integer division
                    // on the widths.
                    _frmPenTool.setX(_frmPen.getX() + _frmPen.getWidth() / 2 - _frmPenTool.getWidth() / 2);
                    EditCanvasStatus.setIsPenToolShow(true);
                }
                else {
                    EditCanvasStatus.setIsPenToolShow(false);
                }
            }
            EditCanvasStatus.setEditType(EditCanvasStatus.EditType.Pen);
            refreshToolBar();
        }

        // The dropper always replaces the current mode; the canvas callback switches back to Pen
        // after a pick.
        if (_frmDropper == v) {
            EditCanvasStatus.setIsMoveDot(false);
            EditCanvasStatus.setIsPenToolShow(false);
            EditCanvasStatus.setEditType(EditCanvasStatus.EditType.Dropper);
            refreshToolBar();
        }

        // View acts as a toggle: a second tap restores the edit type that was active before View.
        if (_frmView == v) {
            EditCanvasStatus.setIsMoveDot(false);
            EditCanvasStatus.setIsPenToolShow(false);
            if (EditCanvasStatus.getEditType() != EditCanvasStatus.EditType.View) {
                EditCanvasStatus.setEditType(EditCanvasStatus.EditType.View);
            }
            else {
                EditCanvasStatus.setEditType(EditCanvasStatus.getPreEditTypeActive());
            }
            refreshToolBar();
        }

        if (_frmMove == v) {
            // As with zooming, entering or leaving Move mode keeps a selection session but ends a
            // plain move or rotate session.
            if (!EditCanvasStatus.getIsMoveDotSelection()) {
                EditCanvasStatus.setIsMoveDot(false);
            }
            EditCanvasStatus.setIsPenToolShow(false);
            if (EditCanvasStatus.getEditType() != EditCanvasStatus.EditType.Move) {
                EditCanvasStatus.setEditType(EditCanvasStatus.EditType.Move);
            }
            else {
                EditCanvasStatus.setEditType(EditCanvasStatus.getPreEditTypeActive());
            }
            refreshToolBar();
        }

        if (_btnMoveDotSelect == v) {
            // Commits the pending shift and rotation to the canvas, then ends the session and
            // refreshes.
            EditCanvasDrawData.moveDotCanvas(EditCanvasStatus.getMoveX(), EditCanvasStatus.getMoveY(), EditCanvasStatus.getMoveR());
            EditCanvasStatus.setIsMoveDot(false);
            refreshToolBar();
        }
        if (_btnMoveDotUp == v) {
            // Up adds 1 to moveY while moveY is below the canvas height, so for a height of 16 the
            // offset tops out at 16; down stops at -16 the same way.
            if (AlbumData.getSelectCanvasData().getHeight() > EditCanvasStatus.getMoveY()) {
                EditCanvasStatus.addMoveY(1);
                // Arrow taps change only the pending offset and redraw the preview; the canvas
                // changes when the select button commits it.
                _viewCanvas.draw();
            }
        }
        if (_btnMoveDotDown == v) {
            if (-AlbumData.getSelectCanvasData().getHeight() < EditCanvasStatus.getMoveY()) {
                EditCanvasStatus.addMoveY(-1);
                _viewCanvas.draw();
            }
        }
        if (_btnMoveDotLeft == v) {
            // Left adds to moveX and right subtracts, each bounded by plus or minus the canvas
            // width, like the vertical arrows.
            if (AlbumData.getSelectCanvasData().getWidth() > EditCanvasStatus.getMoveX()) {
                EditCanvasStatus.addMoveX(1);
                _viewCanvas.draw();
            }
        }
        if (_btnMoveDotRight == v) {
            if (-AlbumData.getSelectCanvasData().getWidth() < EditCanvasStatus.getMoveX()) {
                EditCanvasStatus.addMoveX(-1);
                _viewCanvas.draw();
            }
        }
        // Rotation taps change the pending rotation and only redraw; the toolbar does not change,
        // so no refresh is needed.
        if (_btnMoveDotRotLeft == v) {
            EditCanvasStatus.addMoveRL();
            _viewCanvas.draw();
        }
        if (_btnMoveDotRotRight == v) {
            EditCanvasStatus.addMoveRR();
            _viewCanvas.draw();
        }

        if (_btnSelectionSelect == v) {
            // The selection is applied only in the SelectionMove stage; in the SelectionRect
            // stage, before anything has been lifted, the tap just ends the session.
            if (EditCanvasStatus.getIsMoveDot(EditCanvasStatus.MoveDotType.SelectionMove)) {
                EditCanvasDrawData.moveDotRectCanvas(EditCanvasStatus.getMoveDotRectSrc(), EditCanvasStatus.getMoveDotRectMoveXAdd(), EditCanvasStatus.getMoveDotRectMoveYAdd(), EditCanvasStatus.getMoveDotRectRot(), EditCanvasStatus.getMoveDotRectReverseH());
            }
            EditCanvasStatus.setIsMoveDot(false);
            // Selection buttons also leave Move mode, so touches on the canvas work on the
            // selection again.
            if (EditCanvasStatus.getEditType() == EditCanvasStatus.EditType.Move) {
                EditCanvasStatus.setEditType(EditCanvasStatus.getPreEditTypeActive());
            }
            refreshToolBar();
        }
        if (_btnSelectionReverseH == v) {
            // Toggles the pending horizontal flip of the selection; nothing is written to the
            // canvas until the select button commits.
            EditCanvasStatus.setMoveDotRectReverseH(!EditCanvasStatus.getMoveDotRectReverseH());
            if (EditCanvasStatus.getEditType() == EditCanvasStatus.EditType.Move) {
                EditCanvasStatus.setEditType(EditCanvasStatus.getPreEditTypeActive());
            }

            refreshToolBar();
        }
        if (_btnSelectionRot == v) {
            // While the selection is flipped the rotation step is reversed, so a tap turns the
            // flipped image the same visible way as an unflipped one.
            if (!EditCanvasStatus.getMoveDotRectReverseH()) {
                EditCanvasStatus.addMoveDotRectRotR();
            }
            else {
                EditCanvasStatus.addMoveDotRectRotL();
            }
            if (EditCanvasStatus.getEditType() == EditCanvasStatus.EditType.Move) {
                EditCanvasStatus.setEditType(EditCanvasStatus.getPreEditTypeActive());
            }

            refreshToolBar();
        }
        if (_btnSelectionReset == v) {
            // Reset returns the session to the SelectionRect stage so a new rectangle can be
            // drawn.
            EditCanvasStatus.setIsMoveDot(EditCanvasStatus.MoveDotType.SelectionRect);
            if (EditCanvasStatus.getEditType() == EditCanvasStatus.EditType.Move) {
                EditCanvasStatus.setEditType(EditCanvasStatus.getPreEditTypeActive());
            }

            refreshToolBar();
        }

        if (_frmPenToolPen == v) {
            EditCanvasStatus.setEditPenType(EditCanvasStatus.EditPenType.Pen);
            EditCanvasStatus.setIsPenToolShow(false);
            refreshToolBar();
        }
        if (_frmPenToolFil == v) {
            EditCanvasStatus.setEditPenType(EditCanvasStatus.EditPenType.Fill);
            // Choosing fill also sets the fill-running flag to false, so the fill tool starts
            // idle.
            EditCanvasStatus.setFillRunning(false);
            EditCanvasStatus.setIsPenToolShow(false);
            refreshToolBar();
        }
        if (_frmPenToolEra == v) {
            EditCanvasStatus.setEditPenType(EditCanvasStatus.EditPenType.Eraser);
            EditCanvasStatus.setIsPenToolShow(false);
            refreshToolBar();
        }
    }


    @Override
    public boolean onLongClick(View v) {
        // A long press offers clearing only when the pen button is active with the eraser and no
        // move-dot session or pen tool popup is open.
        if (_frmPen == v && EditCanvasStatus.getEditType() == EditCanvasStatus.EditType.Pen && EditCanvasStatus.getEditPenType() == EditCanvasStatus.EditPenType.Eraser && !EditCanvasStatus.getIsMoveDot() && !EditCanvasStatus.getIsPenToolShow()) {
            mAllClearDlg.show();
        }

        // Returning false reports the long press as not consumed.
        return false;
    }


    private void refreshToolBar() {
        // Reads all state fresh from EditCanvasStatus and the history, so calling it after any
        // change brings every control in line; it ends by redrawing the canvas.
        EditCanvasStatus.EditType edit_type=EditCanvasStatus.getEditType();
        Resources res=getResources();

        //Undoのボタンの状態を変む
        int seq = CanvasHistoryData.getSeq();
        int seq_max = CanvasHistoryData.getSeqMax();
        // Undo is enabled while seq is above 0, redo while seq is below seq_max: with seq 2 of 3
        // both are enabled, with seq 3 of 3 only undo.
        _btnUndo.setEnabled(seq>0);
        _btnRedo.setEnabled(seq_max>0 && seq<=seq_max-1);

        if (edit_type == EditCanvasStatus.EditType.Pen) {
            // The pen icon shows the current pen type in both branches; only the on or off artwork
            // and the background mark whether Pen is the active mode.
            if (EditCanvasStatus.getEditPenType() == EditCanvasStatus.EditPenType.Pen) {
                _frmPenIcon.setBackgroundResource(R.drawable.icon_01_on);
            }
            else if (EditCanvasStatus.getEditPenType() == EditCanvasStatus.EditPenType.Fill) {
                _frmPenIcon.setBackgroundResource(R.drawable.icon_06_on);
            }
            else {
                _frmPenIcon.setBackgroundResource(R.drawable.icon_02_on);
            }
            _frmPen.setBackgroundColor(res.getColor(R.color.tool_bar_select_color));
        }
        else {
            if (EditCanvasStatus.getEditPenType() == EditCanvasStatus.EditPenType.Pen) {
                _frmPenIcon.setBackgroundResource(R.drawable.icon_01_off);
            }
            else if (EditCanvasStatus.getEditPenType() == EditCanvasStatus.EditPenType.Fill) {
                _frmPenIcon.setBackgroundResource(R.drawable.icon_06_off);
            }
            else {
                _frmPenIcon.setBackgroundResource(R.drawable.icon_02_off);
            }
            _frmPen.setBackgroundColor(res.getColor(R.color.bar_color));
        }
        if (edit_type == EditCanvasStatus.EditType.Dropper) {
            _frmDropperIcon.setBackgroundResource(R.drawable.icon_03_on);
            _frmDropper.setBackgroundColor(res.getColor(R.color.tool_bar_select_color));
        }
        else {
            _frmDropperIcon.setBackgroundResource(R.drawable.icon_03_off);
            _frmDropper.setBackgroundColor(res.getColor(R.color.bar_color));
        }
        if (edit_type == EditCanvasStatus.EditType.View) {
            _frmViewIcon.setBackgroundResource(R.drawable.icon_05_on);
            _frmView.setBackgroundColor(res.getColor(R.color.tool_bar_select_color));
        }
        else {
            _frmViewIcon.setBackgroundResource(R.drawable.icon_05_off);
            _frmView.setBackgroundColor(res.getColor(R.color.bar_color));
        }
        // The move overlay is shown only in Move mode and hidden, not removed, otherwise.
        if (edit_type == EditCanvasStatus.EditType.Move) {
            _frmMoveIcon.setBackgroundResource(R.drawable.icon_07_on);
            _frmMove.setBackgroundColor(res.getColor(R.color.tool_bar_select_color));
            _frmMoveCanvas.setVisibility(View.VISIBLE);
        }
        else {
            _frmMoveIcon.setBackgroundResource(R.drawable.icon_07_off);
            _frmMove.setBackgroundColor(res.getColor(R.color.bar_color));
            _frmMoveCanvas.setVisibility(View.INVISIBLE);
        }

        // While the palette is open the top buttons are hidden and only the palette cancel button
        // is shown.
        if (EditCanvasStatus.getIsPaletteShow()) {
            _btnReturn.setVisibility(View.INVISIBLE);
            _btnUndo.setVisibility(View.INVISIBLE);
            _btnRedo.setVisibility(View.INVISIBLE);
            _btnMenu.setVisibility(View.INVISIBLE);

            _btnPaletteCancel.setVisibility(View.VISIBLE);
        }
        else {
            _btnReturn.setVisibility(View.VISIBLE);
            _btnUndo.setVisibility(View.VISIBLE);
            _btnRedo.setVisibility(View.VISIBLE);
            _btnMenu.setVisibility(View.VISIBLE);

            _btnPaletteCancel.setVisibility(View.INVISIBLE);
        }

        // Exactly one button group is shown per move-dot type: arrows for Move, rotation for Rot,
        // and the selection group for the other types.
        if (EditCanvasStatus.getIsMoveDot()) {
            // Move shows the select button and the four arrows.
            if (EditCanvasStatus.getIsMoveDot(EditCanvasStatus.MoveDotType.Move)) {
                _btnMoveDotSelect.setVisibility(View.VISIBLE);
                _btnMoveDotUp.setVisibility(View.VISIBLE);
                _btnMoveDotLeft.setVisibility(View.VISIBLE);
                _btnMoveDotRight.setVisibility(View.VISIBLE);
                _btnMoveDotDown.setVisibility(View.VISIBLE);
                _btnMoveDotRotLeft.setVisibility(View.INVISIBLE);
                _btnMoveDotRotRight.setVisibility(View.INVISIBLE);
                _btnSelectionSelect.setVisibility(View.INVISIBLE);
                _btnSelectionReverseH.setVisibility(View.INVISIBLE);
                _btnSelectionRot.setVisibility(View.INVISIBLE);
                _btnSelectionReset.setVisibility(View.INVISIBLE);
            }
            else if (EditCanvasStatus.getIsMoveDot(EditCanvasStatus.MoveDotType.Rot)) {
                _btnMoveDotSelect.setVisibility(View.VISIBLE);
                _btnMoveDotUp.setVisibility(View.INVISIBLE);
                _btnMoveDotLeft.setVisibility(View.INVISIBLE);
                _btnMoveDotRight.setVisibility(View.INVISIBLE);
                _btnMoveDotDown.setVisibility(View.INVISIBLE);
                _btnMoveDotRotLeft.setVisibility(View.VISIBLE);
                _btnMoveDotRotRight.setVisibility(View.VISIBLE);
                _btnSelectionSelect.setVisibility(View.INVISIBLE);
                _btnSelectionReverseH.setVisibility(View.INVISIBLE);
                _btnSelectionRot.setVisibility(View.INVISIBLE);
                _btnSelectionReset.setVisibility(View.INVISIBLE);
            }
            else {
                _btnMoveDotSelect.setVisibility(View.INVISIBLE);
                _btnMoveDotUp.setVisibility(View.INVISIBLE);
                _btnMoveDotLeft.setVisibility(View.INVISIBLE);
                _btnMoveDotRight.setVisibility(View.INVISIBLE);
                _btnMoveDotDown.setVisibility(View.INVISIBLE);
                _btnMoveDotRotLeft.setVisibility(View.INVISIBLE);
                _btnMoveDotRotRight.setVisibility(View.INVISIBLE);
                _btnSelectionSelect.setVisibility(View.VISIBLE);
                _btnSelectionReverseH.setVisibility(View.VISIBLE);
                _btnSelectionRot.setVisibility(View.VISIBLE);
                _btnSelectionReset.setVisibility(View.VISIBLE);

                // Once the selection is being moved all its buttons work; while the rectangle is
                // being drawn only select is enabled, and any other stage disables all four.
                if (EditCanvasStatus.getIsMoveDot(EditCanvasStatus.MoveDotType.SelectionMove)) {
                    _btnSelectionSelect.setEnabled(true);
                    _btnSelectionReverseH.setEnabled(true);
                    _btnSelectionRot.setEnabled(true);
                    _btnSelectionReset.setEnabled(true);
                }
                else if (EditCanvasStatus.getIsMoveDot(EditCanvasStatus.MoveDotType.SelectionRect)) {
                    _btnSelectionSelect.setEnabled(true);
                    _btnSelectionReverseH.setEnabled(false);
                    _btnSelectionRot.setEnabled(false);
                    _btnSelectionReset.setEnabled(false);
                }
                else {
                    _btnSelectionSelect.setEnabled(false);
                    _btnSelectionReverseH.setEnabled(false);
                    _btnSelectionRot.setEnabled(false);
                    _btnSelectionReset.setEnabled(false);
                }
            }
        }
        else {
            _btnMoveDotSelect.setVisibility(View.INVISIBLE);
            _btnMoveDotUp.setVisibility(View.INVISIBLE);
            _btnMoveDotLeft.setVisibility(View.INVISIBLE);
            _btnMoveDotRight.setVisibility(View.INVISIBLE);
            _btnMoveDotDown.setVisibility(View.INVISIBLE);
            _btnMoveDotRotLeft.setVisibility(View.INVISIBLE);
            _btnMoveDotRotRight.setVisibility(View.INVISIBLE);
            _btnSelectionSelect.setVisibility(View.INVISIBLE);
            _btnSelectionReverseH.setVisibility(View.INVISIBLE);
            _btnSelectionRot.setVisibility(View.INVISIBLE);
            _btnSelectionReset.setVisibility(View.INVISIBLE);
        }

        //カラーを更新
        if (EditCanvasStatus.getSelectColor().checkBlank()) {
            if (EditCanvasStatus.getIsTransparentDraw()) {
                _viewPenColor.setBackgroundResource(R.drawable.edit_canvas_transparent_icon);
            }
            else {
                _viewPenColor.setBackgroundColor(Color.WHITE);
            }
        }
        else {
            _viewPenColor.setBackgroundColor(EditCanvasStatus.getSelectColor().getColor());
        }

        // Popup visibility follows the shared flag that the pen, zoom and menu handlers set.
        if (EditCanvasStatus.getIsPenToolShow()) {
            _frmPenTool.setVisibility(View.VISIBLE);
        }
        else {
            _frmPenTool.setVisibility(View.INVISIBLE);
        }

        // Redraw last so the canvas reflects every state change the caller made before refreshing.
        _viewCanvas.draw();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // 画像選択の場合、result_codeにActivity.RESULT_OKが代入される
        if(requestCode == CHOSE_FILE_CODE && resultCode == Activity.RESULT_OK){
            if (resultData != null) {
                try {
                    Uri         srcUri = resultData.getData();
                    // The crop dialog gets the picked Uri and a fresh callback before it is shown,
                    // so each import uses its own result handler.
                    mCropImageDlg.setCropImageUri(srcUri);
                    mCropImageDlg.setCallbacks(new CropImageDialog.Callbacks() {
                        @Override
                        public void callCropImage(Bitmap bitmap, boolean error) {
                            // On success an image is imported only if the bitmap is non-null with
                            // positive width and height; otherwise the dialog just closes.
                            if (!error) {
                                if (bitmap != null) {
                                    int w = bitmap.getWidth();
                                    int h = bitmap.getHeight();
                                    if (w > 0 && h > 0) {
                                        EditCanvasDrawData.importImageFile(bitmap);
                                        refreshToolBar();
                                    }
                                }
                                mCropImageDlg.dismiss();
                            } else {
                                // On a crop error the dialog is closed before the error dialog is
                                // shown, so the two dialogs are not on screen together.
                                mCropImageDlg.dismiss();
                                mErrorDlg.show();
                            }
                        }
                    });
                    mCropImageDlg.show(getFragmentManager());
                    mCropImageDlg.setCancelable(true);
                } catch (Exception e) {
                    mErrorDlg.show();
                    e.printStackTrace();
                }
            }
        }
    }


    private Bitmap getBitmapFromUri(Uri uri) throws IOException {
        // Opens the content read-only; the descriptor is closed only after decoding has finished
        // with it.
        ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
        // BitmapFactory returns null when the content cannot be decoded, and that null is returned
        // unchanged.
        Bitmap image = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
        parcelFileDescriptor.close();
        return image;
    }


    private String getPathFromUri(Context context, Uri uri) {
        // Delegates to the document-provider version below.
        return getPathFromUri_Api19(context, uri);
    }

    private String getPathFromUri_Api19(Context context, Uri uri) {
        String filePath = null;

        // Only document Uris are resolved; any other Uri, or a document from an authority not
        // listed below, yields null.
        if (DocumentsContract.isDocumentUri(context, uri)){

            // DocumentProvider
            String docId = DocumentsContract.getDocumentId(uri);

            if ("com.android.externalstorage.documents".equals(uri.getAuthority())){
                // ExternalStorageProvider
                String[] split = docId.split(":");
                // The document id has the form volume:relative-path; with primary:Pictures/a.png
                // the result is the external storage directory plus /Pictures/a.png.
                String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                } else {
                    // Ids from other volumes are built from the volume id and the relative part;
                    // an id without a colon makes split[1] throw ArrayIndexOutOfBoundsException.
                    filePath = "/stroage/" + type + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())){

                // DownloadsProvider
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                // Download document ids are parsed as a number and appended to the public
                // downloads Uri; a non-numeric id makes Long.valueOf throw NumberFormatException.
                filePath = getDataColumn(context, contentUri, null, null);

            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())){

                // MediaProvider
                String[] split = docId.split(":");
                String type = split[0];

                // Media ids look like image:42; the number after the colon is looked up by _id in
                // the external files table.
                Uri contentUri = MediaStore.Files.getContentUri("external");

                String selection = "_id=?";
                String[] selectionArgs = new String[] { split[1] };
                // The selection argument is bound through ?, so the id is passed as a value, not
                // spliced into the query.
                filePath = getDataColumn(context, contentUri, selection, selectionArgs);
            }
        }

        // Stays null when no branch matched or the lookup found no row.
        return filePath;
    }


    /**
     * Returns the DATA column of the first matching row, or null when the query returns no cursor
     * or no rows.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {

        Cursor cursor = null;
        String column = MediaStore.Images.Media.DATA;
        String[] projection = { column };

        try {
            // Projects only the DATA column so getColumnIndexOrThrow below finds it.
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            // The finally block closes the cursor whether the method returns a value or throws.
            if (cursor != null)
                cursor.close();
        }
        return null;
    }


    /**
     * Without READ_MEDIA_IMAGES the full permission set is requested, and sharing continues in
     * onRequestPermissionsResult; with it, OutputActivity opens directly and this editor finishes.
     */
    private void checkPermissionShare(){
        // 画像読み込みの権限を持っているか確認
        if (ContextCompat.checkSelfPermission(EditActivity.this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(EditActivity.this,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE_SHARE
            );

        }else {
            Intent intent = new Intent(EditActivity.this, OutputActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Same check as sharing, but a grant leads to the image picker instead of OutputActivity.
     */
    private void checkPermissionImportImage(){
        // 画像読み込みの権限を持っているか確認
        if (ContextCompat.checkSelfPermission(EditActivity.this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {


            ActivityCompat.requestPermissions(EditActivity.this,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE_IMPORT_IMAGE
            );

        }else {
            importImage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Picks which result entry decides: index 2, the READ_MEDIA_IMAGES result, from Android 13
        // on, index 0 below it.
        int read = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? 2 : 0;
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE_SHARE: {
                // The length check guards against an empty result array, which Android can deliver
                // when the request is interrupted.
                if (grantResults.length > read && grantResults[read] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(EditActivity.this, OutputActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }
            }
            // A denied share falls through into this case, whose identical grant test also fails,
            // so nothing happens after a denial.
            case REQUEST_EXTERNAL_STORAGE_IMPORT_IMAGE: {
                if (grantResults.length > read && grantResults[read] == PackageManager.PERMISSION_GRANTED) {
                    importImage();
                    return;
                }
            }
        }
    }


    private void importImage() {
        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE lets the user pick any openable image
        // through the system picker.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // The pick comes back to onActivityResult tagged with CHOSE_FILE_CODE.
        startActivityForResult(intent, CHOSE_FILE_CODE);
    }


    /**
     * Navigation waits for the interstitial close callback, so the album opens and this activity
     * finishes only after that callback runs.
     */
    private void returnAlbum() {
        //インタースティシャル広告を表示
        AdMob.showInterstitial2(this, new AdMob.Callbacks() {
            @Override
            public void callInterstitialClosed() {
                //アルバム画面に戻る
                Intent intent = new Intent(EditActivity.this, AlbumActivity.class);
                // The album is started before this activity finishes, so there is no moment
                // without a screen.
                startActivity(intent);
                finish();
            }
        });
    }


}
