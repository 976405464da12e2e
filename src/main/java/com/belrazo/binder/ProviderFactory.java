/*
 * Hands out the endpoint and build settings through ProviderOwner. getProvider lazily creates one
 * EndpointConfig per ProviderFactory and returns that same object on every later call.
 * EndpointConfig returns fixed constants for every setting.
 */
package com.belrazo.binder;

import com.belrazo.binder.ui.app.DataProvider;
import com.belrazo.binder.ui.app.ProviderOwner;

public class ProviderFactory implements ProviderOwner {
    /**
     * volatile lets the unlocked null check see a fully constructed EndpointConfig.
     */
    private volatile EndpointConfig provider;

    @Override
    public DataProvider getProvider() {
        if (provider == null) {
            // The lock is the EndpointConfig class object, so every ProviderFactory instance
            // shares it. Creation is still per instance, because the field is an instance field.
            synchronized (EndpointConfig.class) {
                if (provider == null) {
                    provider = new EndpointConfig();
                }
            }
        }
        return provider;

    }

    private class EndpointConfig implements DataProvider {

        @Override
        public String getBaseUrl() {
            return "https://www.chat.example";
        }

        @Override
        public String getSocketUrl() {
            return "wss://www.chat.example/board?client_id=YOUR_CLIENT_ID&a=";
        }

        @Override
        public String getAppName() {
            return "Acme Android";
        }

        @Override
        public int getBuildNumber() {
            // The same number is the version code returned by AppInfoProvider.
            return 190906;
        }

        @Override
        public boolean isDebugEnabled() {
            return false;
        }

        @Override
        public String getRscnUrl() {
            return "https://rscn.acme.example";
        }

        @Override
        public String getRscUrl() {
            return "https://rsc.acme.example";
        }

        @Override
        public boolean isCrossDCEnabled() {
            return false;
        }

        @Override
        public String getDomain() {
            return "chat.example";
        }
    }

}
