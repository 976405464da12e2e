package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's IThumbnailRequestBuilder (the SDK is not served here).
 */
public interface IThumbnailRequestBuilder {
    IThumbnailStreamRequestBuilder getContent();
}
