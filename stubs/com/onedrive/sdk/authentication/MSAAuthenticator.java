package com.onedrive.sdk.authentication;

import com.onedrive.sdk.concurrency.ICallback;

/**
 * Stand-in for the OneDrive SDK's MSAAuthenticator, a cloud-storage sign-in that is not served
 * here: no account is ever signed in, so there is no account to tell of and logging out always
 * succeeds.
 */
public abstract class MSAAuthenticator implements IAuthenticator {
    public abstract String getClientId();

    public abstract String[] getScopes();

    @Override
    public IAccountInfo getAccountInfo() {
        return null;
    }

    @Override
    public void logout(ICallback<Void> callback) {
        callback.success(null);
    }
}
