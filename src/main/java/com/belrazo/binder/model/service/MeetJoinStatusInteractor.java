package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBoard;

/**
 * Follows who joins and leaves one meet, and its end, through one subscription; the changes go to
 * the JoinStatusListener given to bindMeet.
 */
public interface MeetJoinStatusInteractor {

    /**
     * Receives the roster changes and the events of the bound meet.
     */
    interface JoinStatusListener {
        void onRosterAdded(SessionRoster roster);

        void onRosterRemoved(SessionRoster roster);

        void onUserNotJoined();

        void onMeetEnded();

        void onUserDeclined();
    }

    void bindMeet(UserBoard meet, JoinStatusListener listener);

    void subscribeJoinStatus();

    void unsubscribeJoinStatus();
}
