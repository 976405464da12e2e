package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.ICallback;

/**
 * Stand-in for the OneDrive SDK's IItemRequest (the SDK is not served here).
 */
public interface IItemRequest {
    IItemRequest expand(String value);

    void get(ICallback<Item> callback);
}
