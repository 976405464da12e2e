package com.belrazo.meetsdk;

import java.util.List;

/**
 * The video of a meet session once it is joined.
 */
public interface VideoSettings {

    /**
     * Told of the joined video: its state, and the tracks that come, go and change.
     */
    interface VideoConfig {
        void onVideoJoining(VideoSettings settings);

        void onVideoJoined(VideoSettings settings);

        void onVideoError(VideoSettings settings, MeetError error);

        void onVideoTrackAdded(VideoSettings settings, VideoTrack track);

        void onVideoTrackRemoved(VideoSettings settings, VideoTrack track);

        void onVideoBlockStatusChanged(VideoSettings settings, VideoTrack track, boolean blocked);

        void onVideoSizeChanged(VideoSettings settings, VideoTrack track, VideoTrack.RenderParams size);

        void onActiveSpeakerChanged(VideoSettings settings, VideoTrack track, String rosterId);

        void onSpotlightChanged(VideoSettings settings, VideoTrack track);
    }

    /**
     * This device's camera, or null while the video is not joined.
     */
    VideoCapture getCameraCapture();

    /**
     * The tracks of the video, or an empty list while it is not joined.
     */
    List<VideoTrack> getTracks();

    void quitVideo(AsyncCallback<Void> callback);

    /**
     * Shows the track to everyone in the spotlight; null clears it.
     */
    void setSpotlight(VideoTrack track, AsyncCallback<Void> callback);
}
