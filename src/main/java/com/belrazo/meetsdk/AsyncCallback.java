package com.belrazo.meetsdk;

/**
 * Result of an asynchronous meet SDK call: exactly one of the two methods is called.
 */
public interface AsyncCallback<T> {
    void onCompleted(T result);

    void onFailed(MeetError error);
}
