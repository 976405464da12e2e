package com.onedrive.sdk.logger;

/**
 * Stand-in for the OneDrive SDK's ILogger.
 */
public interface ILogger {
    void setLoggingLevel(LoggerLevel level);
}
