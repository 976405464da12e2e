package com.belrazo.binder.model.service;

/**
 * The callbacks through which the model's requests report back. The services extend it, so their
 * methods name Callback without a prefix.
 */
public interface ApiCallbacks {

    /**
     * Receives the outcome of one request: onCompleted with its result, or onError with the error
     * code and message that the server or the service gave.
     */
    interface Callback<T> {
        void onCompleted(T result);

        void onError(int errorCode, String message);
    }

    /**
     * A Callback under the name that some screens use.
     */
    interface SimpleCallback<T> extends Callback<T> {
    }

    /**
     * A Callback under the name that some screens use.
     */
    interface ApiCallback<T> extends Callback<T> {
    }
}
