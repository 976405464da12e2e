package com.belrazo.sdk.common;

import java.util.List;

/**
 * A list of SDK objects that the host app can read and watch for changes.
 *
 * @param <T> the type of the objects
 */
public interface BaseRepo<T> {

    /**
     * Sets the listener told of created, updated and deleted objects; null stops the updates.
     */
    void setOnChangedListener(OnRepoChangedListener<T> listener);

    List<T> getList();

    /**
     * Releases what the repo holds; the repo is not used after this.
     */
    void cleanup();

    interface OnRepoChangedListener<T> {

        void onCreated(List<T> items);

        void onUpdated(List<T> items);

        void onDeleted(List<T> items);
    }
}
