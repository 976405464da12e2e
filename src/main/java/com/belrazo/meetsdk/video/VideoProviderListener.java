package com.belrazo.meetsdk.video;

import com.belrazo.meetsdk.VideoSettings;

/**
 * The video component of a session, with what the session needs to know of it.
 */
public interface VideoProviderListener extends VideoSettings {

    /**
     * Told once the video has been left.
     */
    interface VideoLeftListener {
        void onLeft(VideoSettings videoSettings);
    }
}
