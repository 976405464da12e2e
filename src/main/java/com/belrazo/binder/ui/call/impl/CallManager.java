/*
 * Holds the process-wide current AudioCall and republishes its status changes. setMeet registers
 * this manager as the call's listener; each status change is posted on the default EventBus as a
 * CallStateEvent of type CALL_STATE_CHANGED, with the CallStatus as payload. When the call ends,
 * the listener is detached and the stored call and mode are cleared.
 */
package com.belrazo.binder.ui.call.impl;

import com.belrazo.sdk2.meet.AudioCall;
import com.belrazo.sdk2.meet.model.CallStatus;

import org.greenrobot.eventbus.EventBus;

public class CallManager implements AudioCall.Listener {

    public enum CallEvent {
        MEET_STARTED,
        ENDED,
        CALL_STATE_CHANGED,
    }

    public class CallStateEvent {

        private CallEvent type;
        private AudioCall meet;
        private Object payload;

        public CallStateEvent(AudioCall meet, CallEvent type) {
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

    /**
     * volatile lets getInstance's double-checked locking publish a fully built instance to other
     * threads.
     */
    private static volatile CallManager instance = null;

    private AudioCall meet;

    private int mode;

    public static CallManager getInstance() {
        if (instance == null) {
            synchronized (CallManager.class) {
                if (instance == null) {
                    instance = new CallManager();
                }
            }
        }

        return instance;
    }

    private CallManager() {}

    public AudioCall getMeet() {
        return meet;
    }

    public void setMeet(AudioCall meet) {
        this.meet = meet;
        if (this.meet != null) {
            this.meet.setListener(this);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onStatusChanged(CallStatus state) {
        // The event carries the stored call, and getPayload returns the new CallStatus, which
        // subscribers must cast.
        CallStateEvent event = new CallStateEvent(meet, CallEvent.CALL_STATE_CHANGED);
        event.setPayload(state);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onCallEnded(AudioCall meet) {
        reset();
    }

    @Override
    public void onReconnecting(AudioCall meet) {}

    @Override
    public void onReconnected(AudioCall meet) {}

    @Override
    public void onReconnectFailed(AudioCall meet) {}

    private void reset() {
        // Detaching first means a finished call no longer reaches this manager; mode goes back to
        // 0 in every case.
        if (this.meet != null) {
            this.meet.setListener(null);
            this.meet = null;
        }
        this.mode = 0;
    }
}
