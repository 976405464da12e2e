package com.belrazo.binder.ui.util;

import android.view.View;

/**
 * Slides a panel in or out; see SlideAnimationUtils.
 */
public class PanelAnimator {
    private static final String TAG = "PanelAnimator";

    private PanelAnimator() {
    }

    public static void animateVisibility(View view, int translationY, int visibility) {
        SlideAnimationUtils.slide(view, translationY, visibility);
    }
}
