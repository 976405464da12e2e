package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.logger.ILogger;

/**
 * Stand-in for the OneDrive SDK's IClientConfig: the authenticator and logger of a client.
 */
public interface IClientConfig {
    IAuthenticator getAuthenticator();

    ILogger getLogger();
}
