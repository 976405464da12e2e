package com.belrazo.binder.ui.call.impl;

import com.belrazo.sdk2.meet.MeetSession2;
import com.belrazo.sdk2.meet.model.CallStatus;

import org.greenrobot.eventbus.EventBus;

/**
 * Process-wide holder of the current call session. It relays status changes as EventBus events.
 */
public class CallManager implements MeetSession2.Listener {

    public enum CallEvent {
        MEET_STARTED,
        ENDED,
        CALL_STATE_CHANGED,
    }

    /**
     * A non-static inner class, so instances are created through a CallManager. For
     * CALL_STATE_CHANGED, the payload is the CallStatus.
     */
    public class CallStateEvent {

        private CallEvent type;
        private MeetSession2 meet;
        private Object payload;

        public CallStateEvent(MeetSession2 meet, CallEvent type) {
            this.meet = meet;
            this.type = type;
        }

        public CallEvent getType() {
            return type;
        }

        public void setPayload(Object payload) {
            this.payload = payload;
        }

        public Object getPayload() {
            return payload;
        }
    }

    private final static String TAG = "c";

    private static volatile CallManager instance = null;

    private MeetSession2 meet;

    private int mode;

    public static CallManager getInstance() {
        if (instance == null) {
            // Double-checked lazy creation, so only one instance is built across threads.
            synchronized (CallManager.class) {
                if (instance == null) {
                    instance = new CallManager();
                }
            }
        }

        return instance;
    }

    private CallManager() {}

    public MeetSession2 getMeet() {
        return meet;
    }

    public void setMeet(MeetSession2 meet) {
        this.meet = meet;
        if (this.meet != null) {
            // Registers this manager as listener so status changes and session end reach it.
            this.meet.setListener(this);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onStatusChanged(CallStatus state) {
        CallStateEvent event = new CallStateEvent(meet, CallEvent.CALL_STATE_CHANGED);
        event.setPayload(state);
        // Posted on the default bus. Subscribers read the status from getPayload().
        EventBus.getDefault().post(event);
    }

    @Override
    public void onCallEnded(MeetSession2 meet) {
        // Ending the session detaches the listener and clears both the session and the mode.
        reset();
    }

    @Override
    public void onReconnecting(MeetSession2 meet) {}

    @Override
    public void onReconnected(MeetSession2 meet) {}

    @Override
    public void onReconnectFailed(MeetSession2 meet) {}

    private void reset() {
        if (this.meet != null) {
            this.meet.setListener(null);
            this.meet = null;
        }
        this.mode = 0;
    }
}
