package com.belrazo.meetsdk;

/**
 * The screen share of a meet session once it is started or joined.
 */
public interface ScreenShareSettings {

    /**
     * Told when the screen share ends, normally or with an error.
     */
    interface ScreenShareListener {
        void onShareStopped(ScreenShareSettings settings);

        void onShareError(ScreenShareSettings settings, MeetError error);
    }

    /**
     * Leaves the screen share; the sharer's leave ends it for everyone.
     */
    void quitShare(AsyncCallback<Void> callback);

    /**
     * Ends someone else's screen share, as the host.
     */
    void forceEndShare(AsyncCallback<Void> callback);
}
