package com.belrazo.binder.core;

import android.os.Bundle;

/**
 * MeetState holds a single instance, which is null by default, returned by getBundleListener.
 */
public interface BundleListener {

    public void onBundleEvent(String event, Bundle arguments);

    /**
     * Asks the app to open a binder.
     */
    public void openBinder(String binderId, Bundle arguments);

}
