package com.onedrive.sdk.extensions;

import com.onedrive.sdk.core.ClientException;

import java.io.InputStream;

/**
 * Stand-in for the OneDrive SDK's IThumbnailStreamRequest (the SDK is not served here).
 */
public interface IThumbnailStreamRequest {
    InputStream get() throws ClientException;
}
