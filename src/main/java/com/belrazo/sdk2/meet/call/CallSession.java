/*
 * Drives a one-to-one audio call on top of CallSessionBase and reports CallStatus changes to the
 * listener. The constructor registers on MeetEventBus and opens the call's binder through a
 * BinderInteractor; on the host side it also starts the no-answer timer and may invite the peer,
 * first to the binder and then to the meet. Roster events from the bus move the status to
 * CONNECTING and then CONNECTED, while board callbacks and a reconnect re-check whether the peer
 * has audio. When more than two join, or a third is still waiting, the call becomes an ordinary
 * meet by clearing the binder's call tag. endSession unregisters from the bus and releases the
 * interactor.
 */
package com.belrazo.sdk2.meet.call;

import android.os.Handler;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.meetsdk.AsyncCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetParticipantImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.CallSessionBase;
import com.belrazo.sdk2.meet.model.CallStatus;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CallSession extends CallSessionBase {
    private static final String TAG = "a";

    /**
     * Peer passed at construction: the host invites it, and getPeer falls back to it while no
     * other roster is in the session.
     */
    private final User peerUser;
    private final Meet meet;
    private final UserBoard binder;

    /**
     * Created on the constructing thread, so onNoAnswer's check runs on that thread's looper
     * instead of the timer thread.
     */
    private Handler handler = new Handler();
    /**
     * Set to null by releaseInteractor, after which sendBinderInvitation and switchToMeet do
     * nothing.
     */
    private BinderInteractor interactor;

    /**
     * Set to CONNECTED at construction on the guest side. On the host side it stays null until a
     * roster event, a peer check, a decline, a no-answer or a hangup sets it. endSession resets it
     * to null.
     */
    private CallStatus callState;

    /**
     * Lets endSession, which can run more than once (from setListener(null) and from
     * onSessionEnded), unregister from the bus only once.
     */
    private boolean subscribed;

    public CallSession(User user, Meet meet, MeetSession session) {
        super(session);
        this.peerUser = user;
        this.meet = meet;
        MeetEventBus.register(this);
        subscribed = true;
        // Assumes meet is a MeetImpl; a binder of null skips the invitation below.
        binder = ((MeetImpl) meet).getUserBinder();
        interactor = new BinderModelImpl();
        // Of these callbacks only onMembersUpdated, setLoading and onUpToDate do anything; the
        // rest are left empty.
        interactor.setListeners(new BinderInteractor.BinderListener() {
                                    @Override
                                    public void onThumbnailUpdated() {

                                    }

                                    @Override
                                    public void onBoardUpdated() {

                                    }

                                    @Override
                                    public void onBoardDeleted() {

                                    }

                                    @Override
                                    public void onMembersRemoved(List<BoardMember> entities) {

                                    }

                                    @Override
                                    public void onMembersAdded(List<BoardMember> entities) {

                                    }

                                    @Override
                                    public void onUserTyping(BoardMember entity, long updateType) {

                                    }

                                    @Override
                                    public void onMembersUpdated(List<BoardMember> entities) {
                                        // Only the host reacts, and only while it is still a call
                                        // with fewer than two joined. The base hangup is called
                                        // so the override does not replace DECLINED with CANCELED.
                                        if (MeetManager.getInstance().isHost() &&
                                                getJoinedCount() < 2 && isCallActive()) {
                                            callState = CallStatus.DECLINED;
                                            if (listener != null) {
                                                listener.onStatusChanged(callState);
                                            }
                                            CallSession.super.hangup(null);
                                        }
                                    }

                                    @Override
                                    public void onUserEntered(BinderInteractor.BinderEvent event) {

                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMessage) {

                                    }

                                    @Override
                                    public void setLoading(boolean b) {
                                        // Both the board's readiness and its later up-to-date
                                        // states re-check whether the peer already has audio.
                                        checkPeerJoined();
                                    }

                                    @Override
                                    public void onUpToDate() {
                                        checkPeerJoined();
                                    }

                                    @Override
                                    public void onFatalError(int errorCode, String errorMessage) {

                                    }
                                }, null
        );
        interactor.switchBinder(binder, null);
        // The host arms the no-answer timer and invites the peer only when the binder's scheduled
        // start time is 0; a guest starts as CONNECTED.
        if (MeetManager.getInstance().isHost()) {
            startCall();
            if (binder != null && binder.getScheduledStartTime() == 0) {
                sendBinderInvitation(peerUser);
            }
        } else {
            callState = CallStatus.CONNECTED;
        }
    }

    /**
     * Both outcomes of the binder invite continue to sendMeetInvitation, so a failed binder invite
     * still invites the peer to the meet. The peer is cast to UserImpl.
     */
    private void sendBinderInvitation(final User peer) {
        Log.d(TAG, "sendBinderInvitation: peer={}", peer);
        if (interactor == null) {
            Log.w(TAG, "sendBinderInvitation: no interactor!");
            return;
        }
        if (peer == null) {
            Log.w(TAG, "sendBinderInvitation: no peer info");
            return;
        }
        // At most one list is filled, the user id taking precedence over the email; if neither
        // passes the non-empty check, both stay null.
        List<String> userIds = null;
        List<String> emails = null;
        Member u = ((UserImpl) peer).getUserObject();
        if (!StringUtils.isEmpty(u.getUserId())) {
            userIds = new ArrayList<>();
            userIds.add(u.getUserId());
        } else if (!StringUtils.isEmpty(u.getEmail())) {
            emails = new ArrayList<>();
            emails.add(u.getEmail());
        }
        interactor.sendInvite(emails, userIds, null, null, null, 200,
                null, false, false, true, new ApiCallbacks.Callback<Void>() {

                    @Override
                    public void onCompleted(Void v) {
                        Log.d(TAG, "sendBinderInvitation: onCompleted");
                        sendMeetInvitation(peer);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "sendBinderInvitation: errorCode={}, message={}", errorCode,
                                errorMessage);
                        sendMeetInvitation(peer);
                    }
                });
    }

    /**
     * Builds the same one-entry id-or-email list as sendBinderInvitation and asks MeetManager to
     * invite it; the result is only logged.
     */
    private void sendMeetInvitation(User u) {
        Log.d(TAG, "sendMeetInvitation: peer={}", u);
        if (u == null) {
            Log.w(TAG, "sendMeetInvitation: no peer info");
            return;
        }
        List<String> userIds = null;
        List<String> emails = null;
        Member p = ((UserImpl) u).getUserObject();
        if (!StringUtils.isEmpty(p.getUserId())) {
            userIds = new ArrayList<>();
            userIds.add(p.getUserId());
        } else if (!StringUtils.isEmpty(p.getEmail())) {
            emails = new ArrayList<>();
            emails.add(p.getEmail());
        }
        MeetManager.getInstance().inviteUsers(emails, userIds, null, null, null, null, new AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "sendMeetInvitation: completed");
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "sendMeetInvitation: error={}", error);
            }
        });
    }

    @Override
    public void sendDtmfCode(char tone) {
        throw new UnsupportedOperationException("Not support for Example Audio");
    }

    @Override
    public Meet getMeet() {
        return meet;
    }

    @Override
    protected void onNoAnswer() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getJoinedCount() < 2 && isCallActive()) {
                    callState = CallStatus.NO_ANSWER;
                    if (listener != null) {
                        listener.onStatusChanged(callState);
                    }
                    // The base hangup is used so the override does not replace NO_ANSWER with
                    // CANCELED.
                    CallSession.super.hangup(null);
                }
            }
        });
    }

    @Override
    public CallStatus getCallStatus() {
        return callState;
    }

    @Override
    public User getPeer() {
        User u = super.getPeer();
        if (u == null) {
            // default peer
            return peerUser;
        }
        return u;
    }

    @Override
    public void onSessionEnded() {
        Log.i(TAG, "onSessionEnded: mCallState={}", callState);
        if (callState == null || callState == CallStatus.CONNECTED || callState == CallStatus.CONNECTING) {
            callState = CallStatus.ENDED;
        }
        if (listener != null) {
            listener.onStatusChanged(callState);
            listener.onCallEnded(this);
        }
        endSession();
    }

    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(MeetEventBus.MeetSessionEvent event) {
        switch (event.getCode()) {
            // A roster entering for another user, who has joined, while exactly two are joined
            // moves the call to CONNECTING. The id comparison also excludes rosters carrying this
            // user's own id even when isMyself is false.
            case 1025:
                int joinedCount = getJoinedCount();
                boolean isWaitForRequest = false;
                Log.d(TAG, "Callback_onUserRosterEnter: joinedUserCount={}, roster={}", joinedCount, event.roster);
                if (listener != null) {
                    if (!event.roster.isMyself() &&
                            event.roster.getInviteResponse() == SessionRoster.InviteResponse.JOINED &&
                            joinedCount == 2 &&
                            !TextUtils.equals(event.roster.getUserId(),
                                    MyProfileInteractorImpl.getInstance().getSettings().getUserId())) {
                        callState = CallStatus.CONNECTING;
                        listener.onStatusChanged(callState);
                    }
                }
                if (!event.roster.isMyself() &&
                        event.roster.getInviteResponse() == SessionRoster.InviteResponse.WAIT_FOR_RESPONSE) {
                    isWaitForRequest = true;
                }
                // For example, a third user joining gives a joined count of 3. Two joined plus a
                // third still waiting for a response gives a participant count of 3. Either case
                // turns the call into a meet and ends call handling.
                if (joinedCount > 2 || (isWaitForRequest && getParticipantCount() > 2)) {
                    switchToMeet();
                    notifyMeetStarted();
                }
                break;
            case 1026:
                SessionRoster roster = event.roster;
                boolean isVoipJoined = roster.isInVoip();
                boolean isTelJoined = roster.isInTelephony();
                // Only a CONNECTING call advances here, to CONNECTED, and only when another user's
                // roster shows VoIP or telephony audio.
                if (listener != null && !roster.isMyself() &&
                        callState == CallStatus.CONNECTING &&
                        (isVoipJoined || isTelJoined) &&
                        !TextUtils.equals(roster.getUserId(), MyProfileInteractorImpl.getInstance().getSettings().getUserId())) {
                    Log.d(TAG, "Callback_onUserRosterUpdated: isVoipJoined={}, isTelJoined={}, mCallState={}, roster={}",
                            isVoipJoined, isTelJoined, callState, roster);
                    callState = CallStatus.CONNECTED;
                    listener.onStatusChanged(callState);
                }
                break;
            case 1027:
                // Ends the meet if fewer than two remain joined and hangup was not called.
                endIfAlone();
                break;
        }
    }

    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(MeetEventBus.MeetValueEvent event) {
        onSubscribeMeetEvent(event);
    }

    @Override
    public void onEvent(MeetSession.ReconnectState reconnectState) {
        super.onEvent(reconnectState);
        if (reconnectState == MeetSession.ReconnectState.RECONNECTED) {
            checkPeerJoined();
        }
    }

    /**
     * Looks only at the first roster not marked myself. If it has VoIP or telephony audio, the
     * status becomes CONNECTED and is reported, even when it already was CONNECTED; otherwise
     * nothing changes.
     */
    private void checkPeerJoined() {
        if (session == null) {
            Log.w(TAG, "checkPeerJoined: no meet session");
            return;
        }
        List<MeetParticipant> participants = session.getParticipants();
        if (participants != null) {
            for (MeetParticipant participant : participants) {
                SessionRoster roster = ((MeetParticipantImpl) participant).getSessionRoster();
                if (roster != null && !roster.isMyself()) {
                    boolean isVoipJoined = roster.isInVoip();
                    boolean isTelJoined = roster.isInTelephony();
                    Log.i(TAG, "checkPeerJoined: isVoipJoined={}, isTelJoined={}", isVoipJoined, isTelJoined);
                    if (isVoipJoined || isTelJoined) {
                        callState = CallStatus.CONNECTED;
                        if (listener != null) {
                            listener.onStatusChanged(callState);
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void hangup(ApiCallback<String> listener) {
        if (MeetManager.getInstance().isHost() && getJoinedCount() < 2) {
            callState = CallStatus.CANCELED;
            if (this.listener != null) {
                this.listener.onStatusChanged(callState);
            }
        }
        super.hangup(listener);
    }


    @Override
    protected void notifyMeetStarted() {
        super.notifyMeetStarted();
        releaseInteractor();
    }

    @Override
    public void release() {
        super.release();
        // switch to normal meet
        switchToMeet();
    }

    @Override
    protected void endSession() {
        super.endSession();
        callState = null;
        releaseInteractor();
        if (subscribed) {
            MeetEventBus.unregister(this);
            subscribed = false;
        }
    }

    /**
     * Sets the binder's API_MXCallFlag tag to "false". The interactor is released only after this
     * succeeds and kept on error.
     */
    private void switchToMeet() {
        if (interactor != null) {
            // turn off the call flag tag
            Map<String, String> tagMap = new HashMap<>();
            tagMap.put("API_MXCallFlag", Boolean.FALSE.toString());
            interactor.createUniqueTags(tagMap, new ApiCallbacks.Callback<Void>() {

                @Override
                public void onCompleted(Void v) {
                    Log.i(TAG, "switchToMeet: completed");
                    releaseInteractor();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "switchToMeet: errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    private void releaseInteractor() {
        if (interactor != null) {
            interactor.release();
            interactor = null;
        }
    }
}
