/*
 * Shows a long toast when the device has no connected network, using the application context held
 * by the Utils singleton.
 */
package com.lanvalia.shopter.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.lanvalia.shopter.R;
import com.lanvalia.shopter.Utils;

/**
 * Called after a failed request: tells the user when the device has no connection.
 */
public class Connection {

    public static void ValidateConnection() {
        Context context = Utils.getInstance().getContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager, or no active network at all, counts as offline and also ends
        // in the toast.
        NetworkInfo netInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        if (netInfo == null || !netInfo.isConnected()) {
            Toast.makeText(context, R.string.no_connection, Toast.LENGTH_LONG).show();
        }
    }
}
