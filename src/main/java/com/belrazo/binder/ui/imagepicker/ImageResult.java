package com.belrazo.binder.ui.imagepicker;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of the image picker: the paths of the picked images and whether they are to be sent
 * at their original size.
 */
public class ImageResult {
    public static final String EXTRA_PATHS = "image_paths";
    public static final String EXTRA_ORIGINAL_SIZE = "original_size";

    private final Intent intent;

    public ImageResult(Intent intent) {
        this.intent = intent;
    }

    public ImageResult setPaths(List<String> paths) {
        intent.putStringArrayListExtra(EXTRA_PATHS, new ArrayList<>(paths));
        return this;
    }

    public ImageResult setOriginalSize(boolean originalSize) {
        intent.putExtra(EXTRA_ORIGINAL_SIZE, originalSize);
        return this;
    }

    /** The picked paths, or an empty list when the intent carries none. */
    public List<String> getPaths() {
        List<String> paths = intent == null ? null : intent.getStringArrayListExtra(EXTRA_PATHS);
        return paths != null ? paths : new ArrayList<String>();
    }

    public Intent build() {
        return intent;
    }
}
