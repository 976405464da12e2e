package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.imagepicker.MultiImagePickerActivity;

/**
 * Starts the pickers of pictures and videos for a result; MediaResultUtils reads the result.
 */
public class MediaPicker {
    private static final String TAG = "MediaPicker";

    private MediaPicker() {
    }

    /**
     * The app's own picker of several pictures; inside a container the screens use the system's.
     */
    public static void pickPhotos(Context context, Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(context, MultiImagePickerActivity.class), requestCode);
    }

    /**
     * The system's picker, letting the user pick several pictures.
     */
    public static void pickPhotos(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(pickIntent("image/*", true), requestCode);
    }

    public static void pickVideos(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(pickIntent("video/*", false), requestCode);
    }

    /**
     * One picture, as for an avatar.
     */
    public static void pickPhoto(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(pickIntent("image/*", false), requestCode);
    }

    private static Intent pickIntent(String type, boolean multiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        return intent;
    }
}
