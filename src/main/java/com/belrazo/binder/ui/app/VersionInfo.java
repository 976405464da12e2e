/*
 * Exposes the app's version as a display name and a numeric code.
 */
package com.belrazo.binder.ui.app;

public interface VersionInfo {
    String getVersionName();
    int getVersionCode();
}
