/*
 * Declares page events: progress as a total and a progress count, ready, closed, and an error
 * message.
 */
package com.belrazo.binder.ui.page;

/**
 * page callback
 *
 */
public interface PageCallback {

    void onProgress(int total, int progress);
    void onReady();
    void onClose();
    void onError(String error);

}
