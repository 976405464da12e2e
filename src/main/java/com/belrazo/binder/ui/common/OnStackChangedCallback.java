package com.belrazo.binder.ui.common;

/**
 * A screen of a stack activity that wants to know when it is back on top of the stack, e.g. to
 * refresh what the screen above it changed.
 */
public interface OnStackChangedCallback {
    void onStackChanged();
}
