package com.belrazo.binder.ui.page.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.belrazo.binder.ui.page.annotation.AnnotationPageView;

/**
 * A whiteboard or image page: the page image with its annotations.
 */
public class ImagePageView extends AnnotationPageView {

    public ImagePageView(Context context) {
        super(context);
    }

    /**
     * The page image at full size, as shown; null before it is loaded.
     */
    public Bitmap getBitmap() {
        if (TextUtils.isEmpty(previewPath)) {
            return null;
        }
        return BitmapFactory.decodeFile(previewPath);
    }
}
