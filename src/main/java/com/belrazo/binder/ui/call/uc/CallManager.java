/*
 * A process-wide singleton that passes SDK call and session callbacks to the rest of the app
 * through EventBus. As the SDK call listener, after registerCallListener, it turns new calls into
 * either a direct incoming-call screen or INCOMING CallListEvents. It turns call updates into
 * UPDATE events plus a missed-call local broadcast. As the listener of the session passed to
 * setMeetSession, it republishes end and reconnect callbacks as MeetStateEvents and drops the
 * session when it ends. It also remembers the last ringing call, which IncomingCallActivity sets
 * on create and clears on destroy.
 */
package com.belrazo.binder.ui.call.uc;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.sdk.R;
import com.belrazo.sdk2.calls.CallObserver;
import com.belrazo.sdk2.meet.AudioCall;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallStatus;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Manages calls and the meet session.
 */
public class CallManager implements CallObserver.Listener, AudioCall.Listener {

    private final static String logTag = "e";
    /**
     * volatile so that the double-checked lock in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile CallManager instance;
    /**
     * Created when the class loads, so it posts to the looper of the thread that first touches
     * CallManager; notifyMissedCall runs its work there.
     */
    private static Handler mainHandler = new Handler();
    /**
     * Reset to 0 when the session ends.
     */
    private int callCount;
    /**
     * volatile so that a write is seen by reads on other threads.
     */
    private volatile Call lastRingCall;
    private AudioCall meetSession;

    public void setCallCount(int callCount) {
        this.callCount = callCount;
    }

    /**
     * Double-checked locking: the unsynchronised check avoids locking once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from each creating
     * an instance.
     */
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

    private CallManager() {
    }

    /**
     * Returns the last ringing call.
     */
    public Call getLastRingCall() {
        return lastRingCall;
    }

    public void setLastRingCall(Call call) {
        Log.i(logTag, "setLastRingCall: call={}", call);
        lastRingCall = call;
    }

    public AudioCall getMeetSession() {
        return meetSession;
    }

    /**
     * Registers this manager as the new session's listener so its callbacks reach onCallEnded and
     * the reconnect methods; a null session only clears the field.
     */
    public void setMeetSession(AudioCall meetSession) {
        this.meetSession = meetSession;
        if (this.meetSession != null) {
            this.meetSession.setListener(this);
        }
    }

    /**
     * Register meet call listener
     */
    public void registerCallListener() {
        // Points the SDK's own CallManager, which has the same simple name in another package, at
        // this instance so that onIncomingCalls and onCallsUpdated are called.
        com.belrazo.sdk2.calls.impl.CallManager.getInstance().setCallListener(this);
    }

    /**
     * Unregister meet call listener
     */
    public void unregisterCallListener() {
        // The cast selects the Listener overload of setCallListener for the null argument.
        com.belrazo.sdk2.calls.impl.CallManager.getInstance().setCallListener((CallObserver.Listener) null);
    }

    /**
     * Whether call info should be shown for the member
     */
    public boolean shouldShowCallInfo(Member member) {

        // True only when the member exists, the profile reports both isOwner and isArchived, and
        // at least one of the phone, extension or work numbers is non-empty. For example, an owner
        // with an archived profile and a member with only a work number gives true.
        if (member == null) {
            return false;
        }

        if (!MyProfileInteractorImpl.getInstance().isOwner()) {
            return false;
        }

        if (!MyProfileInteractorImpl.getInstance().isArchived()) {
            return false;
        }

        // no phone numbers
        if (StringUtils.isEmpty(member.getPhoneNumber()) &&
                StringUtils.isEmpty(member.getExtensionPhoneNumber()) &&
                StringUtils.isEmpty(member.getWorkPhoneNumber())) {
            return false;
        }

        return true;
    }

    /**
     * Event carrying one Call and whether it is new or updated; CallPresenterImpl subscribes to it
     * and acts only on UPDATE.
     */
    public class CallListEvent {
        private Call call;
        private CallEventType type;

        public CallListEvent(Call call, CallEventType type) {
            this.call = call;
            this.type = type;
        }

        public CallEventType getType() {
            return type;
        }

        public Call getCall() {
            return call;
        }
    }

    public enum CallEventType {
        INCOMING,       // a new incoming call
        UPDATE        // call update
    }

    /**************************** Call Listener ***********************************/
    @Override
    public void onIncomingCalls(List<Call> calls) {
        if (calls != null && !calls.isEmpty()) {
            for (int i = 0; i < calls.size(); i++) {
                Call call = calls.get(i);
                // The notification level is read for each call. Level 0 opens the incoming-call
                // screen directly; any other value hands the call to EventBus subscribers.
                int level = MyProfileInteractorImpl.getInstance().getSettings().getSessionNotificationLevel();
                Log.i(logTag, "onCallsReceived: meetNotificationLevel={}", level);
                if (level == 0) {
                    FragmentTypes.showIncomingCall(SdkDelegate.getContext(), call, null);
                } else {
                    // With no subscriber for CallListEvent the event is posted sticky, so a
                    // subscriber that registers later with sticky delivery still receives the
                    // latest one.
                    boolean isAppOpened = org.greenrobot.eventbus.EventBus.getDefault().hasSubscriberForEvent(CallListEvent.class);
                    Log.i(logTag, "onCallsReceived: isAppOpened={}", isAppOpened);
                    CallListEvent event = new CallListEvent(call, CallEventType.INCOMING);
                    if (isAppOpened) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(event);
                    } else {
                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(event);
                    }
                }
            }
        }
    }

    @Override
    public void onCallsUpdated(List<Call> calls) {
        if (calls != null && !calls.isEmpty()) {
            // Each updated call is posted as an UPDATE event and then checked for a missed-call
            // notice.
            for (int i = 0; i < calls.size(); i++) {
                Call call = calls.get(i);
                CallListEvent event = new CallListEvent(call, CallEventType.UPDATE);
                org.greenrobot.eventbus.EventBus.getDefault().post(event);

                notifyMissedCall(call);
            }
        }
    }

    /**
     * Runs on mainHandler's thread. Only incoming calls whose status is DECLINED, NO_ANSWER or
     * CANCELED produce an ACTION_MISS_CALL local broadcast with the text under content_text. An
     * empty display name is replaced by the Unknown string.
     */
    private void notifyMissedCall(final Call call) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (call == null) {
                    return;
                }

                // is incoming call
                if (call.isIncoming() == false) {
                    return;
                }

                CallStatus callStatus = call.getStatus();
                switch (callStatus) {
                    case DECLINED:
                    case NO_ANSWER:
                    case CANCELED:
                        // show caller name
                        String callerName = call.getDisplayName();

                        String message = null;
                        if (!TextUtils.isEmpty(callerName)) {
                            message = SdkDelegate.getFormattedString(R.string.Missed_call_from, callerName);
                        } else {
                            message = SdkDelegate.getFormattedString(R.string.Missed_call_from, SdkDelegate.getString(R.string.Unknown));
                        }

                        if (!TextUtils.isEmpty(message)) {
                            // Send notification
                            Intent intent = new Intent(IntentActions.ACTION_MISS_CALL);
                            intent.putExtra("content_text", message);
                            LocalBroadcastManager.getInstance(SdkDelegate.getContext()).sendBroadcast(intent);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onStatusChanged(CallStatus status) {
    }

    /**************************** MeetSession Listener ***********************************/

    public enum MeetState {
        MEET_STARTED,
        ENDED,
        RECONNECTING,
        RECONNECTED,
        RECONNECT_FAILED
    }

    /**
     * Event pairing a session with its MeetState; only the state has a getter.
     */
    public class MeetStateEvent {
        MeetState state;
        private AudioCall meet;

        public MeetStateEvent(AudioCall meet, MeetState state) {
            this.meet = meet;
            this.state = state;
        }

        public MeetState getState() {
            return state;
        }
    }

    @Override
    public void onCallEnded(AudioCall meetSession) {
        // The ENDED event is posted before the session is cleared, so subscribers that run inside
        // post can still read it through getMeetSession.
        MeetStateEvent event = new MeetStateEvent(meetSession, MeetState.ENDED);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);

        // Detaches from the stored session rather than the argument, then forgets it, so
        // getMeetSession returns null until setMeetSession is called again.
        if (this.meetSession != null) {
            this.meetSession.setListener((AudioCall.Listener) null);
            this.meetSession = null;
        }
        callCount = 0;
    }

    @Override
    public void onReconnecting(AudioCall meetSession) {
        MeetStateEvent event = new MeetStateEvent(meetSession, MeetState.RECONNECTING);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    @Override
    public void onReconnected(AudioCall meetSession) {
        MeetStateEvent event = new MeetStateEvent(meetSession, MeetState.RECONNECTED);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    @Override
    public void onReconnectFailed(AudioCall meetSession) {
        MeetStateEvent event = new MeetStateEvent(meetSession, MeetState.RECONNECT_FAILED);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }
}
