package com.belrazo.binder.ui.util;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * The pickers of MediaPicker, under the names the flow screens use.
 */
public class MediaPickerUtils {
    private static final String TAG = "MediaPickerUtils";

    private MediaPickerUtils() {
    }

    public static void pickImages(Context context, Fragment fragment, int requestCode) {
        MediaPicker.pickPhotos(context, fragment, requestCode);
    }

    public static void pickVideos(Fragment fragment, int requestCode) {
        MediaPicker.pickVideos(fragment, requestCode);
    }
}
