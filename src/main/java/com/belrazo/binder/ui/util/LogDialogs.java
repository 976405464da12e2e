package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Lets the user send the app's log, for support: the log goes as an attachment to a message
 * with the given subject and text, through the app the user picks.
 */
public class LogDialogs {
    private static final String TAG = "LogDialogs";

    private LogDialogs() {
    }

    public static void show(Activity activity, String subject, String message) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        File logFile = new File(activity.getCacheDir(), "logs.txt");
        try {
            LogFileUtils.writeLog(logFile);
            intent.putExtra(Intent.EXTRA_STREAM, FileUriUtil.getUriForFile(activity, logFile));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "show(), the log is not attached", e);
        }
        try {
            activity.startActivity(Intent.createChooser(intent, subject));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "show(), no app to send the log");
        }
    }
}
