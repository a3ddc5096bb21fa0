/*
 * Small helpers: dp and pixel conversion based on screen density, and a rate-limited alert shown
 * when the active network is neither Wi-Fi nor cellular.
 */
package com.cyterex.bit8painter.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.cyterex.bit8painter.R;

public class Util {

    /**
     * Holds the time the alert was last shown; it starts at 0 so the first check is never held
     * back.
     */
    private static long mNonNetworkAlertShow = 0;

    /**
     * For example, 16 dp at density 2.0 gives 32 px.
     */
    public static float convertDp2Px(float dp, Context context){
        float px = dp * context.getResources().getDisplayMetrics().density;
        return px;
    }

    public static float convertPx2Dp(int px, Context context){
        float dp = px / context.getResources().getDisplayMetrics().density;
        return dp;
    }

    public static void checkNonNetworkAlert(Context context) {
        // Any exception, such as a context that cannot show a dialog, is silently ignored.
        try {
            // Only showing the dialog starts a new 15-minute window, so while a network is present
            // every call checks again.
            final int SHOW_INTERVAL = 15 * 60 * 1000; //15分置きに状態確認
            long nowTime = System.currentTimeMillis();
            if ((nowTime - mNonNetworkAlertShow) < SHOW_INTERVAL) { return; }
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network activeNetwork = cm.getActiveNetwork();
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(activeNetwork);

            // Any other transport, such as Ethernet, or no network at all, leads to the dialog.
            if (networkCapabilities != null && networkCapabilities.hasTransport( NetworkCapabilities.TRANSPORT_WIFI )) { return; }
            if (networkCapabilities != null && networkCapabilities.hasTransport( NetworkCapabilities.TRANSPORT_CELLULAR )) { return; }

            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(R.string.network_err_title);
            dialog.setMessage(R.string.network_err_message);
            dialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }
            );
            dialog.setCancelable(true);
            dialog.create().show();
            mNonNetworkAlertShow = System.currentTimeMillis();

        } catch (Exception ex) {
        }

    }

}
