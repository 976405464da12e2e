package com.belrazo.binder.ui.util;

import android.support.v4.app.Fragment;

/**
 * Starts the system's picker of one picture from the gallery.
 */
public class GalleryUtils {
    private static final String TAG = "GalleryUtils";

    private GalleryUtils() {
    }

    public static void pickImage(Fragment fragment, int requestCode) {
        MediaPicker.pickPhoto(fragment, requestCode);
    }
}
