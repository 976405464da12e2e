package com.belrazo.sdk2.meet;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.model.CallStatus;

/**
 * A call: a meet between the user and one peer, until a third person joins and it turns into a
 * meeting.
 */
public interface AudioCall {

    /**
     * Told of the call's status, its end, and the reconnects of its meet.
     */
    interface Listener {
        void onStatusChanged(CallStatus status);

        void onCallEnded(AudioCall session);

        void onReconnecting(AudioCall session);

        void onReconnected(AudioCall session);

        void onReconnectFailed(AudioCall session);
    }

    /**
     * Null ends the session.
     */
    void setListener(Listener listener);

    Meet getMeet();

    /**
     * The meet session that carries the call.
     */
    MeetSession getSession();

    /**
     * The other person in the call, or null while none has joined.
     */
    User getPeer();

    CallStatus getCallStatus();

    void sendDtmfCode(char code);

    /**
     * Hangs up; the callback gets the meet id.
     */
    void hangup(ApiCallback<String> callback);

    /**
     * True while the session is still a call, not a meeting.
     */
    boolean isCallActive();

    /**
     * True while the call is shown in the floating window.
     */
    boolean isFloating();

    void release();
}
