/*
 * Runs one content-resolver query over external-storage images, asking only for the _ID and
 * file-path columns, sorted newest first by the date taken; the returned cursor may be null, as
 * ContentResolver.query allows.
 */
package com.belrazo.binder.ui.imagepicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageQuery {
    public static Cursor queryImages(final Context context) {
        final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final ContentResolver resolver = context.getContentResolver();
        final String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
        final String sort = MediaStore.Images.Media.DATE_TAKEN + " DESC";
        return resolver.query(uri, projection, null, null, sort);
    }
}
