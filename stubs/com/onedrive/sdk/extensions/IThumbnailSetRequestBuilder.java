package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's IThumbnailSetRequestBuilder (the SDK is not served here).
 */
public interface IThumbnailSetRequestBuilder {
    IThumbnailRequestBuilder getThumbnailSize(String size);
}
