package com.belrazo.binder.ui.base;

import android.view.ViewStub;

/**
 * Builds a screen's bottom bar in the place that its activity keeps for one.
 */
public interface BottomBarConfig {
    /**
     * @param stub the activity's place for the bar: inflate it with the bar's layout, or set a
     *             layout on it first
     */
    void attach(ViewStub stub);
}
