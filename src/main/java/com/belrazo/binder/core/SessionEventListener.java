package com.belrazo.binder.core;

import android.os.Bundle;

/**
 * MeetState keeps one; setMeetListener replaces it, and passing null clears it.
 */
public interface SessionEventListener {

    void onSessionEvent(String event, Bundle arguments);

    /**
     * Tells the app which binder the user opened, and where.
     */
    void setSessionInfo(String binderId, Bundle arguments);

}
