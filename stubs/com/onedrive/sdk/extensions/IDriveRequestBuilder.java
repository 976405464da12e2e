package com.onedrive.sdk.extensions;

/**
 * Stand-in for the OneDrive SDK's IDriveRequestBuilder (the SDK is not served here).
 */
public interface IDriveRequestBuilder {
    IItemRequestBuilder getItems(String itemId);
}
