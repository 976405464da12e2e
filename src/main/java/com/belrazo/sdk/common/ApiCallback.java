package com.belrazo.sdk.common;

/**
 * Result of an asynchronous SDK call: exactly one of the two methods is called once the call ends.
 * Error codes are SDK codes (see ErrorCodeUtils), not the backend's.
 *
 * @param <T> the type of the result
 */
public interface ApiCallback<T> {

    void onCompleted(T result);

    void onError(int errorCode, String errorMessage);
}
