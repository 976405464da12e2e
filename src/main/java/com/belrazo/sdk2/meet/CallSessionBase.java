/*
 * Tracks one audio call over a MeetSession: whether it still counts as a call, whether a reconnect
 * is underway, and whether hangup has run. Reconnect states arrive either through onEvent directly
 * or as bus value events that onSubscribeMeetEvent maps onto onEvent. While reconnecting,
 * notifyMeetStarted defers itself into pendingAction, and that action runs on RECONNECTED.
 * startCall arms a 90-second timer that calls the subclass's onNoAnswer; endSession stops the
 * timer, cleans up the session and drops it. Participant counts and the peer are read fresh from
 * session.getParticipants on each call, with nothing cached.
 */
package com.belrazo.sdk2.meet;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.floating.FloatingMeetManager;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetParticipantImpl;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class CallSessionBase implements EventListener<MeetSession.ReconnectState>, AudioCall {

    private static final String TAG = "a";

    /**
     * Deferred work kept while reconnecting. checkReconnecting sets it, onEvent(RECONNECTED) runs
     * and clears it, and a notifyMeetStarted that gets through clears it.
     */
    protected Runnable pendingAction;
    protected AudioCall.Listener listener;

    /**
     * Becomes null after endSession; the methods that dereference it check for null first, while
     * getSession returns it as is.
     */
    protected MeetSession session;
    protected boolean reconnecting;
    protected boolean released;

    /**
     * True from construction until notifyMeetStarted gets through or release runs. It is reported
     * by isCallActive and gates both endIfAlone and the force-end branch of hangup.
     */
    private boolean active;
    /**
     * Set by hangup once a session exists and never reset, so a later roster-leave check through
     * endIfAlone does nothing.
     */
    protected boolean hungUp;
    private Timer timer;
    private TimerTask timerTask;

    public CallSessionBase(MeetSession session) {
        this.session = session;
        this.active = true;
    }

    @Override
    public void setListener(AudioCall.Listener listener) {
        this.listener = listener;
        if (this.listener == null) {
            endSession();
        } else {
            if (getJoinedCount() > 2) {
                notifyMeetStarted();
            }
        }
    }

    @Override
    public User getPeer() {
        if (session == null) {
            return null;
        }
        List<MeetParticipant> participants = session.getParticipants();
        if (participants != null) {
            for (MeetParticipant participant : participants) {
                SessionRoster roster = ((MeetParticipantImpl) participant).getSessionRoster();
                if (roster != null && !roster.isMyself()) {
                    return new UserImpl(roster);
                }
            }
        }
        return null;
    }

    /**
     * When a reconnect is in progress, replaces any earlier pending action with a retry of
     * notifyMeetStarted and returns true, so at most one deferred start is held.
     */
    protected boolean checkReconnecting() {
        if (reconnecting) {
            Log.w(TAG, "checkReconnecting: reconnecting...");
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    notifyMeetStarted();
                }
            };
            return true;
        }
        return false;
    }

    protected void notifyMeetStarted() {
        Log.i(TAG, "notifyMeetStarted: mIsCall={}", isCallActive());
        if (!isCallActive()) {
            Log.w(TAG, "notifyMeetStarted: not in call");
            return;
        }
        if (checkReconnecting()) {
            return;
        }
        pendingAction = null;
        // From here the session no longer counts as a call, so endIfAlone and the force-end branch
        // of hangup stop applying.
        active = false;
    }

    @Override
    public void onEvent(MeetSession.ReconnectState reconnectState) {
        switch (reconnectState) {
            case RECONNECTING:
                reconnecting = true;
                break;
            case RECONNECT_FAILED:
            case RECONNECT_TIMEOUT:
                reconnecting = false;
                break;
            case RECONNECTED:
                reconnecting = false;
                if (pendingAction != null) {
                    pendingAction.run();
                    pendingAction = null;
                }
                break;
        }
    }

    @Override
    public void hangup(ApiCallback<String> listener) {
        Log.i(TAG, "hangup() called with listener = {}", listener);
        if (session == null) {
            Log.w(TAG, "hangup: invalid meet session");
            if (listener != null) {
                listener.onCompleted(null);
            }
            return;
        }
        hungUp = true;
        if (active && MeetManager.getInstance().getParticipants().size() == 2) {
            session.forceEndMeet(listener);
        } else {
            session.endOrLeaveMeet(listener);
        }
    }

    @Override
    public MeetSession getSession() {
        return session;
    }

    /**
     * Returns whether it asked the session to end or leave the meet; the request's outcome is not
     * awaited.
     */
    protected boolean endIfAlone() {
        if (session != null && active) {
            // Fewer than two joined means this side is alone. Skipped once hangup has run, so the
            // meet is not ended a second time.
            if (getJoinedCount() < 2 && !hungUp) {
                session.endOrLeaveMeet(null);
                return true;
            }
        }
        return false;
    }

    /**
     * Counts only participants in the JOINED state, so invited or still-waiting ones are left out,
     * unlike getParticipantCount, which counts every entry.
     */
    protected int getJoinedCount() {
        if (session == null) {
            return 0;
        }
        int count = 0;
        List<MeetParticipant> participants = session.getParticipants();
        if (participants != null) {
            for (MeetParticipant participant : participants) {
                if (participant.getState() == MeetParticipant.MeetParticipantState.JOINED) {
                    count++;
                }
            }
        }
        return count;
    }

    protected int getParticipantCount() {
        if (session == null) {
            return 0;
        }
        List<MeetParticipant> participants = session.getParticipants();
        if (participants != null) {
            return participants.size();
        } else {
            return 0;
        }
    }

    public void onSubscribeMeetEvent(MeetEventBus.MeetValueEvent event) {
        // Code 257 ends the session, and 265, 264, 263 and 266 become RECONNECTING, RECONNECTED,
        // RECONNECT_FAILED and RECONNECT_TIMEOUT; other codes are ignored.
        switch (event.getCode()) {
            case 257:
                onSessionEnded();
                break;
            case 265:
                onEvent(MeetSession.ReconnectState.RECONNECTING);
                break;
            case 264:
                onEvent(MeetSession.ReconnectState.RECONNECTED);
                break;
            case 263:
                onEvent(MeetSession.ReconnectState.RECONNECT_FAILED);
                break;
            case 266:
                onEvent(MeetSession.ReconnectState.RECONNECT_TIMEOUT);
                break;
        }
    }

    protected void startCall() {
        startTimer();
    }

    protected void endSession() {
        stopTimer();
        if (session != null) {
            session.cleanup();
            // With session null, getPeer and the counts return null or 0, and hangup only
            // completes its callback.
            session = null;
        }
        reconnecting = false;
    }

    public abstract void onSessionEnded();

    protected abstract void onNoAnswer();

    /**
     * The task is scheduled with a 90,000 ms delay and period, but its first run cancels and drops
     * both timer and task. So each arming calls onNoAnswer once, 90 seconds in, on the timer's own
     * thread, unless stopTimer runs first.
     */
    private void startTimer() {
        Log.i(TAG, "startTimer()");
        if (timer == null) {
            timer = new Timer("call_session_timer");
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    stopTimer();
                    onNoAnswer();
                }
            };
        }
        timer.schedule(timerTask, 90 * 1000, 90 * 1000);
    }

    /**
     * Cancels and drops both, so a later startTimer builds fresh ones; it does nothing when
     * nothing is armed.
     */
    private void stopTimer() {
        Log.i(TAG, "stopTimer()");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    public boolean isCallActive() {
        return active;
    }

    @Override
    public void release() {
        released = true;
        active = false;
    }

    /**
     * A call is shown floating when the meet screen is.
     */
    @Override
    public boolean isFloating() {
        return FloatingMeetManager.getInstance().isFloating();
    }
}
