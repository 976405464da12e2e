package com.belrazo.binder.ui.util;

import android.content.Context;
import android.net.Uri;

/**
 * The file behind a picked uri; see FileUriUtil.
 */
public class FilePathUtils {
    private static final String TAG = "FilePathUtils";

    private FilePathUtils() {
    }

    public static String getPath(Context context, Uri uri) {
        return FileUriUtil.getPath(context, uri);
    }
}
