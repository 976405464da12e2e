package com.belrazo.binder.ui.base;

import android.os.Bundle;

/**
 * Implemented by screens that restore data from a {@link Bundle}.
 */
public interface BundleConsumer {

    /**
     * Called with the data to restore.
     * @param data
     */
    void onRestore(Bundle data);
}
