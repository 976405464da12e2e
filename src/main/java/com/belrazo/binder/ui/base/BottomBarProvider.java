package com.belrazo.binder.ui.base;

/**
 * A screen that shows a bar at the bottom of its activity: the activity asks it for the bar when
 * the screen comes to the top of its stack.
 */
public interface BottomBarProvider {
    /**
     * @param isRoot whether the screen is the first of its activity's stack
     * @return the bar, or null for none
     */
    BottomBarConfig getBottomBarConfig(boolean isRoot);
}
