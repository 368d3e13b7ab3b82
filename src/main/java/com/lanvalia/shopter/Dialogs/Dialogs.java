package com.lanvalia.shopter.Dialogs;

import android.app.AlertDialog;
import android.content.Context;

import com.lanvalia.shopter.R;

/**
 * Shared dialogs of the app.
 */
public class Dialogs {

    /**
     * A plain message with a title and an OK button that only closes it.
     */
    public static void showMessageDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
