package com.belrazo.binder.ui.app;

/**
 * Hands out the app's version, as the application supplies it.
 */
public interface VersionInfoOwner {
    VersionInfo getVersionProvider();
}
