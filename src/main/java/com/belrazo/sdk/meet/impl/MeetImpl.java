package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;

/**
 * A meet backed by its board. The id is the board's meet session key, which MeetSessionImpl also
 * registers its session under; the host is the board's owner.
 */
public class MeetImpl implements Meet {
    private final UserBoard userBinder;

    public MeetImpl(UserBoard userBinder) {
        this.userBinder = userBinder;
    }

    public UserBoard getUserBinder() {
        return userBinder;
    }

    @Override
    public String getID() {
        return userBinder.getMeetSessionKey();
    }

    @Override
    public User getHost() {
        BoardMember owner = userBinder.getOwner();
        return owner == null ? null : new UserImpl(owner);
    }

    @Override
    public boolean isInProgress() {
        return userBinder.isMeetInProgress();
    }
}
