package com.belrazo.sdk.meet.model;

import com.belrazo.sdk.common.model.User;

/**
 * A user taking part in a meet, and how far they have answered the invitation.
 */
public interface MeetParticipant extends User {

    enum MeetParticipantState {
        WAITING,
        NO_RESPONSE,
        JOINED,
        LEFT
    }

    MeetParticipantState getState();
}
