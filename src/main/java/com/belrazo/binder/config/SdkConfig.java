package com.belrazo.binder.config;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.config.FeatureFlags;

/**
 * What the build of the app lets the SDK screens do, read from the app's feature switches.
 */
public final class SdkConfig {

    private SdkConfig() {
    }

    /**
     * @return whether files may be downloaded to the device
     */
    public static boolean isDownloadEnabled() {
        return FeatureFlags.getInstance().isEnabled(R.bool.enable_download);
    }
}
