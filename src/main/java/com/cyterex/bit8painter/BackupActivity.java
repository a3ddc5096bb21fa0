/*
 * Lets the user export the album as a shared backup and import a backup from a picked document.
 * Export runs Backup.exportShare on an ExportAsyncTask. Import first parses the chosen file with
 * Gson into mJsonBackupData on the main thread; ImportCheckAsyncTask then validates it and counts
 * its gallery items, and only after the user confirms does ImportAsyncTask write it through
 * mDbAdapter. Each task starts right after mProgDlg is shown and dismisses it in onPostExecute or
 * onCancelled, so the spinner covers the whole background step. Results are reported through the
 * prebuilt dialogs, and both the back key and the return button lead to AlbumActivity.
 */
package com.cyterex.bit8painter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.cyterex.bit8painter.ad.admob.AdMob;
import com.cyterex.bit8painter.common.Backup;
import com.cyterex.bit8painter.common.Definitions;
import com.cyterex.bit8painter.data.AlbumData;
import com.cyterex.bit8painter.data.ApplicationData;
import com.cyterex.bit8painter.data.DbAdapter;
import com.cyterex.bit8painter.data.JsonBackupData;

import java.io.InputStreamReader;

public class BackupActivity extends Activity implements View.OnClickListener ,ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Request code passed to the document picker; onActivityResult ignores results carrying any
     * other code.
     */
    private static final int CHOSE_FILE_CODE = 12345;

    /**
     * Database access that ImportAsyncTask uses to write the imported data; created in initialize.
     */
    private DbAdapter mDbAdapter = null;

    private Button mBtnReturn = null;
    private TextView mBtnSaveShare = null;
    private TextView mBtnLoadShare = null;

    /**
     * One spinner shared by all three tasks: each caller shows it before execute, and the task
     * dismisses it when it ends or is cancelled.
     */
    private ProgressDialog mProgDlg = null;
    private AlertDialog mExportEmptyDlg = null;
    private AlertDialog mExportErrorDlg = null;
    /**
     * Built without a message; ImportCheckAsyncTask sets a formatted message before each show.
     */
    private AlertDialog mImportLimitDlg = null;
    private AlertDialog mImportConfirmDlg = null;
    private AlertDialog mImportSuccessDlg = null;
    private AlertDialog mImportErrorDlg = null;

    private ExportAsyncTask mExportAsyncTask = null;
    private ImportCheckAsyncTask mImportCheckAsyncTask = null;
    private ImportAsyncTask mImportAsyncTask = null;

    /**
     * Backup parsed in onActivityResult and read by both import tasks; it is null until a file has
     * been parsed, and each new pick replaces it.
     */
    private JsonBackupData mJsonBackupData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //** Remove Background Title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //** Layout Resource
        setContentView(R.layout.activity_backup);

        // Any exception while wiring views, dialogs or the ad banner sends the user to
        // LogoActivity and closes this screen.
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

        mBtnReturn = (Button)findViewById(R.id.backup_btn_return);
        mBtnReturn.setOnClickListener(this);

        mBtnSaveShare = (TextView)findViewById(R.id.backup_btn_save_share);
        mBtnSaveShare.setOnClickListener(this);

        mBtnLoadShare = (TextView)findViewById(R.id.backup_btn_load_share);
        mBtnLoadShare.setOnClickListener(this);

        //** Initialize Dialog
        initializeDialog();

        //===== Ad =================================================
        FrameLayout frameLayoutAd = (FrameLayout)findViewById(R.id.view_ad);
        // The banner height and the ad-free flag are read from ApplicationData once, at creation.
        AdMob.initBanner(this, frameLayoutAd, ApplicationData.mSmartAdHeight, ApplicationData.mIsAdFree);
        //==========================================================

    }

    //*** Initialize Dialog
    private void initializeDialog() {
        //** ProgressDialog
        mProgDlg = new ProgressDialog(BackupActivity.this);
        mProgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgDlg.setMessage(getResources().getString(R.string.backup_dialog_message_processing));
        // The back key cannot dismiss the spinner, so it stays until a task dismisses it.
        mProgDlg.setCancelable(false);

        //** Export:Empty Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.backup_dialog_title);
        builder.setMessage(R.string.backup_dialog_message_empty);
        // The informational dialogs use an empty OK handler, so pressing it only closes the
        // dialog.
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            //*** onClick
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        mExportEmptyDlg = builder.create();

        //** Export:Error Dialog
        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.backup_dialog_title_error);
        builder.setMessage(R.string.backup_dialog_message_save_error);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            //*** onClick
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        mExportErrorDlg = builder.create();

        //** Import:Limit Dialog
        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.backup_dialog_title);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            //*** onClick
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        mImportLimitDlg = builder.create();

        //** Import:Confirm Dialog
        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.backup_dialog_title_yn);
        // Pressing OK here is the only path that starts the real import; ImportCheckAsyncTask has
        // already set the message with the item count.
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            //*** onClick
            public void onClick(DialogInterface dialog, int which) {
                try{
                    //** Start ProgressDialog
                    mProgDlg.show();

                    //** Run ImportAsyncTask
                    mImportAsyncTask = null;
                    // A fresh task is created for each confirmation because an AsyncTask instance
                    // can execute only once.
                    mImportAsyncTask = new ImportAsyncTask();
                    mImportAsyncTask.execute();
                }catch(Exception e) {
                    mImportErrorDlg.show();
                }
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            //*** onClick
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Back or an outside touch dismisses the confirmation the same way as Cancel, leaving the
        // database untouched.
        builder.setCancelable(true);
        mImportConfirmDlg = builder.create();

        //** Import:Success Dialog
        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.backup_dialog_title_success);
        builder.setMessage(R.string.backup_dialog_message_load_success);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            //*** onClick
            public void onClick(DialogInterface dialog, int which) {
                // After a successful import the user goes on through LogoActivity rather than
                // AlbumActivity, and this screen closes.
                Intent intent = new Intent(BackupActivity.this, LogoActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // The dialog cannot be dismissed without pressing OK, so the move to LogoActivity always
        // follows a successful import.
        builder.setCancelable(false);
        mImportSuccessDlg = builder.create();

        //** Import:Error Dialog
        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.backup_dialog_title_error);
        builder.setMessage(R.string.backup_dialog_message_load_error);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            //*** onClick
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        mImportErrorDlg = builder.create();
    }

    @Override
    //*** onDispatchKeyEvent
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the press of the back key is handled, and returning true stops the default back
        // behavior; other keys and key-up events go to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    Intent intent = new Intent(BackupActivity.this, AlbumActivity.class);
                    startActivity(intent);
                    finish();
                    return true;
            }
        };
        return super.dispatchKeyEvent(event);
    }

    @Override
    //*** onClick
    public void onClick(View v) {
        //** Return
        if (mBtnReturn == v) {
            Intent intent = new Intent(BackupActivity.this, AlbumActivity.class);
            startActivity(intent);
            finish();
        }
        //** Save(Share)
        if (mBtnSaveShare == v) {
            // Export is attempted only when the album has at least one item; with zero items the
            // empty dialog is shown and no task starts.
            if (AlbumData.getListNum() > 0) {
                //** Start ProgressDialog
                mProgDlg.show();

                //** Run ExportAsyncTask
                mExportAsyncTask = null;
                // A new task is created on each click because an AsyncTask instance can execute
                // only once.
                mExportAsyncTask = new ExportAsyncTask(this);
                mExportAsyncTask.execute();
            }else{
                mExportEmptyDlg.show();
            }
        }

        //** Load(Share)
        if (mBtnLoadShare == v) {
            //** Show Chose File
            Intent intentselect = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intentselect.addCategory(Intent.CATEGORY_OPENABLE);
            // The picker accepts any MIME type; whether the file is a usable backup is decided
            // later by Gson parsing and Backup.checkImportData.
            intentselect.setType("*/*");
            startActivityForResult(intentselect, CHOSE_FILE_CODE);
        }
    }

    //*** onActivityResult
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled picker returns a result other than RESULT_OK or a null intent, and then
        // nothing happens.
        if (requestCode == CHOSE_FILE_CODE && resultCode == RESULT_OK
                && intent != null) {
            try {
                //** Receiving Data
                ParcelFileDescriptor parcelFileDescriptor = null;
                Uri uri = intent.getData();
                parcelFileDescriptor = getContentResolver().openFileDescriptor(
                        uri, "r");
                // Parsing happens here on the main thread before the check task starts, so
                // ImportCheckAsyncTask only sees an already built JsonBackupData.
                JsonReader read = new JsonReader(new InputStreamReader(getContentResolver().openInputStream(uri)));
                Gson gson = new Gson();
                try {
                    mJsonBackupData = gson.fromJson(read, JsonBackupData.class);
                } finally {
                    read.close();
                    parcelFileDescriptor.close();
                }

                //** Start ProgressDialog
                mProgDlg.show();

                //** Run ImportCheckAsyncTask
                mImportCheckAsyncTask = null;
                mImportCheckAsyncTask = new ImportCheckAsyncTask(this);
                mImportCheckAsyncTask.execute();

            } catch (Exception e) {
                // For an unreadable or malformed file, the exception message appears as a toast
                // and then the load error dialog; no task starts, and the spinner was never shown.
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();

                mImportErrorDlg.show();
            }
        }
    }

    //*** ExportAsyncTask class
    class ExportAsyncTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Set at the start of the background run and cleared when the task finishes or is
         * cancelled.
         */
        volatile boolean isRunning = false;//** Running Flag
        private Context mContext = null;

       public ExportAsyncTask (Context context) {
           mContext = context;
       }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean ret = false;

            try {
                isRunning = true;

                //** Output Data
                String title = mContext.getResources().getString(R.string.output_share_chooser_title);
                // Runs off the main thread with this activity as context and the chooser title
                // from resources; any exception becomes a false result.
                Backup.exportShare(mContext, title);
                ret = true;
            } catch (Exception e) {
                ret = false;
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            //** Finish ProgressDialog
            mProgDlg.dismiss();

            isRunning = false;

            // A successful result shows nothing here; only a false result shows the save error
            // dialog.
            if (result == true) {
            } else {
                mExportErrorDlg.show();
            }
        }

        @Override
        protected void onCancelled() {
            //** Finish ProgressDialog
            mProgDlg.dismiss();

            isRunning = false;
        }
    }

    //*** ImportCheckAsyncTask class
    class ImportCheckAsyncTask extends AsyncTask<String, Void, Integer> {
        volatile boolean isRunning = false;//** Running Flag
        private Context mContext = null;

        public ImportCheckAsyncTask (Context context) {
            mContext = context;
        }

        @Override
        //** doInBackground
        protected Integer doInBackground(String... params) {
            // The result is the number of gallery items to import, or 0 when
            // Backup.checkImportData rejects the data.
            int ret = 0;

            isRunning = true;

            //** Import Check
            if (Backup.checkImportData(mJsonBackupData) == true) {
                //** Over Limit Check
                ret = Backup.getGallerySize(mJsonBackupData);
            }else {
                ret = 0;
            }

            return new Integer(ret);
        }

        @Override
        //** onPostExecute
        protected void onPostExecute(Integer result) {
            //** Finish ProgressDialog
            mProgDlg.dismiss();

            isRunning = false;

            //** Album limit: 480 items
            if (AlbumData.getListNum() + result > Definitions.ALBUM_CANVAS_LIMIT) {
                // The limit test runs before the zero test. For an album holding L items and a
                // file holding N, L + N above Definitions.ALBUM_CANVAS_LIMIT shows the limit
                // dialog. A result of 0 reaches the error branch only when L alone does not exceed
                // the limit.
                int resId = R.string.backup_dialog_message_limit_2;
                // A count of 1 picks the singular message and any other count the plural one; for
                // example, 3 formats the limit_2 string with 3.
                if (result == 1) {
                    resId = R.string.backup_dialog_message_limit_1;
                }

                mImportLimitDlg.setMessage(String.format(mContext.getResources().getString(resId), result));

                mImportLimitDlg.show();

            } else if (result == 0) {
                mImportErrorDlg.show();
            } else {
                int resId = R.string.backup_dialog_message_load_2;
                if (result == 1) {
                    resId = R.string.backup_dialog_message_load_1;
                }

                // The confirm dialog shows the same count; the database is written only if the
                // user presses OK there.
                mImportConfirmDlg.setMessage(String.format(mContext.getResources().getString(resId), result));

                mImportConfirmDlg.show();

            }
        }

        @Override
        protected void onCancelled() {
            //** Finish ProgressDialog
            mProgDlg.dismiss();

            isRunning = false;
        }
    }

    //*** ImportAsyncTask class
    class ImportAsyncTask extends AsyncTask<String, Void, Boolean> {
        volatile boolean isRunning = false;//** Running Flag

        @Override
        protected Boolean doInBackground(String... params) {
            boolean ret = false;

            // ImportAsyncTask reads mJsonBackupData directly, and any exception from
            // Backup.importDb becomes false, which shows the load error dialog.
            try {
                isRunning = true;

                //** Input Data
                Backup.importDb(mDbAdapter, mJsonBackupData);

                ret = true;
            } catch (Exception e) {
                ret = false;
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            //** Finish ProgressDialog
            mProgDlg.dismiss();

            isRunning = false;

            if (result == true) {
                // Success opens the dialog that cannot be dismissed, whose OK moves on to
                // LogoActivity.
                mImportSuccessDlg.show();
            } else {
                mImportErrorDlg.show();
            }
        }

        @Override
        protected void onCancelled() {
            //** Finish ProgressDialog
            mProgDlg.dismiss();

            isRunning = false;
        }
    }

}
