package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps track of the row views an adapter creates, so that the screen can release their pictures
 * when it is torn down, and recycles bitmaps that are no longer needed. Neither the adapters nor
 * the views are kept alive by it.
 */
public class ViewBinder {
    private static final String TAG = "ViewBinder";

    private static final Map<Object, List<WeakReference<View>>> boundViews = new WeakHashMap<>();

    private ViewBinder() {
    }

    /**
     * Records the view as created by the owner, an adapter.
     */
    public static synchronized void bind(Object owner, View view) {
        if (owner == null || view == null) {
            return;
        }
        List<WeakReference<View>> views = boundViews.get(owner);
        if (views == null) {
            views = new ArrayList<>();
            boundViews.put(owner, views);
        }
        views.add(new WeakReference<>(view));
    }

    /**
     * Releases the pictures and children of every view the owner created, and forgets them.
     */
    public static void unbind(Object owner) {
        List<WeakReference<View>> views;
        synchronized (ViewBinder.class) {
            views = owner == null ? null : boundViews.remove(owner);
        }
        if (views != null) {
            for (WeakReference<View> ref : views) {
                AppUtils.recycleView(ref.get());
            }
        }
    }

    /**
     * Frees the bitmap's pixels once nothing draws it any more.
     */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
