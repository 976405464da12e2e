package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads the picture that a view is tagged with (its url under R.id.tag_img_url, else as its
 * tag), e.g. the pictures of a formatted message.
 */
public class ImageLoaderUtil {
    private static final String TAG = "ImageLoaderUtil";

    private ImageLoaderUtil() {
    }

    /**
     * The url that the view is tagged with, or null.
     */
    static String getUrl(ImageView view) {
        Object url = view.getTag(R.id.tag_img_url);
        if (!(url instanceof String)) {
            url = view.getTag();
        }
        return url instanceof String && !TextUtils.isEmpty((String) url) ? (String) url : null;
    }

    /**
     * Loads the view's picture with the context's lifetime; a finished activity or a view without
     * a url loads nothing.
     */
    public static void loadImage(Context context, ImageView view) {
        if (context == null || view == null) {
            return;
        }
        String url = getUrl(view);
        if (url == null) {
            Log.w(TAG, "loadImage(), no url on {}", view);
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions().placeholder(R.drawable.home_default_thumb_image).error(R.drawable.home_default_thumb_image))
                .into(view);
    }
}
