/*
 * Supplies the app's version name and version code to whatever reads them through
 * VersionInfoOwner. Each call to getVersionProvider builds a new anonymous VersionInfo that
 * returns fixed values.
 */
package com.belrazo.binder;

import com.belrazo.binder.ui.app.VersionInfo;
import com.belrazo.binder.ui.app.VersionInfoOwner;

public class AppInfoProvider implements VersionInfoOwner {
    @Override
    public VersionInfo getVersionProvider() {
        return new VersionInfo() {
            @Override
            public String getVersionName() {
                return "6.0.21";
            }

            @Override
            public int getVersionCode() {
                // This number equals the build number that ProviderFactory's EndpointConfig
                // reports, so change both together.
                return 190906;
            }
        };
    }
}
