package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.logger.ILogger;
import com.onedrive.sdk.logger.LoggerLevel;

/**
 * Stand-in for the OneDrive SDK's DefaultClientConfig.
 */
public abstract class DefaultClientConfig implements IClientConfig {

    public static IClientConfig createWithAuthenticator(final IAuthenticator authenticator) {
        final ILogger logger = new ILogger() {
            private LoggerLevel level = LoggerLevel.Error;

            @Override
            public void setLoggingLevel(LoggerLevel level) {
                this.level = level;
            }
        };
        return new DefaultClientConfig() {
            @Override
            public IAuthenticator getAuthenticator() {
                return authenticator;
            }

            @Override
            public ILogger getLogger() {
                return logger;
            }
        };
    }
}
