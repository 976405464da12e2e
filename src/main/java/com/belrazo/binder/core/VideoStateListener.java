package com.belrazo.binder.core;

/**
 * Told when the user's video joins or leaves the meet. MeetState holds a single instance, null
 * unless the app that embeds the meetings sets one.
 */
public interface VideoStateListener {
    void onVideoJoined();

    void onVideoLeft();
}
