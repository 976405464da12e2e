package com.belrazo.binder.ui.base;

/**
 * A screen that has an action bar. The host activity asks it for the bar's configuration whenever
 * the screen comes on top of the stack, and hides the bar for screens that are no provider.
 */
public interface ActionBarProvider {

    /**
     * @param isRoot true when the screen is the bottom one of its stack.
     * @return the configuration, or null to leave the bar as it is.
     */
    ActionBarConfig getActionBarConfig(boolean isRoot);
}
