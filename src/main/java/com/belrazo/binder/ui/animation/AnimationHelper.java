package com.belrazo.binder.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Short effects of the camera screens.
 */
public class AnimationHelper {
    private static final String TAG = "AnimationHelper";
    private static final long FLASH_MS = 300;

    private AnimationHelper() {
    }

    /**
     * Flashes the view, an overlay, as a shutter does: after the delay it shows at full opacity
     * and fades out, then is hidden.
     */
    public static void animate(final View view, long delayMs) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.setAlpha(1f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(0f).setStartDelay(delayMs).setDuration(FLASH_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.animate().setListener(null);
                        view.setVisibility(View.GONE);
                        view.setAlpha(1f);
                    }
                }).start();
    }
}
