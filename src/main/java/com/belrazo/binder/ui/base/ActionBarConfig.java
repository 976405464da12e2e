package com.belrazo.binder.ui.base;

import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * Sets the action bar up for one screen. The host activity hands it the bar each time the screen
 * comes on top of the stack, after the bar has been reset.
 */
public abstract class ActionBarConfig {

    /**
     * Shows the title and the buttons that the screen needs.
     */
    public abstract void configure(ActionBarView actionBar);
}
