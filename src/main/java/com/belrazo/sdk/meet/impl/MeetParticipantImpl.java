package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.model.MeetParticipant;

/**
 * A participant backed by its session roster; the state follows the roster's invite response.
 */
public class MeetParticipantImpl extends UserImpl implements MeetParticipant {
    private final SessionRoster sessionRoster;

    public MeetParticipantImpl(SessionRoster sessionRoster) {
        super(sessionRoster);
        this.sessionRoster = sessionRoster;
    }

    public SessionRoster getSessionRoster() {
        return sessionRoster;
    }

    @Override
    public MeetParticipantState getState() {
        switch (sessionRoster.getInviteResponse()) {
            case JOINED:
                return MeetParticipantState.JOINED;
            case NO_RESPONSE:
                return MeetParticipantState.NO_RESPONSE;
            case LEFT:
                return MeetParticipantState.LEFT;
            default:
                return MeetParticipantState.WAITING;
        }
    }
}
