package com.onedrive.sdk.extensions;

import com.onedrive.sdk.authentication.IAuthenticator;

/**
 * Stand-in for the OneDrive SDK's IOneDriveClient (the SDK is not served here): a signed-in client.
 */
public interface IOneDriveClient {
    IAuthenticator getAuthenticator();

    IDriveRequestBuilder getDrive();
}
