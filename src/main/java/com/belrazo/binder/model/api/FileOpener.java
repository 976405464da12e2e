package com.belrazo.binder.model.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.belrazo.util.Log;

import java.io.File;

/**
 * Hands files and links to the apps of the device that can show them.
 */
public class FileOpener {
    private static final String TAG = "FileOpener";

    private FileOpener() {
    }

    /**
     * Opens a local file in a viewer app. The file is shared through the app's file provider,
     * whose authority is the package name followed by ".fileprovider".
     *
     * @param context  the context to start the viewer from
     * @param filename the path of the file
     * @return false when the file does not exist, cannot be shared, or no app can show it
     */
    public static boolean open(Context context, String filename) {
        if (context == null || TextUtils.isEmpty(filename)) {
            return false;
        }
        File file = new File(filename);
        if (!file.exists()) {
            Log.w(TAG, "open(), no such file: {}", filename);
            return false;
        }
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "open(), file cannot be shared: {}", filename);
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, getMimeType(filename));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return start(context, intent);
    }

    /**
     * Opens the content at a uri in a viewer app for the given MIME type.
     *
     * @param activity the activity to start the viewer from
     * @param uri      the content
     * @param type     the MIME type; when empty it is guessed from the uri's extension
     * @param chooser  true to let the user pick the app every time
     * @return false when no app can show the content
     */
    public static boolean openFile(Activity activity, Uri uri, String type, boolean chooser) {
        if (activity == null || uri == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, TextUtils.isEmpty(type) ? getMimeType(uri.toString()) : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return start(activity, chooser ? Intent.createChooser(intent, null) : intent);
    }

    /**
     * Opens a link in the browser.
     *
     * @param activity the activity to start the browser from
     * @param uri      the link
     * @return false when no app can open the link
     */
    public static boolean openUrl(Activity activity, Uri uri) {
        if (activity == null || uri == null) {
            return false;
        }
        return start(activity, new Intent(Intent.ACTION_VIEW, uri));
    }

    private static boolean start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "start(), no app for {}", intent);
            return false;
        }
    }

    /**
     * Guesses the MIME type from the extension, "*&#47;*" when it is unknown.
     */
    private static String getMimeType(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        String type = TextUtils.isEmpty(extension) ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return type != null ? type : "*/*";
    }
}
