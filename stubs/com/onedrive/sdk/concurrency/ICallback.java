package com.onedrive.sdk.concurrency;

import com.onedrive.sdk.core.ClientException;

/**
 * Stand-in for the OneDrive SDK's ICallback (the SDK is not served here): the result of an
 * asynchronous call.
 */
public interface ICallback<T> {
    void success(T result);

    void failure(ClientException ex);
}
