/*
 * Connects the SDK's call API to meet sessions and to the signed-in user's call-log feed. For an
 * outgoing call, startPBXCall cleans the dialled number and then starts a meet through startMeet.
 * After audio joins, createCallLog writes a call-log item and wraps it with the meet board in a
 * MeetCallController kept in callSession. joinCall either starts a new meet or joins the meet
 * named by the call's key, and then builds callSession through makeCallSession. Once
 * setCallListener registers this object on the call-log interactor, onItemsLoaded and onItemsAdded
 * turn log items into cached Call objects and drive incomingCall and callSession. Each
 * asynchronous step first asks tryCancelCall whether its callback has been flagged in
 * canceledCallbacks.
 */
package com.belrazo.sdk2.calls.impl;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.DefaultMember;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.ContactManager;
import com.belrazo.binder.model.service.ContentApi;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.call.uc.SipConfig;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.meetsdk.AsyncCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.session.SessionHandle;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.calls.CallObserver;
import com.belrazo.sdk2.calls.CallService;
import com.belrazo.sdk2.meet.AudioCall;
import com.belrazo.sdk2.meet.call.MeetCallController;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallStatus;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Lazily created process-wide singleton that serves as the CallService and also listens to the
 * call-log content feed.
 */
public class CallManager implements ContentApi.ItemListener, CallService {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile CallManager instance;
    /**
     * The current call controller. It is set by createCallLog and makeCallSession, and cleared by
     * ensureCallSessionNull, by a finished status in onItemsAdded, or by setCallListener(null).
     */
    private MeetCallController callSession;
    /**
     * The single incoming call shown to the listener. handleIncomingCall refuses a new one while
     * this is set, and it is reset when the call reaches a terminal status or turns out to be the
     * stale session's call.
     */
    private Call incomingCall;
    private CallObserver.Listener listener;

    /**
     * Caches Calls built from call-type-20 logs, keyed by log id, so repeated feed updates for one
     * log return the same Call instance.
     */
    private Map<String, Call> callsByLogId = new HashMap<>();
    /**
     * The same kind of cache for call-type-10 logs.
     */
    private Map<String, Call> meetCallsById = new HashMap<>();

    private static final String TAG = "a";

    /**
     * Created only by setCallListener with a non-null listener. While it is null, createCallLog
     * makes no log and never completes its callback.
     */
    private ContentApi callLogsInteractor;

    /**
     * Holds cancellation flags keyed by an ApiCallback's hashCode. Two callbacks with equal hash
     * codes therefore share one flag.
     */
    private SparseBooleanArray canceledCallbacks = new SparseBooleanArray();

    public static CallManager getInstance() {
        if (instance == null) {
            synchronized(CallManager.class) {
                if (instance == null) {
                    instance = new CallManager();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the whole contact list with a fresh ContactManager and scans it for the first member
     * whose unique id and group id both equal the arguments. TextUtils.equals treats two nulls as
     * equal. The callback gets null when nothing matches, and it is called without a null check.
     */
    public void getContactWithUniqueId(final String uniqueId, final String orgId, final ApiCallback<User> callback) {
        Log.i(TAG, "getContactWithUniqueId() called() with uniqueId = {}, orgId = {}, callback = {}", uniqueId, orgId, callback);
        final ContactManager contactManager = InteractorFactory.getInstance().makeUserContactsInteractor();
        contactManager.init(BinderSdk.getSdk(), null);
        contactManager.loadContacts(new ApiCallbacks.Callback<Collection<DefaultMember>>() {
            @Override
            public void onCompleted(Collection<DefaultMember> mEntities) {
                Log.i(TAG, "getContactWithUniqueId() subscribe contacts success with contact size = {}", mEntities.size());
                User user = null;
                // Null entries are skipped, and the loop stops at the first match.
                for (DefaultMember defaultMember : mEntities) {
                    if (defaultMember != null && TextUtils.equals(uniqueId, defaultMember.getUniqueId()) && TextUtils.equals(orgId, defaultMember.getGroupId())) {
                        user = new UserImpl(defaultMember);
                        break;
                    }
                }

                // The manager is released before the callback runs, on both the success and the
                // error path, so the callback's behaviour cannot keep it alive.
                contactManager.release();
                callback.onCompleted(user);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "getContactWithUniqueId() subscribe failed with errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                contactManager.release();
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Looks up the member through the UI-layer call manager of the same name and wraps it. Returns
     * null when no member is found.
     */
    public User getUserByUserId(String uid) {
        Member member = com.belrazo.binder.ui.call.CallManager.getInstance().getMemberByUserId(uid);
        if(member != null) {
            return new UserImpl(member);
        }
        return null;
    }

    public User getUserByPhone(String number) {
        Member member = com.belrazo.binder.ui.call.CallManager.getInstance().getMemberByPhone(number);
        if(member != null) {
            return new UserImpl(member);
        }
        return null;
    }

    /**
     * PhoneNumberUtils.compare matches loosely, so formatting such as spaces or dashes does not
     * make two forms of one number differ. A null member gives false.
     */
    public boolean isSameNumber(String number, Member member) {
        if(member != null) {
            return PhoneNumberUtils.compare(number, member.getPhoneNumber());
        }
        return false;
    }

    /**
     * The callback gets nothing when StringUtils.isEmpty(uid) holds or when the added member comes back null.
     */
    public void addContactWithUserId(String uid, final ApiCallback<User> callback) {
        // Error results are forwarded only when a callback is supplied.
        if(!StringUtils.isEmpty(uid)) {
            com.belrazo.binder.ui.call.CallManager.getInstance().addContact(uid, new ApiCallbacks.Callback<DefaultMember>() {
                @Override
                public void onCompleted(DefaultMember member) {
                    Log.i(TAG, "addContactWithUserId: completed");
                    if(callback != null && member != null) {
                        callback.onCompleted(new UserImpl(member));
                    }
                }

                @Override
                public void onError(int errorCode, String s) {
                    Log.e(TAG, "onError: errorCode={}, message={}", errorCode, s);
                    if(callback != null) {
                        callback.onError(errorCode, s);
                    }
                }
            });
        }
    }

    /**
     * An empty number throws. A number that becomes empty after stripping returns silently without
     * calling the callback. Stripping keeps only digits, '*', '#' and '+', so "+1 (555) 010-0199"
     * becomes "+15550100199".
     */
    public void startPBXCall(User user, String number, final ApiCallback<AudioCall> callback) {
        Log.i(TAG, "startPBXCall: user={}, number={}", user, number);
        if (StringUtils.isEmpty(number)) {
            throw new IllegalArgumentException("The number must not be empty!");
        }
        String dialString = number.replaceAll("[^0-9*#+]", "");
        Log.i(TAG, "startPBXCall: dialString={}", dialString);
        if(StringUtils.isEmpty(dialString)) {
            Log.w(TAG, "startPBXCall: empty number");
            return;
        }

        // A call session whose meet is still in progress blocks a new call, and the callback gets
        // error code -3000. A stale session is dropped as a side effect of the check.
        if(!ensureCallSessionNull()) {
            if(callback != null) {
                callback.onError(-3000, "Existing call session");
            }
            return;
        }
        SessionHandle.SessionConfig config = new SessionHandle.SessionConfig();
        // The meet topic is the formatted call string filled with the current user's non-empty
        // name. Participants join muted.
        config.topic = SdkDelegate.getFormattedString(R.string._s_Call, new Object[]{NameUtils.getNonEmptyName(MyProfileInteractorImpl.getInstance().getSettings())});
        config.muteOnJoin = true;

        MeetManager.getInstance().updateMeetFlags(true, false);
        // A non-null user must be a UserImpl, or the cast throws ClassCastException. The
        // unstripped number is passed on, and createCallLog strips it again.
        Member callee = user != null ? ((UserImpl)user).getUserObject() : null;
        startMeet(config, callee, number, callback);
    }

    /**
     * Starts the meet with two callbacks. onStarted only runs the cancel check, and the call log
     * is created only after audio joins. A start failure is reported without leaving the meet,
     * while an audio-join failure also leaves or ends it.
     */
    private void startMeet(SessionHandle.SessionConfig config, final Member callee, final String number, final ApiCallback<AudioCall> callback) {
        MeetManager.getInstance().fetchCapsAndStartSession(config, null, false, new MeetManager.StartCallback() {
            @Override
            public void onStarted(String sessionId) {
                tryCancelCall(callback, null);
            }

            @Override
            public void onStartFailed(int errorCode, String errorMessage) {
                if (callback != null)
                    callback.onError(errorCode, errorMessage);
            }
        }, new MeetManager.AudioJoinCallback() {
            @Override
            public void onAudioJoined() {
                // Checking here means a call cancelled while audio was joining never gets a
                // call-log item.
                if(tryCancelCall(callback, null)) {
                    return;
                }

                createCallLog(MeetManager.getInstance().getSessionId(), callee, number, callback);

            }

            @Override
            public void onAudioJoinFailed(MeetError error) {
                if(callback != null) {
                    callback.onError(error.getCode(), error.getMessage());
                }
                MeetManager.getInstance().leaveOrEndMeet(null);
            }
        });
    }

    /**
     * Fetches the meet's board for sessionId, then asks callLogsInteractor for a call-log item
     * built from the session id, the board id and a SIP-style address. On success the log and the
     * board become a new MeetCallController in callSession, and that controller is the AudioCall
     * handed to the callback. Every error path reports the error and leaves or ends the meet.
     */
    private void createCallLog(final String sessionId, final Member callee, final String number, final ApiCallback<AudioCall> callback) {
        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(sessionId, new ApiCallbacks.Callback<UserBoard>() {
            @Override
            public void onCompleted(UserBoard userBoard) {
                Log.i(TAG, "queryMeet: completed");
                if (tryCancelCall(callback, null)) {
                    return;
                }

                // Without a call-log interactor (no listener set), nothing happens after the board
                // query. The callback is never called and the meet is not left.
                if(callLogsInteractor != null) {
                    ContentApi.ItemQuery query = new ContentApi.ItemQuery();
                    query.count = 100;
                    query.sortOrder = 10;
                    query.startIndex = 10;
                    query.filter = sessionId;
                    query.keyword = userBoard.getBoardId();


                    // The SIP gateway host comes from a SipConfig parsed from the profile's
                    // getCreatedAt value.
                    SipConfig sipConfig = SipConfig.parse(MyProfileInteractorImpl.getInstance().getCreatedAt());
                    Log.i(TAG, "makeUserCallLog: sip address={}", query.type);
                    // For a callee with full name N, the number "+1 (555) 010-0199" and gateway G,
                    // the address becomes "N" <sip:+15550100199@G>.
                    String dialString = number.replaceAll("[^0-9*#+]", "");
                    Log.i(TAG, "makeUserCallLog: dialString={}", dialString);
                    // A null callee or an empty full name gives the bare form
                    // <sip:digits@gateway>.
                    if(callee != null) {
                        if(!StringUtils.isEmpty(callee.getFullName())) {
                            query.type = String.format("\"%s\" <sip:%s@%s>", callee.getFullName(), dialString, sipConfig.getSipGatewayAddress());
                        } else if(!StringUtils.isEmpty(callee.getFullName())) {
                            query.type = String.format("\"%s\" <sip:%s@%s>", callee.getFullName(), dialString, sipConfig.getSipGatewayAddress());
                        } else {
                            query.type = String.format("<sip:%s@%s>", dialString, sipConfig.getSipGatewayAddress());
                        }
                    } else {
                        query.type = String.format("<sip:%s@%s>", dialString, sipConfig.getSipGatewayAddress());
                    }


                    callLogsInteractor.queryItem(query, new ApiCallbacks.Callback<UserCallLog>() {
                        @Override
                        public void onCompleted(UserCallLog userCallLog) {
                            Log.i(TAG, "createCallLog: completed");
                            // The new log is passed along, so that a cancelled call also has its
                            // freshly created log item reordered.
                            if(tryCancelCall(callback, userCallLog)) {
                                return;
                            }
                            Call call = new Call(userCallLog);
                            MeetSessionImpl session = new MeetSessionImpl(userBoard);
                            // callSession is set before the callback runs, so a feed update for
                            // this log can already be matched in onItemsAdded.
                            callSession = new MeetCallController(call, session);
                            if(callback != null) {
                                callback.onCompleted(callSession);
                            }

                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "createCallLog: errorCode={}, message={}", errorCode, errorMessage);
                            if(callback != null) {
                                callback.onError(errorCode, errorMessage);
                            }
                            MeetManager.getInstance().leaveOrEndMeet(null);
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.i(TAG, "queryMeet: error with errorCode = {}, errorMessage = {}.", errorCode, errorMessage);
                if(callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
                MeetManager.getInstance().leaveOrEndMeet(null);
            }
        });
    }

    /**
     * Fetches the board for sessionId and wraps the given Call and the board into callSession. On
     * error the callback is told, but unlike createCallLog the meet is not left.
     */
    private void makeCallSession(final Call call, String sessionId, final ApiCallback<AudioCall> apiCallback) {
        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(sessionId, new ApiCallbacks.Callback<UserBoard>() {
            @Override
            public void onCompleted(UserBoard userBoard) {
                Log.i(TAG, "queryMeet: completed");
                if (tryCancelCall(apiCallback, null)) {
                    return;
                }
                MeetSessionImpl session = new MeetSessionImpl(userBoard);
                callSession = new MeetCallController(call, session);
                if(apiCallback != null) {
                    apiCallback.onCompleted(callSession);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.i(TAG, "makeCallSession error with errorCode = {}, errorMessage = {}.", errorCode, errorMessage);
                if(apiCallback != null) {
                    apiCallback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * A call without a key starts a new meet, records the session on the call log as CONNECTING,
     * and then builds the session. A call with a key first stores CONNECTING and then joins the
     * meet named by that key. A null call is logged and the callback never hears back.
     */
    public void joinCall(final Call call, final ApiCallback<AudioCall> apiCallback) {
        Log.i(TAG, "joinCall() called with: call = {}, apiCallback = {}", call, apiCallback);
        if(call == null) {
            Log.w(TAG, "joinCall: <call> cannot be null!");
            return;
        }

        // Used only by the keyed branch. Once the session is ready it runs the cancel check and
        // then makeCallSession.
        final MeetManager.JoinCallback joinCallback = new MeetManager.JoinCallback() {
            @Override
            public void onSessionReady(final String sessionId) {
                Log.i(TAG, "joinCall() success.");
                if(tryCancelCall(apiCallback, null)) {
                    return;
                }
                makeCallSession(call, sessionId, apiCallback);
            }

            @Override
            public void onStatus(MeetManager.JoinStatus status) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "joinCall() called with: call = {}, apiCallback = {}", call, apiCallback);
                if (apiCallback != null) {
                    apiCallback.onError(errorCode, errorMessage);
                }
            }
        };


        MeetManager.getInstance().updateMeetFlags(true, false);
        // Only this start branch checks for an existing live session. The keyed branch joins
        // without that check.
        if (StringUtils.isEmpty(call.getKey())) {
            // > start meet with the given call id...

            if(!ensureCallSessionNull()) {
                if(apiCallback != null) {
                    apiCallback.onError(-3000, "Existing call session");
                }
                return;
            }
            SessionHandle.SessionConfig config = new SessionHandle.SessionConfig();
            // Uses getFullName directly, whereas startPBXCall goes through
            // NameUtils.getNonEmptyName.
            config.topic = SdkDelegate.getFormattedString(R.string._s_Call, new Object[]{MyProfileInteractorImpl.getInstance().getSettings().getFullName()});
            config.muteOnJoin = true;

            MeetManager.getInstance().updateMeetFlags(true, false);
            MeetManager.getInstance().fetchCapsAndStartSession(config, null, false, new MeetManager.StartCallback() {
                @Override
                public void onStarted(String sessionId) {
                    Log.i(TAG, "joinCall() success.");
                    if(tryCancelCall(apiCallback, null)) {
                        return;
                    }
                    // The call log gets CONNECTING plus the session id and the meet binder id
                    // before the session object is built.
                    MeetCallController.updateCallLogWithDetails(call, CallStatus.CONNECTING,
                            MeetManager.getInstance().getSessionId(), MeetManager.getInstance().getMeetBinderId(), null);
                    makeCallSession(call, sessionId, apiCallback);
                }

                @Override
                public void onStartFailed(int errorCode, String errorMessage) {
                    Log.i(TAG, "onMeetStartFailed: errCode={}, errMsg={}", errorCode, errorMessage);
                    if (apiCallback != null)
                        apiCallback.onError(errorCode, errorMessage);
                }
            }, new MeetManager.AudioJoinCallback() {
                @Override
                public void onAudioJoined() {
                    Log.i(TAG, "onAudioAutoJoined");
                    // The result is ignored. A pending cancel still leaves the meet and consumes
                    // the flag, even though onStarted may already have begun makeCallSession.
                    tryCancelCall(apiCallback, null);
                }

                @Override
                public void onAudioJoinFailed(MeetError error) {
                    Log.e(TAG, "onAudioAutoJoinFailed: errorCode={}, errorMessage={}",
                            error.getCode(), error.getMessage());
                    // A failed audio join marks the log FAILED and leaves the meet, but does not
                    // notify apiCallback.
                    MeetCallController.updateCallLog(call, CallStatus.FAILED, null);
                    MeetManager.getInstance().leaveOrEndMeet(null);
                }
            });
        } else {
            // > join meet with the given call log...

            final MeetManager.AudioJoinCallback audioJoinCallback = new MeetManager.AudioJoinCallback() {
                @Override
                public void onAudioJoined() {
                    Log.i(TAG, "onAudioAutoJoined");

                    if(tryCancelCall(apiCallback, null)) {
                        return;
                    }

                    if((!StringUtils.isEmpty(call.getKey()))) {
                        // Success of the CONNECTED update needs no action. A failure reports the
                        // error and leaves the meet.
                        MeetCallController.updateCallLog(call, CallStatus.CONNECTED, new ApiCallbacks.Callback<Void>() {
                            @Override
                            public void onCompleted(Void aVoid) {
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                if(apiCallback != null) {
                                    apiCallback.onError(errorCode, errorMessage);
                                }
                                MeetManager.getInstance().leaveOrEndMeet(null);
                            }
                        });
                    }
                }

                @Override
                public void onAudioJoinFailed(MeetError error) {
                    Log.e(TAG, "onAudioAutoJoinFailed: errorCode={}, errorMessage={}",
                            error.getCode(), error.getMessage());
                    MeetCallController.updateCallLog(call, CallStatus.FAILED, null);
                    MeetManager.getInstance().leaveOrEndMeet(null);
                }
            };
            // The meet is joined only after CONNECTING is stored. If that update fails, the
            // callback gets the error and no join is attempted.
            MeetCallController.updateCallLog(call, CallStatus.CONNECTING, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    MeetManager.getInstance().fetchOwnerCapsAndJoin(call.getKey(), false, joinCallback, audioJoinCallback);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (apiCallback != null)
                        apiCallback.onError(errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Returns true only when apiCallback was flagged. In that case it optionally updates the given
     * log, leaves or ends the meet, and deletes the flag. The first check that sees a flag
     * consumes it, so later checks for the same callback return false. For example, a flag seen in
     * startMeet's onStarted is gone by the time onAudioJoined checks.
     */
    private boolean tryCancelCall(ApiCallback<AudioCall> apiCallback, UserCallLog log) {
        if(isCanceled(apiCallback)) {
            Log.i(TAG, "tryCancelCall: cancel -> {}", apiCallback);
            if(log != null) {
                // update the call status to CANCELED
                Log.i(TAG, "tryCancelCall: update call status to CANCELED. calllog={}", log);
                InteractorFactory.getInstance().makeUserCallLogsInteractor().setItemOrder(log, 200, new ApiCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "tryCancelCall: completed");
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "tryCancelCall: errorCode={}, message={}", errorCode, errorMessage);
                    }
                });
            }
            MeetManager.getInstance().leaveOrEndMeet(null);
            removeCanceledCallback(apiCallback);
            return true;
        }
        return false;
    }

    private boolean isCanceled(ApiCallback<AudioCall> apiCallback) {
        // A null callback never counts as cancelled.
        return apiCallback != null && canceledCallbacks.get(apiCallback.hashCode());
    }

    private void removeCanceledCallback(ApiCallback<AudioCall> apiCallback) {
        if(apiCallback != null) {
            Log.i(TAG, "removeCanceledCallback: apiCallback={}", apiCallback);
            canceledCallbacks.delete(apiCallback.hashCode());
        }
    }

    /**
     * Only sets the log to DECLINED. incomingCall is cleared when onItemsAdded later sees that
     * status for the same call.
     */
    public void rejectCall(Call call, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "rejectCall() called with: call = {}, apiCallback = {}", call, apiCallback);
        MeetCallController.updateCallLog(call, CallStatus.DECLINED, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if(apiCallback != null) {
                    apiCallback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (apiCallback != null)
                    apiCallback.onError(errorCode, errorMessage);
            }
        });
    }

    /**
     * A non-null listener starts observing, replaces any earlier interactor (stopping it first),
     * registers this object for the current user's call logs, and triggers a load. Cached calls
     * are kept across repeated non-null calls. A null listener stops observing and resets all call
     * state.
     */
    public void setCallListener(CallObserver.Listener listener) {
        this.listener = listener;

        if(this.listener != null) {
            com.belrazo.binder.ui.call.CallManager.getInstance().startObserving();
            if(callLogsInteractor != null) {
                callLogsInteractor.stopLoading();
            }
            callLogsInteractor = InteractorFactory.getInstance().makeUserCallLogsInteractor();
            callLogsInteractor.attachItemListener(MyProfileInteractorImpl.getInstance().getSettings(), this);
            // Both load callbacks ignore the outcome.
            callLogsInteractor.loadItems(new ApiCallbacks.Callback<List<UserCallLog>>() {

                @Override
                public void onCompleted(List<UserCallLog> userCallLogs) {

                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                }
            });
        } else {
            com.belrazo.binder.ui.call.CallManager.getInstance().stopObserving();
            callSession = null;
            incomingCall = null;
            callsByLogId.clear();
            meetCallsById.clear();

            if(callLogsInteractor != null) {
                callLogsInteractor.stopLoading();
                callLogsInteractor = null;
            }
        }
    }

    /**
     * Builds or reuses a Call for each log. Only type-20 logs become candidates, while type-10
     * logs are cached only. The first candidate in INITIALIZED or RINGING status goes to
     * handleIncomingCall. For logs [A type 20 ENDED, B type 10, C type 20 RINGING], candidates are
     * [A, C] and C is handled. The listener is not sent onCallsUpdated here.
     */
    @Override
    public void onItemsLoaded(List<UserCallLog> list) {
        if(list != null && !list.isEmpty()) {
            List<Call> calls = new ArrayList<>();
            // Fetch all pending call logs first.
            for(UserCallLog callLog: list) {
                if(callLog == null) {
                    continue;
                }

                Call call = null;
                int kind = callLog.getCallType();
                // Logs of any other call type are skipped entirely.
                if(kind == 20) {
                    // Call log
                    call = callsByLogId.get(callLog.getId());
                    if(call == null) {
                        call = new Call(callLog);
                        callsByLogId.put(callLog.getId(), call);
                    }
                    calls.add(call);
                } else if(kind == 10) {
                    // Meet
                    call = meetCallsById.get(callLog.getId());
                    if(call == null) {
                        call = new Call(callLog);
                        meetCallsById.put(callLog.getId(), call);
                    }
                }


            }
            // Handle the first pending call.
            for(Call call : calls) {
                Log.i(TAG, "onUserCallLogsCreated: call={}", call);
                if(call != null && (call.getStatus() == CallStatus.INITIALIZED || call.getStatus() == CallStatus.RINGING)) {
                    handleIncomingCall(call);
                    break;
                }
            }
        }
    }

    /**
     * Proceeds only when no live call session and no meet are in progress, and no incoming call is
     * pending. incomingCall is set before the asynchronous RINGING update, so a second call
     * arriving meanwhile is refused. On success the listener gets the call. On error it gets the
     * call only if the call's status is already RINGING.
     */
    private void handleIncomingCall(Call call) {
        Log.i(TAG, "handleIncomingCall: begin");
        if(ensureCallSessionNull() && !MeetManager.isMeetInProgress()) {
            if(incomingCall == null) {
                Log.i(TAG, "handleIncomingCall: received a new call");
                incomingCall = call;

                MeetCallController.updateCallLog(call, CallStatus.RINGING, new ApiCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "handleIncomingCall: completed");
                        if(listener != null) {
                            listener.onIncomingCalls(Arrays.asList(call));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "handleIncomingCall: errorCode={}, message={}", errorCode, errorMessage);
                        if(call != null) {
                            if(call.getStatus() == CallStatus.RINGING) {
                                Log.i(TAG, "handleIncomingCall: already in ring");
                                if(listener != null) {
                                    listener.onIncomingCalls(Arrays.asList(call));
                                }
                            }
                        }
                    }
                });

            } else {
                Log.w(TAG, "handleIncomingCall: call existing");
            }

            Log.i(TAG, "handleIncomingCall: end");

        } else {
            Log.w(TAG, "handleIncomingCall: already in a call/meet!");
        }
    }

    /**
     * Removed logs are ignored, and their cached Calls stay in the maps.
     */
    @Override
    public void onItemsRemoved(List<UserCallLog> list) {

    }

    /**
     * Updates or creates cached Calls for type-20 and type-10 logs alike and collects both kinds.
     * It clears a matching incomingCall on a terminal status. For callSession's call, it relays
     * terminal statuses of outgoing calls, ends a background meet and drops the session once
     * finished. The listener then gets the whole batch.
     */
    @Override
    public void onItemsAdded(List<UserCallLog> list) {
        if(list != null && !list.isEmpty()) {
            List<Call> calls = new ArrayList<>();
            // Fetch all updated call logs.
            for(UserCallLog callLog: list) {
                if(callLog == null) {
                    continue;
                }

                Call call = null;
                int kind = callLog.getCallType();
                if(kind == 20) {
                    // Call log
                    call = callsByLogId.get(callLog.getId());
                    if(call == null) {
                        call = new Call(callLog);
                        callsByLogId.put(callLog.getId(), call);
                    }
                    calls.add(call);
                } else if(kind == 10) {
                    // Meet
                    call = meetCallsById.get(callLog.getId());
                    if(call == null) {
                        call = new Call(callLog);
                        meetCallsById.put(callLog.getId(), call);
                    }
                    calls.add(call);
                }

                if(call == null) {continue;}
                CallStatus status = call.getStatus();
                // The statuses that release the pending incoming call are CANCELED, DECLINED,
                // NO_ANSWER, ENDED and FAILED.
                if(incomingCall != null && incomingCall.equals(call)&&
                        (status == CallStatus.CANCELED || status == CallStatus.DECLINED
                                || status == CallStatus.NO_ANSWER || status == CallStatus.ENDED
                                || status == CallStatus.FAILED)) {
                    incomingCall = null;
                }

                boolean isLastCallSession = (callSession != null && call.equals(callSession.getCall()));
                Log.i(TAG, "onUserCallLogsUpdated: call={}, isLastCallSession={}", call, isLastCallSession);
                if(isLastCallSession) {
                    // Only outgoing calls have their status relayed, and only the five listed
                    // statuses. Others, such as RINGING, are not relayed.
                    if(call.isOutgoing()) {
                        if (status == CallStatus.ENDED) {
                            MeetCallController.notifyCallStatus(call, CallStatus.ENDED);
                        } else if (status == CallStatus.DECLINED) {
                            MeetCallController.notifyCallStatus(call, CallStatus.DECLINED);
                        } else if (status == CallStatus.CANCELED) {
                            MeetCallController.notifyCallStatus(call, CallStatus.CANCELED);
                        } else if (status == CallStatus.FAILED) {
                            MeetCallController.notifyCallStatus(call, CallStatus.FAILED);
                        } else if (status == CallStatus.NO_ANSWER) {
                            MeetCallController.notifyCallStatus(call, CallStatus.NO_ANSWER);
                        }
                    }

                    // The meet is left before callSession is cleared, while the controller still
                    // refers to this call.
                    if(status.isFinished() && MeetManager.isMeetInProgress()) {
                        // End background meet
                        Log.i(TAG, "onUserCallLogsUpdated: end background meet");
                        MeetManager.getInstance().leaveOrEndMeet(null);
                    }

                    if(status.isFinished()) {
                        callSession = null;
                    }
                }

            }

            // The listener gets every collected call in feed order, not only pending ones.
            if(listener != null) {
                listener.onCallsUpdated(calls);
            }
        }
    }

    /**
     * Returns false only when callSession's meet is still in progress. Otherwise it drops a stale
     * session, resets incomingCall if it was that session's call, and returns true. Callers
     * therefore change state merely by checking.
     */
    private boolean ensureCallSessionNull() {
        // Drops the last call session unless its meet is still in progress
        if(callSession != null) {
            MeetSession session = callSession.getSession();
            if ((session != null)
                    && (session.getMeet() != null)
                    && (session.getMeet().isInProgress())) {
                Log.w(TAG, "ensureCallSessionNull: a session is in-progress");
                return false;
            } else {
                Log.i(TAG, "ensureCallSessionNull: the last call session is invalid");
                if(incomingCall != null && incomingCall.equals(callSession.getCall())) {
                    Log.i(TAG, "ensureCallSessionNull: reset last incoming call");
                    incomingCall = null;
                }
                callSession = null;
            }
        }
        return true;
    }
}
