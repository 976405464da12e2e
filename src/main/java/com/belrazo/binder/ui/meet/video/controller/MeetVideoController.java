package com.belrazo.binder.ui.meet.video.controller;

import android.view.ViewGroup;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.meet.video.VideoWindowMode;

/**
 * The meet's video window as the meet screens drive it: where it is shown and how, and which
 * participants it shows.
 */
public interface MeetVideoController {
    /**
     * Moves the window into the given view; null takes it off screen.
     */
    void setOwnerView(ViewGroup owner);

    void setVideoWindowMode(VideoWindowMode mode);

    void setBottomMargin(int margin);

    void addRoster(SessionRoster roster);

    void updateRoster(SessionRoster roster);

    /**
     * Redraws the participant's thumbnail and, when it is the active one, the large video.
     */
    void refreshRoster(SessionRoster roster);

    void removeRoster(SessionRoster roster);
}
