package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's IItemRequestBuilder (the SDK is not served here).
 */
public interface IItemRequestBuilder {
    IItemRequest buildRequest();

    IThumbnailSetRequestBuilder getThumbnails(String id);
}
