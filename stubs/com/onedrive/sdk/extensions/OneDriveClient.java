package com.onedrive.sdk.extensions;

import android.app.Activity;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.IClientConfig;

/**
 * Stand-in for the OneDrive SDK's OneDriveClient, a cloud-storage sign-in that is not served
 * here: no account can sign in, so building a client always fails.
 */
public class OneDriveClient {

    private OneDriveClient() {
    }

    public static class Builder {
        private IClientConfig config;

        public Builder fromConfig(IClientConfig config) {
            this.config = config;
            return this;
        }

        public void loginAndBuildClient(Activity activity, ICallback<IOneDriveClient> callback) {
            callback.failure(new ClientException("OneDrive sign-in is not available", null));
        }
    }
}
