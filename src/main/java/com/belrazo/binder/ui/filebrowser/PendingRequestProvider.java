package com.belrazo.binder.ui.filebrowser;

/**
 * Lets a provider defer a request; fillAdapter resumes it instead of copying.
 */
public interface PendingRequestProvider {
    boolean hasPendingRequest();

    void resumePending();
}
