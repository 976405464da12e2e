/*
 * Holds the single process-wide meeting session and drives joining it. A logged-in client joins at
 * once; an anonymous join waits for the client's next connected state, within a 30-second timeout.
 * The manager registers itself as the session's callback and forwards each event to the caller's
 * listener until cleanup clears it. Connection and sync states come from listeners added to the
 * client and gate the normal join. Meets whose end failed are queued as ghost sessions, and
 * checkGhostMeets later sends a leave or end request for one of them per call.
 */
package com.belrazo.meetsdk.session;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.meetsdk.AsyncCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSdkTypes;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.error.MeetErrors;
import com.belrazo.meetsdk.proxy.ProxyPreferences;
import com.belrazo.util.Log;

import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.lang3.StringUtils;

public class SessionManager implements MeetSdkTypes.SessionCallback {
    /**
     * Id from the latest join call; cleanup leaves it, and only the next join replaces it.
     */
    private String sessionId;
    private static final String TAG;
    private Application appContext;
    private Session session;
    private static SessionManager instance;
    private MeetSdkTypes.SessionCallback sessionListener;
    private SdkApi client;
    private Handler handler;
    /**
     * Caller's callback for an anonymous join; null means no join is waiting, which the timeout,
     * the join result and onSessionEnded check or set.
     */
    private AsyncCallback<MeetSdkTypes> pendingJoinCallback;
    /**
     * One-shot action that starts an anonymous join on the next CONNECTED state; cleared after it
     * runs and by cleanup.
     */
    private SessionManager.PendingJoin anonymousJoin;
    private SdkApi.ConnectionState connectionState;
    private SdkApi.DataState userState;
    /**
     * Leave details for meets whose end failed; holds at most five, and offer drops new entries
     * once full.
     */
    private BlockingQueue<MeetSdkTypes.SessionLeaveInfo> ghostSessions;
    /**
     * Last client that got each pair of listeners, so joining again on the same client doesn't add
     * them a second time.
     */
    private SdkApi stateListenedClient;
    private SdkApi anonymousListenedClient;

    private SessionManager() {
        this.handler = new Handler();
        this.pendingJoinCallback = null;
        this.anonymousJoin = null;
        this.connectionState = SdkApi.ConnectionState.DISCONNECTED;
        this.userState = SdkApi.DataState.NONE;
        this.ghostSessions = new ArrayBlockingQueue<>(5);
        Log.w(TAG, "MxSessionManager");
    }

    /**
     * Returns the eager instance built in the static block, so it is non-null once the class has
     * loaded.
     */
    public static SessionManager getInstance() {
        return instance;
    }

    public static void ensureMainThread() throws Exception {
        if (!isMainThread()) {
            throw new Exception("The API must be called in Main Thread!");
        }
    }

    /**
     * A thread without a looper has a null myLooper, which never equals the main looper, so this
     * returns false there.
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Stores the context before the SDK and proxy preferences are initialized with it; each join
     * later replaces the stored context.
     */
    public void initialize(Application appContext) throws Exception {
        Log.d(TAG, "initialize appContext=" + appContext);
        this.appContext = appContext;
        SdkInitializer.getInstance().initialize(appContext);
        ProxyPreferences.getInstance().setContext(appContext);
    }


    public  Session getSession()
    {
        return session;
    }

    /**
     * True only when the join seeding or the sync listener reported ONLINE; a client that is
     * connected but not synced counts as offline.
     */
    public boolean isOnline() {
        return this.userState == SdkApi.DataState.ONLINE;
    }

    /**
     * Fails with code 258 whenever a session is held, including one still joining, so at most one
     * session exists. The callback is used unchecked on the early failure paths and must not be
     * null. On success the session is marked valid before it reaches the caller; on failure
     * cleanup drops it first so a retry is not refused.
     */
    public void joinOrStartSession(Application appContext, String sessionId, SdkApi client, SessionHandle.SessionConfig config, MeetSdkTypes.SessionCallback listener, AsyncCallback<SessionProvider> callback) {
        Log.d(TAG, "joinSession config=" + config);

        if (this.session != null) {
            callback.onFailed(MeetErrors.create(258));
        } else {
            this.sessionId = sessionId;
            this.client = client;
            this.appContext = appContext;
            // The listeners record the later states; the online check below starts from the
            // client's current ones.
            this.connectionState = client.getConnectionState();
            this.userState = client.getSyncState();
            // Listeners are added only when the client differs from the last one seen, so repeated
            // joins on one client don't stack them.
            if (client != this.stateListenedClient) {
                this.stateListenedClient = client;
                client.addStateListener(new SdkApi.StateListener() {
                    public void onStateChanged(SdkApi.ConnectionState sdkState, SdkApi.ProxyError error, SdkApi.ErrorType errorType) {
                        SessionManager.this.connectionState = sdkState;
                        Log.w(TAG, "onConnectionStateChanged state=" + sdkState);
                    }
                });
                client.addSyncListener(new SdkApi.SyncListener() {
                    public void onSyncStateChanged(SdkApi.DataState state, int code) {
                        Log.w(TAG, "onUserStateChanged state=" + state);
                        // A null state is ignored, keeping the last known one.
                        if (state != null) {
                            SessionManager.this.userState = state;
                        }

                    }
                });
            }
            // 272 means not connected, 273 connected but not logged in.
            if (!this.isOnline()) {
                if (this.connectionState != SdkApi.ConnectionState.CONNECTED) {
                    callback.onFailed(MeetErrors.create(272, "Client doesn't connect to Server!"));
                } else {
                    callback.onFailed(MeetErrors.create(273, "Client doesn't login to Server"));
                }

            } else {
                // Set before the join so events arriving during it are forwarded; this manager is
                // passed as the session callback and relays them.
                this.sessionListener = listener;
                this.joinSessionForApp(config, this, new AsyncCallback<Session>() {
                    public void onCompleted(Session sessionInternal) {
                        sessionInternal.setSessionValid(true);
                        if (callback != null) {
                            callback.onCompleted(sessionInternal);
                        }

                    }

                    public void onFailed(MeetError error) {
                        SessionManager.this.cleanup();
                        if (callback != null) {
                            callback.onFailed(error);
                        }

                    }
                });
            }
        }
    }

    /**
     * The new Session is stored in the field before its join completes, which is what makes an
     * overlapping join fail with 258; on completion the field itself is handed back, not anything
     * from the result string.
     */
    private void joinSessionForApp(SessionHandle.SessionConfig config, MeetSdkTypes.SessionCallback listener, final AsyncCallback<Session> callback) {
        Log.d(TAG, "joinSessionForApp config=" + config);

        this.session = new Session(this.appContext, this.client, this.sessionId);
        // A normal end only cleans up; a failed end queues its leave details once, compared with
        // equals, so checkGhostMeets can try leaving later, and then cleans up too.
        this.session.setLifeCycleListener(new SessionHandle.LifeCycleListener() {
            public void onSessionEnded() {
                Log.w(TAG, "joinSession OnLifeCycleListener.onSessionEnded");
                SessionManager.this.cleanup();
            }

            public void onSessionEndFailed(MeetSdkTypes.SessionLeaveInfo info, int errorCode, String message) {
                Log.e(TAG, "onSessionEndFailed: code={}, message={}", errorCode, message);

                if (!SessionManager.this.ghostSessions.contains(info)) {
                    Log.d(TAG, "onSessionEndFailed: ghost session found, session={}", info);

                    // Returns false and keeps nothing when five entries are already queued.
                    SessionManager.this.ghostSessions.offer(info);
                }

                SessionManager.this.cleanup();
            }
        });
        this.session.joinSession(config, new AsyncCallback<String>() {
            public void onCompleted(String result) {
                if (callback != null) {
                    callback.onCompleted(SessionManager.this.session);
                }

            }

            public void onFailed(MeetError error) {
                Log.e(TAG, "joinSession onFailed error=" + error.toString());
                if (callback != null) {
                    callback.onFailed(error);
                }

            }
        }, listener);
    }

    /**
     * No online check is made here: the join starts when the client next reports a CONNECTED state
     * change, and a 30-second timeout fails it with code 4 if no result has come by then.
     */
    public void joinAnonymously(Application appContext, String sessionId, SdkApi client, SessionHandle.SessionConfig config, MeetSdkTypes.SessionCallback listener, AsyncCallback<MeetSdkTypes> callback) {
        Log.d(TAG, "joinSession config=" + config);

        if (this.session != null) {
            callback.onFailed(MeetErrors.create(258));
        } else {
            this.sessionId = sessionId;
            this.client = client;
            this.appContext = appContext;
            this.sessionListener = listener;
            this.pendingJoinCallback = callback;
            // Acts only while pendingJoinCallback is set, so a finished join or an ended session
            // makes it a no-op; it cleans up before failing the caller and clears the callback so
            // it fires once.
            Runnable timeoutTask = new Runnable() {
                public void run() {
                    if (SessionManager.this.pendingJoinCallback != null) {
                        SessionManager.this.cleanup();
                        SessionManager.this.pendingJoinCallback.onFailed(MeetErrors.create(4));
                        SessionManager.this.pendingJoinCallback = null;
                    }

                }
            };
            // Both outcomes cancel the timeout and deliver through pendingJoinCallback at most
            // once, then clear it; failure also cleans up so a new join is accepted.
            this.anonymousJoin = new SessionManager.PendingJoin() {
                public void onReady() {
                    SessionManager.this.joinSessionForApp(config, SessionManager.this, new AsyncCallback<Session>() {
                        public void onCompleted(Session sessionInternal) {
                            SessionManager.this.handler.removeCallbacks(timeoutTask);
                            sessionInternal.setSessionValid(true);
                            Log.i(TAG, "Join session as anonymous user successfully");
                            if (SessionManager.this.pendingJoinCallback != null) {
                                SessionManager.this.pendingJoinCallback.onCompleted(sessionInternal);
                                SessionManager.this.pendingJoinCallback = null;
                            }

                        }

                        public void onFailed(MeetError error) {
                            Log.e(TAG, "Join session as anonymous user failed and error code is " + error.getCode() + ", error message is " + error.getMessage());
                            SessionManager.this.handler.removeCallbacks(timeoutTask);
                            SessionManager.this.cleanup();
                            if (SessionManager.this.pendingJoinCallback != null) {
                                SessionManager.this.pendingJoinCallback.onFailed(error);
                                SessionManager.this.pendingJoinCallback = null;
                            }

                        }
                    });
                }
            };
            // Posted before the listener is added, so the timeout runs even if no connection
            // change ever arrives.
            this.handler.postDelayed(timeoutTask, 30000L);
            // Tracked apart from stateListenedClient, so a client used for both join kinds gets
            // both listener sets, each added once.
            if (client != this.anonymousListenedClient) {
                this.anonymousListenedClient = client;
                client.addStateListener(new SdkApi.StateListener() {
                    public void onStateChanged(SdkApi.ConnectionState sdkState, SdkApi.ProxyError error, SdkApi.ErrorType errorType) {
                        Log.i(TAG, "connectionState is " + sdkState);
                        // Clearing anonymousJoin after it runs stops later reconnects from
                        // starting a second join; cleanup also clears it, so a timed-out join
                        // never starts.
                        if (sdkState == SdkApi.ConnectionState.CONNECTED && SessionManager.this.anonymousJoin != null) {
                            SessionManager.this.anonymousJoin.onReady();
                            SessionManager.this.anonymousJoin = null;
                        }

                    }
                });
            }
        }
    }

    /**
     * Ends the held session and drops the listener and any pending anonymous join; client,
     * sessionId and pendingJoinCallback keep their values.
     */
    private void cleanup() {
        Log.d(TAG, "cleanupForApp start");
        if (this.session != null) {
            this.session.cleanup();
            this.session = null;
        }

        this.sessionListener = null;
        this.anonymousJoin = null;
        Log.i(TAG, "cleanupForApp end");
    }

    /**
     * Each callback below logs and relays to the caller's listener; once cleanup nulls it, events
     * are dropped.
     */
    @Override
    public void onSessionStartReconnecting(MeetSdkTypes sessionHandle) {
        Log.w(TAG, "onSessionStartReconnecting");
        if (this.sessionListener != null) {
            this.sessionListener.onSessionStartReconnecting(sessionHandle);
        }

    }

    @Override
    public void onSessionReconnected(MeetSdkTypes sessionHandle) {
        Log.w(TAG, "onSessionReconnected");
        if (this.sessionListener != null) {
            this.sessionListener.onSessionReconnected(sessionHandle);
        }

    }

    @Override
    public void onSessionReconnectTimeout(MeetSdkTypes sessionHandle) {
        Log.w(TAG, "onSessionReconnectTimeout");
        if (this.sessionListener != null) {
            this.sessionListener.onSessionReconnectTimeout(sessionHandle);
        }

    }

    @Override
    public void onRecordingStatusChanged(MeetSdkTypes meetInfo, MeetSdkTypes.RecordingStatus status) {
        Log.w(TAG, "onRecordingStatusChanged");
        if (this.sessionListener != null) {
            this.sessionListener.onRecordingStatusChanged(meetInfo, status);
        }

    }

    @Override
    public void onComponentStarted(MeetSdkTypes sessionHandle, MeetSdkTypes.ComponentType type) {
        Log.w(TAG, "onComponentStarted type=" + type);
        if (this.sessionListener != null) {
            this.sessionListener.onComponentStarted(sessionHandle, type);
        }

    }

    @Override
    public void onComponentStopped(MeetSdkTypes sessionHandle, MeetSdkTypes.ComponentType type) {
        Log.w(TAG, "onComponentStopped type=" + type);
        if (this.sessionListener != null) {
            this.sessionListener.onComponentStopped(sessionHandle, type);
        }

    }

    @Override
    public void onRosterEnter(MeetSdkTypes sessionHandle, Participant participant) {
        Log.d(TAG, "onRosterEnter participant=" + participant);
        if (this.sessionListener != null) {
            this.sessionListener.onRosterEnter(sessionHandle, participant);
        }

    }

    @Override
    public void onRosterUpdate(MeetSdkTypes sessionHandle, Participant participant) {
        Log.d(TAG, "onRosterUpdate participant=" + participant);
        if (this.sessionListener != null) {
            this.sessionListener.onRosterUpdate(sessionHandle, participant);
        }

    }

    @Override
    public void onRosterLeft(MeetSdkTypes sessionHandle, Participant participant) {
        Log.d(TAG, "onRosterLeft participant=" + participant);
        if (this.sessionListener != null) {
            this.sessionListener.onRosterLeft(sessionHandle, participant);
        }

    }

    /**
     * Clears pendingJoinCallback so a still-posted join timeout finds nothing to fail; this method
     * itself does not clean up the session.
     */
    @Override
    public void onSessionEnded(MeetSdkTypes sessionHandle) {
        Log.w(TAG, "onSessionEnded ");
        this.pendingJoinCallback = null;
        if (this.sessionListener != null) {
            this.sessionListener.onSessionEnded(sessionHandle);
        }

    }

    @Override
    public void onSessionLockChanged(boolean online) {
        if (this.sessionListener != null) {
            this.sessionListener.onSessionLockChanged(online);
        }

    }

    /**
     * Drops every queued entry without sending any leave request.
     */
    public void clearGhostSessions() {
        this.ghostSessions.clear();
    }

    /**
     * Handles at most one queued meet per call and only while the client is connected; on an empty
     * queue poll returns null, which leaveGhostSession ignores. Results are only logged, and a
     * polled entry is not queued again after a failed request.
     */
    public void checkGhostMeets() {
        Log.d(TAG, "checkGhostMeets");

        if (this.client != null && this.client.getConnectionState() == SdkApi.ConnectionState.CONNECTED) {
            MeetSdkTypes.SessionLeaveInfo session = this.ghostSessions.poll();
            this.leaveGhostSession(session, new ApiCallbacks.Callback<Void>() {
                public void onCompleted(Void result) {
                    Log.i(TAG, "leaveOrEndGhostSession: completed");

                }

                public void onError(int errorCode, String message) {
                    Log.e(TAG, "leaveOrEndGhostSession: errorCode={}, message={}", errorCode, message);

                }
            });
        }

    }

    /**
     * Looks the meet's board up by key first and sends END_MEET or LEAVE_MEET only when a board
     * comes back with a call flag set; an empty key, a missing board or a failed lookup ends the
     * work without calling callback.
     */
    private void leaveGhostSession(final MeetSdkTypes.SessionLeaveInfo session, final ApiCallbacks.Callback<Void> callback) {
        if (session != null) {
            Log.d(TAG, "leaveGhostSession: session={}", session);

            if (!StringUtils.isEmpty(session.meetKey)) {
                this.retrieveMeetBinder(session.meetKey, new ApiCallbacks.Callback<UserBoard>() {
                    public void onCompleted(UserBoard userBoard) {
                        if (userBoard != null && userBoard.hasAnyCallFlag()) {
                            Request request = new Request(session.endMeet ? "END_MEET" : "LEAVE_MEET");
                            request.setRequestId(UUID.randomUUID().toString());
                            request.addParam("meet_key", session.meetKey);
                            SessionManager.this.client.sendRequest(request, new SdkApi.CallbackListener() {
                                public void onResponse(JsonResponse response, String reqId) {
                                    // A pending response counts as completed, just like a
                                    // successful one.
                                    if (response.isSuccess() || response.isPending()) {
                                        callback.onCompleted(null);
                                    } else {
                                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                                    }
                                }
                            });
                        }
                    }

                    public void onError(int errorCode, String message) {
                    }
                });
            }
        }
    }

    /**
     * An empty key or a null client returns without calling callback.
     */
    private void retrieveMeetBinder(String sessionKey, final ApiCallbacks.Callback<UserBoard> callback) {
        if (StringUtils.isEmpty(sessionKey)) {
            Log.w(TAG, "retrieveMeetBinder(), <sessionKey> cannot be empty!");
        } else {
            if (this.client != null) {
                Request request = new Request("USER_QUERY_USERBOARD_BY_MEET_KEY");
                request.setRequestId(UUID.randomUUID().toString());
                // The user id is sent as the session token.
                request.setSessionToken(this.client.getUserId());
                request.addParam("meet_key", sessionKey);
                Log.d(TAG, "retrieveMeetBinder(), req={}", request);

                this.client.sendRequest(request, new SdkApi.CallbackListener() {
                    public void onResponse(JsonResponse response, String reqId) {
                        // A success without data reports a null board; otherwise the board gets
                        // the returned id and the current user id as its object id.
                        if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                            UserBoard userBoard = null;
                            ResponseData resData = response.getData();
                            if (resData != null) {
                                userBoard = new UserBoard();
                                userBoard.setId(resData.getString("id"));
                                userBoard.setObjectId(SessionManager.this.client.getUserId());
                            }

                            if (callback != null) {
                                callback.onCompleted(userBoard);
                            }
                        } else if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }

                    }
                });
            }

        }
    }

    static {
        // TAG is assigned before instance is built, so the constructor's log call already sees it.
        TAG = "d";
        instance = new SessionManager();
    }

    /**
     * One-shot hook run by the anonymous join's state listener once the client connects.
     */
    private interface PendingJoin {
        void onReady();
    }
}
