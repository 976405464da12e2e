package com.belrazo.binder.ui.util;

import android.content.Context;
import android.net.Uri;

import java.net.URL;

/**
 * Both methods return null for null input instead of parsing it.
 */
public class UriUtils {

    public static Uri parseString(String path) {
        if (path == null) {
            return null;
        }
        return Uri.parse(path);
    }

    public static Uri parseUrl(URL url) {
        if (url == null) {
            return null;
        }

        return Uri.parse(url.toString());
    }

    /** The path of the file that the uri points at, e.g. a picked picture; null for none. */
    public static String getPath(Context context, Uri uri) {
        return FileUriUtil.getPath(context, uri);
    }
}
