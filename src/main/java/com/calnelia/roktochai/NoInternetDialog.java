/*
 * Checks the active network through ConnectivityManager and, when it is missing or not connected,
 * shows a one-button alert; nothing is shown while a connected network exists.
 */
package com.calnelia.roktochai;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NoInternetDialog {

    /**
     * Shows a dialog only when the device has no connected network.
     */
    public static void showNoInternetDialog(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so both cases count
        // as offline; the OK button has no listener and only dismisses the dialog.
        if (network == null || !network.isConnected()) {
            new AlertDialog.Builder(context)
                    .setTitle("ইন্টারনেট সংযোগ নেই")
                    .setMessage("আপনার ইন্টারনেট সংযোগ চালু করুন")
                    .setPositiveButton("OK", null)
                    .show();
        }
    }
}
