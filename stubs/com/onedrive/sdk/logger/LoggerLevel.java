package com.onedrive.sdk.logger;

/**
 * Stand-in for the OneDrive SDK's LoggerLevel.
 */
public enum LoggerLevel {
    Error,
    Debug
}
