package com.belrazo.binder.ui.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Between files and uris: file uris for results inside the app, content uris of the app's file
 * provider for other apps, and a file for any uri that a picker hands back.
 */
public class FileUriUtil {
    private static final String TAG = "FileUriUtil";

    private FileUriUtil() {
    }

    /**
     * The authority of the app's file provider, declared in the manifest.
     */
    public static String getAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    /**
     * A uri of the file for another app to read, through the app's file provider.
     */
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, getAuthority(context), file);
    }

    /**
     * A uri of the file for a result that stays in the app.
     */
    public static Uri getUri(Context context, File file) {
        return Uri.fromFile(file);
    }

    public static String getPath(Context context, Uri uri) {
        return getPath(uri, context.getContentResolver(), context.getCacheDir());
    }

    public static String getPath(Uri uri, ContentResolver resolver) {
        return getPath(uri, resolver, null);
    }

    /**
     * The file of a file uri; for a content uri, the file the provider names, else a copy of the
     * content in the cache folder. Null when the content cannot be read.
     */
    private static String getPath(Uri uri, ContentResolver resolver, File cacheDir) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        String data = queryString(resolver, uri, MediaStore.MediaColumns.DATA);
        if (!TextUtils.isEmpty(data) && new File(data).canRead()) {
            return data;
        }
        String name = getDisplayName(uri, resolver);
        if (TextUtils.isEmpty(name)) {
            name = "content_" + System.currentTimeMillis();
        }
        File folder = cacheDir != null ? cacheDir : new File(System.getProperty("java.io.tmpdir"));
        File file = new File(folder, new File(name).getName());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "getPath(), cannot read {}", uri, e);
            return null;
        }
    }

    /**
     * The name the provider gives the content, such as "report.pdf"; null when it gives none.
     */
    public static String getDisplayName(Uri uri, ContentResolver resolver) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getLastPathSegment();
        }
        return queryString(resolver, uri, OpenableColumns.DISPLAY_NAME);
    }

    private static String queryString(ContentResolver resolver, Uri uri, String column) {
        try (Cursor cursor = resolver.query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (RuntimeException e) {
            Log.d(TAG, "queryString(), {} has no {}", uri, column);
        }
        return null;
    }
}
