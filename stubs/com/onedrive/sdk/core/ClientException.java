package com.onedrive.sdk.core;

/**
 * Stand-in for the OneDrive SDK's ClientException.
 */
public class ClientException extends RuntimeException {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
