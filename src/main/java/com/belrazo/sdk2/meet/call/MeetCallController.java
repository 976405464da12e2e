/*
 * Drives one audio call that runs on a meet session and keeps the call's log entry in step with
 * it. The constructor registers on MeetEventBus, opens a BinderModelImpl on the meet binder and
 * starts the call when this side is host. Bus handlers then watch sharing and roster events,
 * either turning the call into a meet or ending it when no one else is left. Turning into a meet
 * clears the call flag on the binder, invites the peer if this side is host, then releases
 * binderModel, after which those binder steps do nothing. Status changes go to the call log
 * through the static updateCallLog helpers, and endSession drops the listener and unregisters from
 * the bus once.
 */
package com.belrazo.sdk2.meet.call;

import android.os.Handler;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.service.ApiCallbacks.Callback;
import com.belrazo.binder.model.service.UserBindersManager;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.service.GroupMemberApi;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.CallSessionBase;
import com.belrazo.sdk2.meet.AudioCall;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallHelper;
import com.belrazo.sdk2.meet.model.CallStatus;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MeetCallController extends CallSessionBase {

    private static final String TAG = "b";
    private BinderModelImpl binderModel;
    /**
     * A Handler built with no Looper argument binds to the thread that constructs this controller,
     * so the work posted by onNoAnswer runs there.
     */
    private Handler handler = new Handler();
    private Call call;
    /**
     * Tracks bus registration so endSession unregisters at most once, even if it runs again.
     */
    private boolean registered;
    /**
     * Single receiver for call-ended and reconnect callbacks; setListener replaces it and
     * endSession clears it.
     */
    private AudioCall.Listener listener;
    private final UserCallLog callLog;

    public MeetCallController(Call call, MeetSession meet) {
        super(meet);
        this.call = call;
        this.callLog = CallHelper.getCallLog(this.call);

        MeetEventBus.register(this);
        registered = true;
        // The model is opened on the meet's binder id so that switchToMeet and invitePeerToMeet
        // act on that binder; it lives until closeMeetManager releases it.
        binderModel = new BinderModelImpl();
        binderModel.setListeners(null, null);
        binderModel.switchBinderById(MeetManager.getInstance().getMeetBinderId(), null);
        // Only the host starts the call here; the other side just opens the meet binder.
        if (MeetManager.getInstance().isHost()) {
            startCall();
        }
    }

    @Override
    public void onSessionEnded() {
        Log.i(TAG, "onSessionEnded");
        // The listener is told before endSession runs, because endSession sets it to null.
        if (listener != null) {
            listener.onCallEnded(null);
        }
        endSession();
    }

    public Call getCall() {
        return call;
    }

    @Override
    public void sendDtmfCode(char code) {
        Log.i(TAG, "sendDtmfCode: code={}", code);
        MeetManager.getInstance().sendDtmfCode(code);
    }

    @Override
    public CallStatus getCallStatus() {
        return call != null ? call.getStatus() : null;
    }

    @Override
    public Meet getMeet() {
        return session != null ? session.getMeet() : null;
    }

    @Override
    public User getPeer() {
        // When there is no call, the peer comes from the inherited implementation.
        return (call != null) ? call.getPeerUser() : super.getPeer();
    }

    @Subscribe
    public void onSubscribeEvent(MeetEventBus.MeetQuadEvent event) {
        // Sharing a file (517) or the screen (519) needs the meet view, so the call becomes a meet.
        if (event.getCode() == 517 || event.getCode() == 519) {
            switchToMeet();
            notifyMeetStarted();
        }
    }

    @Subscribe
    public void onAudioEvent(MeetEventBus.MeetDataEvent event) {
        // Two event codes turn the proximity setting on or off; every other code is ignored.
        switch (event.getCode()) {
            case 1794:
                MeetManager.getInstance().setProximityEnabled(true);
                break;
            case 1795:
                MeetManager.getInstance().setProximityEnabled(false);
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MeetEventBus.MeetValueEvent event) {
        onSubscribeMeetEvent(event);
    }

    @Subscribe
    public void onSubscribeEvent(MeetEventBus.MeetSessionEvent event) {
        // Codes other than these two are ignored.
        switch (event.getCode()) {
            case 1025:
                // More than two participants, so switch the call to a meet
                int participants = getJoinedCount();
                // hasInvitees is true only when the roster entry is another user who is still
                // waiting to answer an invite.
                boolean hasInvitees = !event.roster.isMyself() && event.roster.getInviteResponse()
                        == SessionRoster.InviteResponse.WAIT_FOR_RESPONSE;
                // Example: with two joined, the first test fails, so the switch happens only if
                // that waiting entry exists and getParticipantCount() is above 2.
                if (participants > 2 || (hasInvitees && getParticipantCount() > 2)) {
                    switchToMeet();
                    notifyMeetStarted();
                }
                break;
            case 1027:
                // This runs the overridden endIfAlone below, which may also mark the log ENDED.
                endIfAlone();
                break;
        }
    }

    @Override
    protected void onNoAnswer() {
        // The work is posted to the handler, so the check inside runs later; it repeats the null
        // test because the call can end between posting and running.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Make sure the call is not ended
                if (session == null || call == null) {
                    return;
                }

                Log.w(TAG, "startTimer: timeout, the call will be auto ended");

                CallStatus status = call.getStatus();
                // RINGING becomes NO_ANSWER and INITIALIZED becomes FAILED; CONNECTING, CONNECTED
                // or finished statuses leave the log untouched.
                if (status == CallStatus.RINGING) {
                    updateCallLog(call, CallStatus.NO_ANSWER, null);
                } else if (status == CallStatus.INITIALIZED) {
                    updateCallLog(call, CallStatus.FAILED, null);
                } else {
                    //do nothing now when call failed for other reason
                    Log.w(TAG, "startTimer: {} is ignoring", status);
                }
            }
        });
    }

    @Override
    public void onEvent(MeetSession.ReconnectState state) {
        // The base class handles the state first; both failure states then map to
        // onReconnectFailed, and nothing is sent when no listener is set.
        super.onEvent(state);
        switch (state) {
            case RECONNECT_FAILED:
            case RECONNECT_TIMEOUT:
                if (listener != null) {
                    listener.onReconnectFailed(MeetCallController.this);
                }
                break;
            case RECONNECTED:
                if (listener != null) {
                    listener.onReconnected(MeetCallController.this);
                }
                break;
            case RECONNECTING:
                if (listener != null) {
                    listener.onReconnecting(MeetCallController.this);
                }
                break;
        }
    }

    @Override
    protected boolean endIfAlone() {
        // The log changes only when the inherited check reports the session empty and the call was
        // CONNECTED, so a ringing call that empties keeps its status.
        boolean empty = super.endIfAlone();
        if (empty && call != null) {
            CallStatus status = call.getStatus();
            Log.i(TAG, "onRosterLeft: old state={}", status);
            if (status == CallStatus.CONNECTED) {
                // The peer left the session
                updateCallLog(call, CallStatus.ENDED, null);
            }
        }
        return empty;
    }

    @Override
    public void hangup(final ApiCallback<String> listener) {
        Log.i(TAG, "hangup() called with listener = {}", listener);
        // A null call returns before hungUp is set or super.hangup runs, so the listener gets no
        // reply.
        if (call == null) {
            Log.w(TAG, "hangup: invalid call");
            return;
        }
        hungUp = true;
        CallStatus status = call.getStatus();
        Log.i(TAG, "hangup: old state={}", status);
        // On the host side, CONNECTED becomes ENDED and INITIALIZED, RINGING or CONNECTING becomes
        // CANCELED; finished statuses write nothing before the base hangup.
        if (MeetManager.getInstance().isHost()) {
            if (status == CallStatus.CONNECTED) {
                updateCallLog(call, CallStatus.ENDED, null);
            }
            if (status == CallStatus.INITIALIZED || status == CallStatus.RINGING ||
                    status == CallStatus.CONNECTING) {
                updateCallLog(call, CallStatus.CANCELED, null);
            }
            super.hangup(listener);
        } else {
            // The non-host side writes only ENDED, and only when the call is CONNECTED and
            // isCallActive() holds; it never writes CANCELED.
            if (status == CallStatus.CONNECTED && isCallActive()) {
                updateCallLog(call, CallStatus.ENDED, null);
            }
            super.hangup(listener);
        }
    }

    @Override
    public void setListener(AudioCall.Listener listener) {
        this.listener = listener;
    }

    /**
     * It is static, so it works without a controller. It resolves the call's log through
     * CallHelper and sends the status code through setItemOrder, e.g. ENDED sends 230. When the
     * call, its log or the status is null it only logs, and callback is never invoked.
     */
    public static void updateCallLog(Call call, CallStatus newStatus, final Callback<Void> callback) {
        Log.i(TAG, "updateCallLog: newStatus={}", newStatus);
        UserCallLog callLog = null;
        if (call != null) {
            callLog = CallHelper.getCallLog(call);
        }

        if (callLog != null && newStatus != null) {
            InteractorFactory.getInstance().makeUserCallLogsInteractor()
                    .setItemOrder(callLog, newStatus.getCode(), callback);
        } else {
            Log.i(TAG, "updateCallLog: call log does not exist!");
        }
    }

    /**
     * It resolves the log the same way as updateCallLog but sends the code with two detail strings
     * through updateItemInfo; the same null cases skip the request without calling callback.
     */
    public static void updateCallLogWithDetails(Call call, final CallStatus newStatus,
            String detail1, String detail2, final Callback<Void> callback) {
        Log.i(TAG, "updateCallLog: newStatus={}", newStatus);
        UserCallLog callLog = null;
        if (call != null) {
            callLog = CallHelper.getCallLog(call);
        }

        if (callLog != null && newStatus != null) {
            InteractorFactory.getInstance().makeUserCallLogsInteractor().updateItemInfo(callLog,
                    newStatus.getCode(), detail1, detail2, callback);
        } else {
            Log.i(TAG, "updateCallLog: call log does not exist!");
        }
    }

    /**
     * Finds a board shared with peer. resendInvites is tried first and its first board is
     * returned; if that yields none, inviteSingle is called with the same invitees and its board
     * or error is passed on. A null peer fails at once with 404.
     */
    public static void checkPrivateChatExisting(final User peer, final Callback<UserBoard> callback) {
        if (peer == null) {
            Log.w(TAG, "checkPrivateChatExisting(), <peer> cannot be empty!");
            if (callback != null) {
                callback.onError(404, "invalid peer user");
            }
            return;
        }

        final GroupMemberApi api = new UserBindersManager();
        final String myUserId = MyProfileInteractorImpl.getInstance().getSettings().getUserId();
        final InviteesVO invitees = new InviteesVO();
        final List<String> ids = new ArrayList<>();
        // The caller's own user id goes into the id list, but that list is attached to invitees
        // only when the peer also has a user id.
        if (StringUtils.isNotEmpty(myUserId)) {
            ids.add(myUserId);
        }

        // The peer is identified by the first non-empty value of user id, unique id under its org
        // id, or email; a peer that is not a UserImpl, or has none of these, leaves invitees
        // empty.
        if (peer instanceof UserImpl) {
            String peerId = ((UserImpl) peer).getUserObject().getUserId();
            if (StringUtils.isNotEmpty(peerId)) {
                ids.add(peerId);
                invitees.setUserIds(ids);
            } else if (StringUtils.isNotEmpty(peer.getUniqueId())) {
                Map<String, List<String>> orgIds = new HashMap<>();
                List<String> uniqueIds = new ArrayList<>();
                uniqueIds.add(peer.getUniqueId());
                orgIds.put(peer.getOrgId(), uniqueIds);
                Log.i(TAG, "checkPrivateChatExisting: orgIds={}", orgIds);
                invitees.setOrgMap(orgIds);
            } else if (StringUtils.isNotEmpty(peer.getEmail())) {
                List<String> emails = new ArrayList<>();
                emails.add(peer.getEmail());
                invitees.setEmails(emails);
            }
        }

        api.resendInvites(invitees, new Callback<List<UserBoard>>() {
            @Override
            public void onCompleted(List<UserBoard> userBoards) {
                // When several boards come back, only the first is used.
                if (userBoards != null && !userBoards.isEmpty()) {
                    UserBoard board = userBoards.get(0);
                    if (callback != null) {
                        callback.onCompleted(board);
                    }
                } else {
                    // A null or empty result falls through to a direct invite with the same
                    // invitees.
                    api.inviteSingle(invitees, true, new Callback<UserBoard>() {
                        @Override
                        public void onCompleted(UserBoard iteratorBoard) {
                            if (callback != null) {
                                callback.onCompleted(iteratorBoard);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "onError: errorCode={}, message={}", errorCode, message);
                            if (callback != null) {
                                callback.onError(errorCode, message);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError: errorCode={}, message={}", errorCode, message);
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    /**
     * Sends an invite for the peer's user id through binderModel; it does nothing when the id is
     * empty or binderModel was released, and the result is only logged.
     */
    private void invitePeerToMeet() {
        Log.i(TAG, "invitePeerToMeet");
        if (call != null) {
            String peerId = call.getPeerUserId();
            Log.i(TAG, "invitePeerToMeet: peerUserId={}", peerId);
            if (!StringUtils.isEmpty(peerId) && binderModel != null) {
                binderModel.sendInvite(null, Arrays.asList(peerId), null, null, null, 200,
                        null, false, false, true, new Callback<Void>() {
                            @Override
                            public void onCompleted(Void unused) {
                                Log.d(TAG, "invitePeerToMeet: onCompleted");
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "invitePeerToMeet: errorCode={}, message={}", errorCode, message);
                            }
                        });
            }
        }
    }

    /**
     * The base notification runs first, then the host invites the peer while binderModel is still
     * open, and only then is the model released; swapping the last two steps would make the invite
     * do nothing.
     */
    @Override
    protected void notifyMeetStarted() {
        super.notifyMeetStarted();
        if (MeetManager.getInstance().isHost()) {
            invitePeerToMeet();
        }
        closeMeetManager();
    }

    @Override
    public void release() {
        // After the base release, switchCall reloads the meet binder and repeats the meet switch
        // from its callback.
        super.release();
        // Switch the call to meet
        switchCall();
    }

    @Override
    protected void endSession() {
        super.endSession();
        listener = null;
        closeMeetManager();
        if (registered) {
            MeetEventBus.unregister(this);
            registered = false;
        }
    }

    /**
     * Runs switchToMeet, the host's peer invite and the release only after reloadMeetBinder
     * succeeds; on error it only logs and does not release binderModel here.
     */
    private void switchCall() {
        Log.i(TAG, "switchCall: switching");
        MeetManager.getInstance().reloadMeetBinder(new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "switchCallToMeet: completed");
                switchToMeet();

                if (MeetManager.getInstance().isHost()) {
                    invitePeerToMeet();
                }
                closeMeetManager();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "switchCallToMeet: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Writes API_MXCallFlag as false through createUniqueTags and releases binderModel when that
     * completes; if binderModel is already null, nothing is sent.
     */
    private void switchToMeet() {
        if (binderModel != null) {
            Map<String, String> flags = new HashMap<>();
            flags.put("API_MXCallFlag", Boolean.FALSE.toString());
            binderModel.createUniqueTags(flags, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "switchToMeet: completed");
                    // If notifyMeetStarted has already released binderModel, this call finds it
                    // null and does nothing.
                    closeMeetManager();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "switchToMeet: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Setting the field to null makes repeated calls do nothing and turns the later binder steps
     * in this class into no-ops.
     */
    private void closeMeetManager() {
        if (binderModel != null) {
            binderModel.release();
            binderModel = null;
        }
    }

    public static void notifyCallStatus(Call call, CallStatus newStatus) {

    }
}
