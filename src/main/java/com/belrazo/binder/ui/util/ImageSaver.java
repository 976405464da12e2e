package com.belrazo.binder.ui.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.belrazo.util.Log;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves pictures, such as screenshots of a meet, to the device's gallery.
 */
public class ImageSaver {
    private static final String TAG = "ImageSaver";

    private ImageSaver() {
    }

    /**
     * @return the gallery's uri of the picture, or null when it cannot be saved.
     */
    public static Uri saveToGallery(Context context, Bitmap bitmap, String title) {
        if (context == null || bitmap == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title + ".jpg");
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            try (OutputStream out = resolver.openOutputStream(uri)) {
                if (out == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                    throw new IOException("cannot write " + uri);
                }
            }
            return uri;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "saveToGallery(), {}", title, e);
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            return null;
        }
    }
}
