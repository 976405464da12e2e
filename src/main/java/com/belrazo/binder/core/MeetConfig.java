package com.belrazo.binder.core;

import android.os.Bundle;

/**
 * Handles what the app that embeds the meetings decides itself. MeetState holds a single
 * instance, null unless the app sets one; the meeting screens then hand their reinvites to it.
 */
public interface MeetConfig {
    /**
     * Invites a participant to the meet again.
     *
     * @param sessionId the meet's session id
     * @param meetUrl   the meet's URL
     * @param extras    KEY_ORG_ID and KEY_UNIQUE_ID of the participant
     */
    void inviteAgain(String sessionId, String meetUrl, Bundle extras);
}
