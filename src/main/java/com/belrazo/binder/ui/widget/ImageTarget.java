package com.belrazo.binder.ui.widget;

import android.widget.ImageView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;

/**
 * The target of a picture request that shows the picture in an image view.
 */
public class ImageTarget extends DrawableImageViewTarget {

    public ImageTarget(ImageView view) {
        super(view);
    }
}
