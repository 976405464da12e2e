package com.belrazo.binder.ui.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Slides a bar in or out along its height.
 */
public class SlideAnimationUtils {
    private static final String TAG = "SlideAnimationUtils";
    private static final long DURATION_MS = 250;

    private SlideAnimationUtils() {
    }

    /**
     * Moves the view to the vertical offset, 0 being its place. A view to be shown is made
     * visible before it moves; one to be hidden takes the visibility once it has moved away.
     */
    public static void slide(final View view, int translationY, final int visibility) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        if (visibility == View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        view.animate().translationY(translationY).setDuration(DURATION_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.animate().setListener(null);
                        view.setVisibility(visibility);
                    }
                }).start();
    }
}
