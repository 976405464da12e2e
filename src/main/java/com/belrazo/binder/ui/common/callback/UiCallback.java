package com.belrazo.binder.ui.common.callback;

/**
 * A callback into the host app's user interface, which the host app hands to SdkDelegate.
 */
public interface UiCallback {
}
