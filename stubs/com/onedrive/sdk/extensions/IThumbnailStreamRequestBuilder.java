package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's IThumbnailStreamRequestBuilder (the SDK is not served here).
 */
public interface IThumbnailStreamRequestBuilder {
    IThumbnailStreamRequest buildRequest();
}
