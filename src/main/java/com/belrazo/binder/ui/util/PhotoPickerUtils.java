package com.belrazo.binder.ui.util;

import android.support.v4.app.Fragment;

/**
 * Starts the system's picker of one picture, as for an avatar.
 */
public class PhotoPickerUtils {
    private static final String TAG = "PhotoPickerUtils";

    private PhotoPickerUtils() {
    }

    public static void startPicker(Fragment fragment, int requestCode) {
        MediaPicker.pickPhoto(fragment, requestCode);
    }
}
