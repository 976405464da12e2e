package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.util.Log;

/**
 * Shows a message in a dialog with an OK button.
 */
public class DialogUtils {
    private static final String TAG = "DialogUtils";

    private DialogUtils() {
    }

    /**
     * A context that is no activity, such as the application, shows the dialog over the activity
     * in front; with none in front the message is only logged.
     *
     * @param listener told when OK is pressed; may be null.
     */
    public static void showDialog(Context context, DialogInterface.OnClickListener listener, String title, String message) {
        Context host = context instanceof Activity ? context : SdkDelegate.getCurrentActivity();
        if (host == null || ((Activity) host).isFinishing()) {
            Log.w(TAG, "showDialog(), no activity for: {}", title);
            return;
        }
        new AlertDialog.Builder(host)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }
}
