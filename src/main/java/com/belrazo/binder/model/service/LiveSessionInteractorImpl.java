/*
 * Runs one live meeting session over an SDK request channel. A create or join request sends
 * START_MEET or JOIN_MEET, and its success response goes to handleSessionInfo, which records the
 * board id and meet key and subscribes to meeting events and comments. When the event subscriber
 * reports the meeting up to date, roster and file subscriptions start; their snapshots and
 * incremental updates keep rosterMap, fileMap, pageMap and pageList current and drive the listener
 * callbacks. Most other methods either send a one-shot request aimed at binderId or read a board
 * property from the SDK synchronously. startSession must run first, because almost every method
 * uses meetSdk, and disconnect cancels the subscriptions and leaves the event bus.
 */
package com.belrazo.binder.model.service;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.belrazo.binder.model.ParticipantEnums.BinderDetail;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.Tag;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks.Callback;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusHolder;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.SdkApi.CallbackListener;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.isdk.util.StringUtils;
import com.belrazo.meetsdk.MeetSdkTypes.ComponentType;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.session.SessionHandle;
import com.belrazo.util.JsonHelper;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveSessionInteractorImpl implements BinderService {
    private final static String TAG = "ai";

    /**
     * SDK used for every request and property read. Only startSession assigns it, so methods that
     * use it without a null check, such as isRecording, hasPermission or the request senders, need
     * startSession to have run.
     */
    private SdkApi meetSdk;

    /**
     * Built by handleSessionInfo from the board id of the last successful create or join.
     * getBinderInfo returns null until then.
     */
    private Binder meetingInfo;

    /**
     * File cache keyed by file id. A LinkedHashMap keeps insertion order, so getItems lists files
     * in the order snapshots and ADD updates brought them in. Each full page snapshot clears it.
     */
    private Map<String, BinderFile> fileMap;

    /**
     * Page cache keyed by page id. Besides snapshot and PAGE_CREATE pages, it can hold placeholder
     * pages that getCurrentUser creates for a shared page id it has not seen yet.
     */
    private Map<String, BinderPage> pageMap;

    /**
     * Ordered pages from snapshots and PAGE_CREATE updates. getEntities hands out this same list
     * object, so callers see later additions and removals.
     */
    private final List<Entity> pageList = new ArrayList<>();

    /**
     * Single receiver of component-added and component-removed notifications (chat, video, audio,
     * screen share, file presenting). setChangeListener replaces it and disconnect clears it.
     */
    private ChangeListener shareStateListener;

    /**
     * Meet key taken from the last successful create or join response. LEAVE_MEET, END_MEET and
     * the log-status request send it, and getUserId returns it.
     */
    private String sessionId;

    /**
     * Board id from handleSessionInfo. Most requests target it, and it is the object id for every
     * property read; before a session exists it is null, and several getters return early on that.
     */
    private String binderId;

    /**
     * Set by startSession and nulled by disconnect, together with rosterListener. Every use of
     * either listener in this class checks for null first, so callbacks that arrive after
     * disconnect are dropped.
     */
    private MeetEventListener sessionListener;
    private BinderListener rosterListener;
    /**
     * Presenter roster cached by getCurrentBinder; disconnect drops it.
     */
    private Participant presenterRoster;
    /**
     * These three flags are set by the audio, video and doc-share listeners registered in
     * subscribeEvents.
     */
    private boolean audioConfActive;
    private boolean videoConfActive;
    private boolean screenShareActive;
    /**
     * Receivers of file and page changes. Being a list, the same listener added twice is notified
     * twice.
     */
    private List<ItemListener> pageListeners = new ArrayList<>();
    /**
     * Result of the previous checkVideoAudioStatus pass, together with audioActive. Comparing
     * against it makes a Video or Audio added notification fire only when the state turns from
     * false to true.
     */
    private boolean videoActive;
    private boolean audioActive;
    /**
     * Last roster returned by getMeetBinder; each call overwrites it.
     */
    private SessionRoster myRoster;

    /**
     * Meeting event subscriber, created once by subscribeEvents and reused on later calls.
     * disconnect cleans it up and nulls it, so the next session builds a fresh one.
     */
    private BoardEventSubscriber meetSession;

    /**
     * Id of the live file/page subscription. unsubscribePages cancels it and clears it to null.
     */
    private String pagesRequestId;
    /**
     * Id of the live roster subscription, cancelled and cleared by unsubscribeRosters.
     */
    private String rosterRequestId;
    /**
     * Generated once per startSession and reused by every subscribeChatMessages call.
     * unsubscribeEvents cancels with it but never clears it.
     */
    private String subscribeRequestId;
    /**
     * Latched true the first time a comments response holds any entry. Nothing resets it, so Chat
     * is reported as added at most once per instance.
     */
    private boolean chatActive;
    /**
     * Created without an explicit Looper, so it posts to the looper of the thread that constructed
     * this object; that thread must have a Looper. postServerLog uses it to move log sends off
     * other threads.
     */
    private Handler handler = new Handler();

    public LiveSessionInteractorImpl() {
        Log.w(TAG, "LiveSessionInteractorImpl constructor");
        // Insertion-ordered so file order survives caching; pages use a plain HashMap because
        // pageList already keeps their order.
        fileMap = new LinkedHashMap<>();
        pageMap = new HashMap<>();
    }

    @Override
    public void startSession(SdkApi sdk, MeetEventListener listener, BinderListener
            rosterListener) {
        Log.w(TAG, "init");
        meetSdk = sdk;
        sessionListener = listener;
        this.rosterListener = rosterListener;

        // Must exist before handleSessionInfo runs, because subscribeChatMessages registers and
        // sends the comments subscription under this id.
        subscribeRequestId = UUID.randomUUID().toString();

        // Registers with the event bus so onSubscribeEvent receives BusEvent posts. disconnect
        // unregisters, so the two calls must stay paired.
        BusHolder.getBus().register(this);
    }

    @Override
    public void disconnect() {
        Log.w(TAG, "cleanup");

        // The event subscriber is cleaned up before the request subscriptions are cancelled.
        // Nulling it makes a later handleSessionInfo build and wire a new subscriber.
        if (meetSession != null) {
            meetSession.cleanup();
            meetSession = null;
        }

        // Cancels the comments subscription registered under subscribeRequestId. The roster and
        // page cancels that follow are no-ops when their ids are already null.
        unsubscribeEvents();

        unsubscribeRosters();

        unsubscribePages();

        // Listeners are cleared only after the subscriptions are cancelled. rosterMap, fileMap,
        // pageMap, binderId and sessionId are left as they are.
        rosterListener = null;

        sessionListener = null;

        shareStateListener = null;

        presenterRoster = null;

        BusHolder.getBus().unregister(this);
    }

    /**
     * Keyed by SessionRoster.getRosterId(). Roster item ids from responses are mapped through
     * SessionRoster.lookupRosterId before lookup. getMyRoster and getHostRoster key by the
     * roster's "id" property.
     */
    private HashMap<String, Participant> rosterMap = new HashMap<>();
    @Override
    public void createMeet(final SessionHandle.SessionConfig config, final Callback<String> callback) {
        Log.d(TAG, "startMeet topic=" + config.topic + " meetBinderId=" + config.meetBinderId
                + " originalBinderId=" + config.originalBinderId);

        // Optional string settings are added only when non-empty. auto_recording, is_flexible and
        // iscall are always sent.
        Request req = new Request("START_MEET");
        req.setRequestId(UUID.randomUUID().toString());
        if (!org.apache.commons.lang3.StringUtils.isEmpty(config.topic)) {
            req.addParam("topic", config.topic);
        }
        if (!org.apache.commons.lang3.StringUtils.isEmpty(config.originalBinderId)) {
            req.addParam("original_board_id", config.originalBinderId);
        }
        if (!org.apache.commons.lang3.StringUtils.isEmpty(config.meetBinderId)) {
            req.addParam("board_id", config.meetBinderId);
        }
        req.addParam("auto_recording", Boolean.valueOf(config.autoRecordEnabled));
        req.addParam("is_flexible", Boolean.valueOf(true));
        // When either hostMode or muteOnJoin is set, a one-element tags list carries the key
        // API_MXCallFlag with the string "true". isInitialized looks for the same pair.
        if (config.hostMode || config.muteOnJoin) {
            List<JSONObject> listObjs = new ArrayList<>();
            JSONObject tagsObj = new JSONObject();
            try {
                tagsObj.put("key", "API_MXCallFlag");
                tagsObj.put("value", Boolean.TRUE.toString());
                listObjs.add(tagsObj);
                req.addParam("tags", listObjs);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // meet_key is sent only when the config carries a binder.
        if (config.binder != null) {
            req.addParam("meet_key", config.binder.getMeetSessionKey());
        }
        // iscall follows muteOnJoin alone, while the tag above also depends on hostMode. For
        // example, hostMode true and muteOnJoin false sends the tag with iscall false.
        req.addParam("iscall", Boolean.valueOf(config.muteOnJoin));

        Log.d(TAG, "startMeet(), request=" + req);

        meetSdk.sendRequest(req, new CallbackListener() {

            @Override
            public void onResponse(JsonResponse response, String s) {
                // On success, the callback gets the meet key before handleSessionInfo stores
                // binderId and sessionId, so code in onCompleted still sees the previous session's
                // values.
                if (response.isSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(response.getData().getString("meet_key"));
                    }
                    handleSessionInfo(response.getData());
                } else {
                    // A failure that is not finished is only logged and the same listener waits
                    // for a later response. Only a finished failure reaches callback.onError.
                    if (response.isFinished()) {
                        int errorCode = response.getErrorCode();
                        String desc = response.getErrorDescription();
                        Log.e(TAG, "startMeet, OnResponse = " + errorCode + " desc=" + desc);
                        callback.onError(errorCode, desc);
                    } else {
                        Log.e(TAG, "startMeet, OnResponse, the request is pending, waiting for success");
                    }
                }

            }
        });

    }

    @Override
    public void requestProperty(String meetKey, final String topic, final Callback<String> callback) {
        Log.d(TAG, "joinMeet sessionId=" + meetKey);

        // The JOIN_MEET request is built here but sent only from inside the queryMeet callbacks,
        // which may still add auto_recording.
        final Request req = new Request("JOIN_MEET");
        req.setRequestId(UUID.randomUUID().toString());

        if (!StringUtils.isNullOrEmpty(meetKey)) {
            req.addParam("meet_key", meetKey);
        }
        if (!StringUtils.isNullOrEmpty(topic)) {
            req.addParam("my_roster_name", topic);
        }

        // Looks up the user board for the meet key first. Any lookup error sends the join
        // unchanged. When meetKey is empty, queryMeet returns without calling back, so no join
        // request is sent and callback is never called.
        queryMeet(meetKey, new Callback<UserBoard>() {

            @Override
            public void onError(int errorCode, String errorMessage) {
                sendRequest(req, callback);
            }

            @Override
            public void onCompleted(UserBoard board) {
                onQueried(board);
            }

            public void onQueried(UserBoard userBoard) {
                Log.d(TAG, "queryMeet-onCompleted");
                // userBoard is null when the lookup response had no data, and that case joins
                // without auto_recording. Only an owned board goes through the load below.
                if (userBoard != null && userBoard.isOwner()) {
                    Log.i(TAG, "queryMeet-onCompleted: i'm original host");
                    final BinderInteractor binderInteractor = new BinderModelImpl();
                    // A temporary interactor loads the owned board only to read its auto-recording
                    // setting, then is released once the join has been sent.
                    binderInteractor.setListeners(null);
                    binderInteractor.switchBinder(userBoard, new Callback<BinderDetail>() {

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "load: errorCode={}, message={}", errorCode, errorMessage);
                            // If loading the board fails, auto_recording is sent as false and the
                            // join still goes ahead.
                            req.addParam("auto_recording", Boolean.valueOf(false));
                            sendRequest(req, callback);
                            if (binderInteractor != null) {
                                binderInteractor.release();
                            }
                        }

                        @Override
                        public void onCompleted(BinderDetail binder) {
                            onLoaded(binder);
                        }

                        public void onLoaded(BinderDetail binder) {
                            Log.i(TAG, "load: completed");
                            // Copies the loaded board's auto-recording setting into the join, so
                            // the original host joins with the same recording behaviour.
                            req.addParam("auto_recording", Boolean.valueOf(binderInteractor.isAutoRecordingEnabled()));
                            sendRequest(req, callback);
                            if (binderInteractor != null) {
                                binderInteractor.release();
                            }
                        }
                    });

                } else {
                    sendRequest(req, callback);
                }
            }
        });
    }

    /**
     * Shared sender for the join path. It handles success, pending and finished failure the same
     * way createMeet does, and its success also runs handleSessionInfo.
     */
    public void sendRequest(final Request req, final Callback<String> callback) {
        Log.d(TAG, "request==" + req);
        meetSdk.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.isSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(response.getData().getString("meet_key"));
                    }
                    handleSessionInfo(response.getData());
                } else {
                    if (response.isFinished()) {
                        int errorCode = response.getErrorCode();
                        String desc = response.getErrorDescription();
                        Log.e(TAG, "joinMeet OnResponse = " + errorCode + " desc=" + desc);
                        callback.onError(errorCode, desc);
                    } else {
                        Log.e(TAG, "joinMeet OnResponse, the request is pending, waiting for success");
                    }
                }
            }
        });
    }

    @Override
    public void queryStatus(final Callback<Boolean> callback) {
        // The log is posted before the sessionId check, so it is sent even when there is no
        // session to leave.
        postServerLog(TAG, "leaveMeet mSessionId=" + sessionId);
        if (!StringUtils.isNullOrEmpty(sessionId)) {
            Request req = new Request("LEAVE_MEET");
            req.setRequestId(UUID.randomUUID().toString());
            req.addParam("meet_key", sessionId);

            meetSdk.sendRequest(req, new CallbackListener() {
                @Override
                public void onResponse(JsonResponse resp, String tag) {
                    // A pending response counts as completion here, so the caller does not wait
                    // for a final status. Any other outcome goes to onError.
                    if (resp.isSuccess() || resp.isPending()) {
                        callback.onCompleted(true);

                    } else {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            });
        } else {
            // With no session there is nothing to leave, and the call completes true at once. A
            // null callback is only logged here, while the request path dereferences it without a
            // check.
            if (callback != null) {
                callback.onCompleted(true);
            } else {
                Log.w(TAG, "leaveMeet mSessionId is null!");
            }
        }

    }

    @Override
    public void refreshStatus(final Callback<Boolean> callback) {
        // END_MEET goes out only when a meet key exists. Otherwise the method returns and the
        // callback is never called.
        if (!StringUtils.isNullOrEmpty(sessionId)) {
            Request req = new Request("END_MEET");
            req.setRequestId(UUID.randomUUID().toString());
            req.addParam("meet_key", sessionId);

            meetSdk.sendRequest(req, new CallbackListener() {
                @Override
                public void onResponse(JsonResponse resp, String tag) {
                    // Responses that are not finished are skipped, so exactly one finished
                    // response decides between onCompleted and onError.
                    if (!resp.isFinished()) {
                        return;
                    }
                    if (resp.isSuccess()) {
                        callback.onCompleted(true);
                    } else {
                        Log.w(TAG, "endMeet response=" + resp.toString());
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            });
        }
    }

    @Override
    public void logout(final Callback<Void> callback) {
        // Without a board id the method returns and the callback is not called.
        if (org.apache.commons.lang3.StringUtils.isEmpty(binderId)) {
            Log.w(TAG, "switchToMeet: no binder id!");
            return;
        }

        logDebug("logout()");
        // Sends UPDATE_BOARD on the board with iscall set to false.
        final Request req = new Request("UPDATE_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(binderId);
        req.addParam("iscall", Boolean.valueOf(false));

        Log.d(TAG, "logout(), request={}", req);
        meetSdk.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                // Only the SUCCESS status completes. Every other status, whatever the reason, goes
                // to onError.
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    logDebug("logout() success!");

                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    logDebug("logout() failed!");

                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void deleteItem(final String pageId, final Callback<Void> callback) {
        logDebug("switchToPage pageId=" + pageId);
        // Sends SWITCH_PAGE on the board with the given page id. A null callback is tolerated on
        // both outcomes.
        Request req = new Request("SWITCH_PAGE");
        req.setTargetId(binderId);
        req.setRequestId(UUID.randomUUID().toString());
        req.addParam("page_id", pageId);

        meetSdk.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.isSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    Log.e(TAG, "switchToPage to " + pageId + " failed");
                    logDebug("switchToPage failed pageId=" + pageId + " error=" + response.getErrorDescription());
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void joinBinder(final Participant participant, final Callback<Boolean> callback) {
        logDebug("setPresenterTo participant=" + participant);
        Request req = new Request("SET_PRESENTER");
        req.setTargetId(binderId);
        req.setRequestId(UUID.randomUUID().toString());
        // The participant must be a SessionRoster; any other Participant type makes this cast
        // throw before a request is sent.
        req.addParam("roster_id", ((SessionRoster) participant).getId());

        meetSdk.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.isSuccess()) {
                    callback.onCompleted(true);
                } else {
                    Log.e(TAG, "setPresenterTo failed to set presenter to " + ((SessionRoster) participant).getFullName());
                    logDebug("setPresenterTo error=" + response.getErrorDescription());
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });

    }

    @Override
    public void setMuted(boolean bGrabOnIdle, final Callback<Boolean> callback) {
        // getMeetBinder is called three times in this method; each call re-reads the myself_roster
        // property and may add the own roster to rosterMap.
        logDebug("setPresenterTo participant=" + getMeetBinder());
        Request req = new Request("SET_PRESENTER");
        req.setTargetId(binderId);
        req.setRequestId(UUID.randomUUID().toString());
        // GRAB_ON_IDLE is sent only when it is true, never as an explicit false.
        if (bGrabOnIdle) {
            req.addParam("GRAB_ON_IDLE", Boolean.valueOf(true));
        }
        // Needs an established session. getMeetBinder returns null when binderId is null, and
        // getId would then throw.
        req.addParam("roster_id", ((SessionRoster) getMeetBinder()).getId());

        meetSdk.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.isSuccess()) {
                    callback.onCompleted(true);
                } else {
                    Log.e(TAG, "setPresenterTo failed to set presenter to " + ((SessionRoster) getMeetBinder()).getFullName());
                    logDebug("setPresenterTo error=" + response.getErrorDescription());
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void leaveBinder(final Participant participant, final Callback<Boolean> callback) {
        logDebug("setHostTo participant=" + participant);
        // Sends SET_HOST with the target participant's roster id, which requires the same
        // SessionRoster cast as joinBinder.
        Request req = new Request("SET_HOST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(binderId);
        req.addParam("roster_id", ((SessionRoster) participant).getId());

        meetSdk.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.isSuccess()) {
                    callback.onCompleted(true);
                } else {
                    Log.e(TAG, "setHostTo failed to set host to " + ((SessionRoster) participant).getFullName());
                    logDebug("setHostTo failed error=" + response.getErrorDescription());
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void enableNotifications(final Callback<Boolean> callback) {
        logDebug("reclaimHost ");
        // RECLAIM_HOST carries no parameters other than the board as target.
        Request req = new Request("RECLAIM_HOST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(binderId);

        meetSdk.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.isSuccess()) {
                    callback.onCompleted(true);
                } else {
                    Log.e(TAG, "reclaimHost: failed with error=" + response.getErrorDescription());
                    logDebug("reclaimHost failed with error=" + response.getErrorDescription());
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public boolean isLoggedIn() {
        if (meetSdk == null) {
            return false;
        }
        // Reads the board's is_presenter flag from the SDK at call time. ServerLogPolicy and
        // onSubscribeEvent rely on it being current.
        boolean isPresenter = meetSdk.getPropertyBoolValue(binderId, null,
                "is_presenter");
        Log.d(TAG, "isLoggedIn() isPresenter=" + isPresenter);
        return isPresenter;
    }

    @Override
    public boolean isConnected() {
        if (meetSdk == null) {
            return false;
        }
        // Reads the board's is_host flag. updateRosterCounts and onHostChanged pass the result to
        // ServerLogPolicy.
        boolean isHost = meetSdk.getPropertyBoolValue(binderId, null,
                "is_host");
        return isHost;
    }

    @Override
    public boolean isActive() {
        if (meetSdk == null) {
            return false;
        }
        // Reads the board's is_flexible flag. createMeet always asks for it to be true.
        boolean isFlexible = meetSdk.getPropertyBoolValue(binderId, null, "is_flexible");
        return isFlexible;
    }

    @Override
    public boolean isInitialized() {
        // Asks for the board's tags list and looks for the API_MXCallFlag tag with the value
        // "true".
        Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(binderId);
        req.addParam("property", "tags");

        // Held in an AtomicBoolean so the anonymous listener can write it. The method returns
        // whatever it holds when sendRequest returns.
        final AtomicBoolean hasCallFlag = new AtomicBoolean(false);

        meetSdk.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.isSuccess()) {
                    ResponseData data = response.getData();
                    if (data != null) {
                        List<ResponseData> tagList = data.getList("tags");
                        if (tagList != null) {
                            Tag tag = null;
                            for (ResponseData item : tagList) {
                                tag = new Tag();
                                // Each tag is built from its id and the board id only; getName and
                                // getValue supply the values compared below.
                                String tagId = item.getString("id");
                                tag.setId(tagId);
                                tag.setObjectId(binderId);

                                if (tag != null && "API_MXCallFlag".equals(tag.getName())
                                        && Boolean.TRUE.toString().equals(tag.getValue())) {
                                    hasCallFlag.set(true);
                                }
                            }
                        }
                    }
                }
            }
        });
        return hasCallFlag.get();
    }


    @Override
    public Participant getCurrentBinder() {
        if (meetSdk == null) {
            return null;
        }
        // The presenter id is read fresh on every call, so a presenter change shows on the next
        // call even without an event.
        String presenterTokenId = meetSdk.getPropertyStringValue(binderId, null,
                "presenter_roster");
        // The cached presenter object is reused while its getRosterId() matches the presenter_roster
        // property. Otherwise a new one is built. It is never stored in rosterMap.
        if (presenterRoster == null
                || !org.apache.commons.lang3.StringUtils.equals(presenterRoster.getRosterId(), presenterTokenId)) {
            presenterRoster = new SessionRoster(meetSdk, binderId, presenterTokenId);
        }
        return presenterRoster;
    }

    @Override
    public Participant getBinderById(long ssrc) {
        // Linear scan for the first roster whose SSRC matches. Returns null when none matches,
        // including when rosterMap is empty.
        for (Participant participant : rosterMap.values()) {
            if (((SessionRoster) participant).getSsrc() == ssrc) {
                return participant;
            }
        }
        return null;
    }

    @Override
    public Participant getBinderByKey(String participantId) {
        // The argument must be the roster's getRosterId(), the key rosterMap uses; other
        // identifiers find nothing.
        return rosterMap.get(participantId);
    }

    @Override
    public BinderPage getCurrentUser() {
        if (meetSdk == null || binderId == null) {
            return null;
        }
        // An empty value means no page is being shared, and the method then returns null.
        String sharePageId = meetSdk.getPropertyStringValue(binderId, null,
                "page_share_sharing_page");
        // A shared page id that is not cached gets a placeholder BinderPage in pageMap only, not in
        // pageList. The next full snapshot clears it.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(sharePageId)) {
            BinderPage page = pageMap.get(sharePageId);
            if (page != null) {
                return page;
            }

            page = new BinderPage();
            page.setObjectId(binderId);
            page.setId(sharePageId);

            pageMap.put(sharePageId, page);
            return page;
        } else {
            return null;
        }
    }

    @Override
    public BinderPage getContact(String sharePageId) {
        // Unlike getCurrentUser, this only looks the id up and never creates a placeholder.
        if (sharePageId == null) {
            return null;
        }
        return pageMap.get(sharePageId);
    }

    @Override
    public int getUnreadCount() {
        if (meetSdk == null) {
            return 0;
        }
        // Returns the raw recording_status integer from the SDK, or 0 before startSession.
        int status = meetSdk.getPropertyIntValue(binderId, null, "recording_status");
        return status;
    }

    @Override
    public void fetchToken(final Callback<String> callback) {
        logDebug("fetchRecordingUrl");
        // Asks for the meeting recording's public URL. A success without data completes with null.
        final Request req = new Request("GET_MEET_RECORDING_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(binderId);
        meetSdk.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.isSuccess()) {
                    String url = null;
                    ResponseData responseData = response.getData();
                    if (responseData != null) {
                        url = responseData.getString("url");
                    }
                    if (callback != null) {
                        callback.onCompleted(url);
                    }
                } else {
                    logDebug("fetchRecordingUrl failed with error=" + response.getErrorDescription());
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public Participant getMeetBinder() {
        if (binderId == null) {
            Log.e(TAG, "getMyRoster, Meet isn't initialized!");
            return null;
        }
        // The myself_roster property holds a roster token, and that token's id property is the map
        // key. Looking up by the token itself would miss.
        String myRosterId = meetSdk.getPropertyStringValue(binderId, "",
                "myself_roster");
        String rosterId = meetSdk.getPropertyStringValue(binderId, myRosterId, "id");
        myRoster = (SessionRoster) rosterMap.get(rosterId);
        if (myRoster == null) {
            Log.w(TAG, "getMyRoster, don't find the roster, create new one!");
            // A missing own roster is created and stored, so later roster snapshots find it under
            // the same key and do not add it again.
            myRoster = new SessionRoster(meetSdk, binderId, myRosterId);
            rosterMap.put(rosterId, myRoster);
        }
        return myRoster;
    }

    @Override
    public Participant getLastBinder() {
        if (binderId == null) {
            Log.e(TAG, "getHostRoster, Meet isn't initialized!");
            return null;
        }
        String hostTokenId = meetSdk.getPropertyStringValue(binderId, "",
                "host_roster");

        // A meeting with no host roster returns null rather than a roster built on an empty token.
        if (StringUtils.isNullOrEmpty(hostTokenId)) {
            return null;
        }
        String rosterId = meetSdk.getPropertyStringValue(binderId, hostTokenId, "id");
        SessionRoster host = (SessionRoster) rosterMap.get(rosterId);
        if (host == null) {
            Log.w(TAG, "getHostRoster, don't find the roster, create new one!");
            // A host not found in the map is built fresh on every call and never stored in
            // rosterMap.
            host = new SessionRoster(meetSdk, binderId, hostTokenId);
        }
        return host;
    }

    @Override
    public List<Participant> getBinders() {
        List<Participant> rosters;
        // Returns a copy, so callers can iterate it while roster updates change rosterMap.
        rosters = new ArrayList<>(rosterMap.values());
        return rosters;
    }

    @Override
    public String getUserId() {
        return sessionId;
    }

    @Override
    public String getEmail() {
        return binderId;
    }

    @Override
    public void reload(final Callback<Void> callback) {
        logDebug("stopPageSharing mSdk=" + meetSdk);
        // With no SDK there is no sharing to stop, and the call completes at once.
        if (meetSdk == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        // Sends STOP_PAGE_SHARING on the board; the page-share listener reports the resulting stop
        // separately.
        Request req = new Request("STOP_PAGE_SHARING");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(binderId);

        meetSdk.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.isSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    String log = "stopPageSharing failed with error=" + response.getErrorDescription()
                            + " errorCode=" + response.getErrorCode();
                    logDebug(log);
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public boolean isSyncing() {
        // True only while page sharing is on and the shared page is not type eighty.
        // getCurrentUser may add a placeholder page to pageMap as a side effect.
        if (!isPageSharingStarted()) {
            return false;
        }
        BinderPage page = getCurrentUser();
        if (page == null) {
            return false;
        }
        return !page.isTypeEighty();
    }

    @Override
    public boolean isRecording() {
        // Compares the board's session_video_status with 10; any other value returns false.
        // meetSdk is used without a null check.
        long videoStatus = meetSdk.getPropertyLongValue(binderId, null,
                "session_video_status");
        Log.d(TAG, "isOtherVideoStarted, binderId={}, status={}", binderId, videoStatus);

        return (videoStatus == 10L);
    }

    @Override
    public boolean isMuted() {
        // Counts every roster, including the local user, unlike checkVideoAudioStatus. Any
        // non-None audio component or audio state returns true.
        for (Participant participant : rosterMap.values()) {
            if (participant.getAudioComponentStatus() != Participant.AudioStatus.None ||
                    participant.getAudioStatus() != Participant.AudioState.None) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isFavorite() {
        // Mirrors the chat latch set by handleChatResponse.
        return chatActive;
    }

    @Override
    public boolean isAuthenticated() {
        // The opposite case of isSyncing: true only when sharing is on and the shared page is type
        // eighty.
        if (!isPageSharingStarted()) {
            return false;
        }
        BinderPage page = getCurrentUser();
        if (page == null) {
            return false;
        }
        return page.isTypeEighty();
    }

    public boolean isPageSharingStarted() {
        if (meetSdk == null || StringUtils.isNullOrEmpty(binderId)) {
            return false;
        }
        // Reads page_share_is_started, and returns false before a session has a board id.
        boolean switched = meetSdk.getPropertyBoolValue(binderId, null,
                "page_share_is_started");
        Log.d(TAG, "isPageSwitched switched=" + switched);
        return switched;
    }

    @Override
    public boolean hasPermission() {
        // Reads is_locked with an empty sub-object id, while the other flag reads pass null.
        boolean locked = meetSdk.getPropertyBoolValue(binderId, "",
                "is_locked");
        return locked;
    }

    @Override
    public void updateMembers(List<String> emails, List<String> ids, List<String> unique_ids,
                             List<String> team_ids, Map<String, List<String>> cross_org_result,
                             String msg, final Callback<Void> callback) {
        Request req = new Request("MEET_INVITE_IN_MEET");

        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(binderId);

        // Each id list is sent only when it is non-null and non-empty, so an all-empty call sends
        // just the bare invite.
        if (emails != null && !emails.isEmpty()) {
            req.addParam("emails", emails);
        }
        if (ids != null && !ids.isEmpty()) {
            req.addParam("user_ids", ids);
        }
        if (unique_ids != null && !unique_ids.isEmpty()) {
            req.addParam("unique_ids", unique_ids);
        }
        if (team_ids != null && !team_ids.isEmpty()) {
            req.addParam("team_ids", team_ids);
        }
        if (cross_org_result != null && !cross_org_result.isEmpty()) {
            // Turns the org-to-ids map into a list of objects. For example, {"o1": ["u1", "u2"]}
            // becomes [{org_id: "o1", unique_ids: ["u1", "u2"]}].
            List<Map<String, Object>> list = new ArrayList<>();
            for (String key : cross_org_result.keySet()) {
                Map<String, Object> item = new HashMap<>();
                item.put("org_id", key);

                List<String> value = cross_org_result.get(key);
                item.put("unique_ids", value);

                list.add(item);
            }
            // Below KitKat the list is sent as a JSON string; from KitKat on it is sent as the
            // list itself.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                req.addParam("cross_org_unique_ids", JsonHelper.stringify(list));

            } else {
                req.addParam("cross_org_unique_ids", list);
            }
        }
        logDebug("updateMembers(), req = " + req);
        meetSdk.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.isSuccess()) {
                    logDebug("updateMembers(), success");
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    logDebug("updateMembers(), failed with error=" + response.getErrorDescription()
                            + " errorCode=" + response.getErrorCode());
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void fetchBinders(final Callback<List<Entity>> callback) {
        postServerLog(TAG, "retrievePages");
        // Cancels any earlier page subscription, so only one is live and an old subscription
        // cannot refill the caches.
        unsubscribePages();

        final Request req = new Request("RETRIEVE_LIST");

        pagesRequestId = UUID.randomUUID().toString();
        // The listener is registered under the new id before the request is sent. Detailed
        // responses carry the full snapshot for handlePagesResponse, and plain responses carry
        // incremental changes for handlePagesUpdate.
        meetSdk.sendRequestWithCallback(pagesRequestId, new SdkApi.DetailedResponseListener() {

            @Override
            public void onDetailedResponse(JsonResponse resp, String tag) {
                handlePagesResponse(resp, callback);
            }

            @Override
            public void onResponse(JsonResponse resp, String tag) {
                handlePagesUpdate(resp);
            }
        });

        req.setRequestId(pagesRequestId);
        req.setTargetId(binderId);
        req.setSubscribe(true);
        req.setTag("is_load_pages");
        req.addParam("property", "files");

        Log.d(TAG, "fetchBinders(), req=" + req);
        // Sent with a null listener, because responses already reach the listener registered for
        // the same request id.
        meetSdk.sendRequest(req, null);
    }

    @Override
    public void addFiles(List<BinderFile> files, final Callback<Void> callback) {
        // An empty or null list returns without calling the callback.
        if (files == null || files.isEmpty()) {
            Log.w(TAG, "addFiles(), <files> cannot be empty");
            return;
        }
        postServerLog(TAG, "deleteFiles files=" + files);
        Request req = new Request("DELETE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(binderId);

        // When removeKeyChainPass returns true for the board, the delete is marked as forced.
        if (meetSdk.removeKeyChainPass(binderId)) {
            req.setForce(true);
        }

        // Only the file ids are sent, in the order of the given list.
        List<String> listId = new ArrayList<>();

        for (BinderFile file : files) {
            listId.add(file.getId());
        }
        req.addParam("files", listId);

        Log.d(TAG, "addFiles(), req={}", req);
        meetSdk.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {

                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    postServerLog(TAG, "deleteFiles with error=" + response);
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public List<Entity> getEntities() {
        // Returns the live list, not a copy, so it changes when later page updates arrive.
        return pageList;
    }

    @Override
    public List<BinderFile> getItems() {
        // A copy in fileMap's insertion order.
        return new ArrayList<>(fileMap.values());
    }

    @Override
    public void setItemListener(ItemListener listener) {
        pageListeners.add(listener);
    }

    @Override
    public void removeItemListener(ItemListener pageListListener) {
        // List.remove drops only the first occurrence, so a listener added twice stays registered
        // once.
        pageListeners.remove(pageListListener);
    }

    private void handlePagesResponse(JsonResponse resp, Callback<List<Entity>> callback) {
        Log.w(TAG, "handlePagesResponse response=" + resp);
        logDebug("handlePagesResponse response=" + resp);
        // A null response returns without the callback and leaves the caches untouched.
        if (resp == null) {
            Log.w(TAG, "handlePagesResponse(), no response content!");
            return;
        }
        // The caches are cleared before the status check, so a failed snapshot also leaves them
        // empty.
        pageList.clear();
        pageMap.clear();
        fileMap.clear();
        if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<Entity> newPages = new ArrayList<Entity>();
            ResponseData data = resp.getData();
            if (data != null) {
                List<ResponseData> listFiles = data.getList("files");
                if (listFiles != null) {
                    for (ResponseData file : listFiles) {
                        String fileId = file.getString("id");
                        // Right after the clear, this lookup hits only when the same file id
                        // appears twice in one snapshot, and the duplicate reuses the first
                        // object.
                        BinderFile doc = fileMap.get(fileId);
                        if (doc == null) {
                            doc = new BinderFile();
                            doc.setId(fileId);
                            doc.setObjectId(binderId);
                            fileMap.put(fileId, doc);
                        }
                        List<ResponseData> listPagesJson = file.getList("pages");
                        // A file with pages contributes its pages to newPages, and a file without
                        // pages contributes the BinderFile itself. The callback therefore gets a
                        // mixed list of BinderPage and BinderFile entities.
                        if (listPagesJson != null && !listPagesJson.isEmpty()) {
                            for (ResponseData pageJson : listPagesJson) {
                                String pageId = pageJson.getString("id");
                                BinderPage page = pageMap.get(pageId);
                                if (page == null) {
                                    page = new BinderPage();
                                    page.setId(pageId);
                                    page.setObjectId(binderId);
                                    pageMap.put(pageId, page);
                                    pageList.add(page);
                                }
                                // A page id repeated in the snapshot goes into pageList once but
                                // into newPages each time it appears. For example, p1 listed twice
                                // gives a pageList of [p1] and a newPages of [p1, p1].
                                newPages.add(page);
                            }
                        } else {
                            newPages.add(doc);
                        }
                    }
                    // Runs after every file is processed, so the single newest type-eighty page
                    // survives across all files and older ones also leave newPages.
                    removeOverduePages(newPages);
                }
            }
            // A null callback is normal here, because onMeetUpToDate calls fetchBinders(null).
            if (callback != null) {
                callback.onCompleted(newPages);
            }
        } else {
            if (callback != null) {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());

            }
        }
    }

    private void handlePagesUpdate(JsonResponse resp) {
        Log.d(TAG, "handlePagesUpdate response=" + resp);
        if (resp == null) {
            Log.w(TAG, "handlePagesResponse(), no response content!");
            return;
        }

        // Only successful updates are applied. Changes are first collected by kind and then
        // dispatched together below.
        if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<BinderFile> updatedFiles = new ArrayList<>();
            List<BinderFile> addedFiles = new ArrayList<>();

            List<BinderFile> deletedFiles = new ArrayList<>();
            List<BinderPage> updatedPages = new ArrayList<>();

            List<BinderPage> createdPages = new ArrayList<>();
            List<BinderPage> deletedPages = new ArrayList<>();

            ResponseData data = resp.getData();
            if (data != null) {
                List<ResponseData> listFiles = data.getList("files");
                if (listFiles != null) {
                    for (ResponseData file : listFiles) {
                        String fileId = file.getString("id");
                        // Each entry carries an operation. Page operations name their page in
                        // page_id, while id names the file.
                        String operation = file.getString("operation");
                        ResponseData event = file.getObject("event");
                        // An ADD for a cached id reuses the existing BinderFile. Insertion into
                        // fileMap happens later, in onFilesAdded.
                        if ("ADD".equals(operation)) {
                            BinderFile doc = fileMap.get(fileId);
                            if (doc == null) {
                                doc = new BinderFile();
                                doc.setId(fileId);
                                doc.setObjectId(binderId);
                            }
                            addedFiles.add(doc);
                        } else if ("UPDATE".equals(operation)) {
                            // UPDATE acts only on cached files; an id not in fileMap is ignored.
                            BinderFile doc = fileMap.get(fileId);
                            if (doc != null) {
                                if (event != null) {
                                    String name = event.getString("name");
                                    if ("FILE_UPLOAD".equals(name)) {
                                        String status = event.getString("upload_status");
                                        // These upload-status branches are empty, so only a
                                        // convert-status event changes anything.
                                        if ("UPLOADING".equals(status)) {
                                        } else if ("DONE".equals(status)) {
                                        } else if ("ERROR".equals(status)) {
                                        } else if ("CONVERT_FAILED".equals(status)) {
                                        } else if ("CONVERT_INVALID_PASSWORD".equals(status)) {
                                        }
                                    } else if ("FILE_CONVERT_STATUS_CHANGED".equals(name)) {
                                        int status = event.getInt("file_convert_status");
                                        // A convert status of 40 or more marks the file as failed
                                        // and notifies the item listeners at once, before the
                                        // batched dispatch.
                                        if (status >= 40) {
                                            notifyFileConvertFailed(doc);
                                        }
                                    }
                                }
                                updatedFiles.add(doc);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // Removed from the cache right away; onFilesRemoved removes it again
                            // and notifies the listeners.
                            BinderFile doc = fileMap.remove(fileId);
                            if(doc != null) {
                                deletedFiles.add(doc);
                            }
                        } else if ("PAGE_CREATE".equals(operation)) {
                            // Only page ids not yet cached are collected. They enter pageMap and
                            // pageList in onPagesCreated, so a repeated PAGE_CREATE adds nothing.
                            String pageId = file.getString("page_id");
                            BinderPage page = pageMap.get(pageId);
                            if (page == null) {
                                page = new BinderPage();
                                page.setId(pageId);
                                page.setObjectId(binderId);
                                createdPages.add(page);
                            }
                        } else if ("PAGE_UPDATE".equals(operation)) {
                            String pageId = file.getString("page_id");
                            BinderPage page = pageMap.get(pageId);
                            if (page != null) {
                                updatedPages.add(page);
                            }
                        } else if ("PAGE_DELETE".equals(operation)) {
                            // Only cached pages are collected for deletion; unknown ids are
                            // ignored.
                            String pageId = file.getString("page_id");
                            BinderPage page = pageMap.get(pageId);
                            if (page != null) {
                                deletedPages.add(page);
                            }
                        }
                    }
                }
            }

            // Dispatch order is added files, removed files, created pages, deleted pages. For
            // example, one update with ADD f1 and PAGE_CREATE p1 calls onItemAdded(f1) before
            // onItemsAdded([p1]).
            if (!addedFiles.isEmpty()) {
                onFilesAdded(addedFiles);
            }
            if (!deletedFiles.isEmpty()) {
                onFilesRemoved(deletedFiles);
            }
            if (!createdPages.isEmpty()) {
                onPagesCreated(createdPages);
            }
            if (!deletedPages.isEmpty()) {
                onPagesDeleted(deletedPages);
            }
        }
    }

    private void notifyFileConvertFailed(BinderFile doc) {
        Log.d(TAG, "notifyFileConvertFailed, file={}", doc);
        // Sets convert status 40 on the file, then calls onItemUpdated on each page listener.
        if (doc != null) {
            doc.setConvertStatus(40);
        }

        for (ItemListener listener : pageListeners) {
            listener.onItemUpdated(doc);
        }
    }

    private void handleSessionInfo(ResponseData data) {
        // Every successful create or join overwrites the board id and meet key. Both must be set
        // before the subscriptions below, which target binderId.
        binderId = data.getString("board_id");

        meetingInfo = new Binder();
        meetingInfo.setObjectId(binderId);

        sessionId = data.getString("meet_key");

        Log.w(TAG, "parseAndSubscribeSession mBinderId=" + binderId + " mSessionId=" + sessionId);

        // If meetSession already exists, subscribeEvents keeps the board id that subscriber was
        // built with and only subscribes it again.
        subscribeEvents();
        subscribeChatMessages();
    }

    private void subscribeEvents() {
        Log.w(TAG, "subscribeEvents");
        // The subscriber and its listeners are built only once; later calls skip to
        // subscribeEvents at the end.
        if (meetSession == null) {
            meetSession = new BoardEventSubscriber(meetSdk, binderId);

            //Subscribe Meet events
            meetSession.setMeetListener(new BoardEventSubscriber.MeetListener() {
                @Override
                public void onMeetUpToDate() {
                    Log.w(TAG, "subscribeEvents->onSessionReady");
                    postServerLog(TAG, "onSessionReady retrieve pages");
                    // The roster and page subscriptions start only once the meeting is up to date,
                    // and only then does sessionListener get the meet key.
                    subscribeRosterList();
                    fetchBinders(null);
                    if (sessionListener != null) {
                        sessionListener.onMessage(sessionId);
                    }
                }

                @Override
                public void onElapsedTimeChanged(long timeInSeconds) {
                    Log.w(TAG, "onSessionTimeElapsed timeInSeconds=" + timeInSeconds);
                    postServerLog(TAG, "onSessionTimeEasped timeInSeconds=" + timeInSeconds);
                    if (sessionListener != null) {
                        sessionListener.onTime(timeInSeconds);
                    }
                }

                @Override
                public void onConfReady() {
                    Log.w(TAG, "onSessionUpdated ");
                    if (sessionListener != null) {
                        sessionListener.onOpen();
                    }

                }

                @Override
                public void onMeetExpired() {
                    Log.w(TAG, "onSessionExpired ");
                    postServerLog(TAG, "onSessionExpired");

                    if (sessionListener != null) {
                        sessionListener.onClose();
                    }
                }

                @Override
                public void onMeetEnded() {
                    Log.w(TAG, "onSessionEnded ");
                    postServerLog(TAG, "onSessionEnded");

                    if (sessionListener != null) {
                        sessionListener.onFailure();
                    }
                }

                @Override
                public void onPresenterChanged() {
                    // A presenter change updates the log policy before notifying the roster
                    // listener.
                    serverLogPolicy.setPresenter(isLoggedIn());
                    postServerLog(TAG, "onPresenterChange");
                    if (rosterListener != null) {
                        rosterListener.onConnected();
                    }
                }

                @Override
                public void onHostChanged() {
                    // A host change refreshes the policy's host state before notifying the roster
                    // listener.
                    serverLogPolicy.setHost(isConnected());
                    postServerLog(TAG, "onPresenterChange");
                    if (rosterListener != null) {
                        rosterListener.onDisconnected();
                    }
                }

                @Override
                public void onLockStatusChanged() {
                    postServerLog(TAG, "onSessionLockStateChange");
                    if(sessionListener != null) {
                        sessionListener.onTimeout();
                    }
                }
            });

            meetSession.setConnectionListener(new BoardEventSubscriber.ConnectionListener() {
                // State of this listener instance. onReconnected reports onJoin only after at
                // least one earlier disconnect, and the flag is never cleared, so later reconnects
                // report as well.
                boolean disconnected = false;
                @Override
                public void onDisconnected() {
                    Log.d(TAG, "onDisconnected ");
                    postServerLog(TAG, "onDisconnected");
                    if (sessionListener != null) {
                        sessionListener.onReady();
                    }
                    disconnected = true;
                }

                @Override
                public void onReconnected() {
                    Log.d(TAG, "onReconnected ");
                    postServerLog(TAG, "onReconnected isDisconnected=" + disconnected);
                    if(sessionListener != null && disconnected) {
                        sessionListener.onJoin();
                    }
                }

                @Override
                public void onTimeout() {
                    Log.d(TAG, "onReconnectingTimeout");
                    postServerLog(TAG, "onReconnectingTimeout");
                    if(sessionListener != null) {
                        sessionListener.onLeave();
                    }
                }
            });

            meetSession.setAudioListener(new BoardEventSubscriber.AudioListener() {
                @Override
                public void onAudioStarted() {
                    postServerLog(TAG, "onAudioConfStarted");
                    // Started and updated both set the flag and ended clears it; mute and unmute
                    // by the host are only logged.
                    audioConfActive = true;
                }

                @Override
                public void onAudioUpdated() {
                    postServerLog(TAG, "onAudioConfUpdated");
                    audioConfActive = true;
                }

                @Override
                public void onAudioEnded() {
                    postServerLog(TAG, "onAudioConfEnded");
                    audioConfActive = false;
                }

                @Override
                public void onAudioMutedByHost() {
                    postServerLog(TAG, "onAudioMutedByHost");
                }

                @Override
                public void onAudioUnmutedByHost() {
                    postServerLog(TAG, "onAudioUnmutedByHost");
                }
            });

            meetSession.setVideoListener(new BoardEventSubscriber.VideoListener() {
                @Override
                public void onVideoStarted() {
                    // Only video start is handled, so videoConfActive is never cleared in this
                    // class.
                    postServerLog(TAG, "onVideoConfStarted");
                    videoConfActive = true;
                }
            });

            meetSession.setDocShareListener(new BoardEventSubscriber.DocShareListener() {
                @Override
                public void onDocShareStarted() {
                    postServerLog(TAG, "onScreenShareConfStarted");
                    screenShareActive = true;
                }

                @Override
                public void onDocShareUpdated() {
                    postServerLog(TAG, "onScreenShareConfUpdated");
                    // The doc-share flag follows start, update and end events; suspend and resume
                    // are only logged.
                    screenShareActive = true;

                }

                @Override
                public void onDocShareEnded() {
                    postServerLog(TAG, "onScreenShareConfEnded");
                    screenShareActive = false;
                }

                @Override
                public void onDocSharePageShown(String pageItemId) {
                    postServerLog(TAG, "onScreenShareStarted pageItemId=" + pageItemId);
                    if (shareStateListener != null) {
                        // Each page shown reports ScreenShare as added, even when it was already
                        // reported.
                        shareStateListener.onAdded(ComponentType.ScreenShare);
                    }
                }

                @Override
                public void onDocShareSuspended() {
                    postServerLog(TAG, "onScreenSharePaused");
                }

                @Override
                public void onDocShareResumed() {
                    postServerLog(TAG, "onScreenShareResumed");
                }

                @Override
                public void onDocSharePageChanged(String pageItemId) {
                    Log.d(TAG, "onScreenShareStopped");
                    postServerLog(TAG, "onScreenShareStopped pageItemId=" + pageItemId);
                    // ScreenShare is reported as removed only when the shared page is not type
                    // eighty, as checked by isAuthenticated.
                    if (shareStateListener != null && !isAuthenticated()) {
                        shareStateListener.onRemoved(ComponentType.ScreenShare);
                    }
                }
            });

            meetSession.setPageShareListener(new BoardEventSubscriber.PageShareListener() {
                @Override
                public void onPageSharingSwitched() {
                    // FilePresenting is reported as added only when isSyncing finds a shared page
                    // that is not type eighty; otherwise the switch is just logged.
                    if (isSyncing()) {
                        Log.d(TAG, "onPageSharingSwitched fileShareStarted");
                        postServerLog(TAG, "onPageSharingSwitched fileShareStarted");
                        if (shareStateListener != null) {
                            shareStateListener.onAdded(ComponentType.FilePresenting);
                        }
                    } else {
                        postServerLog(TAG, "onPageSharingSwitched there isn't sharing Page");
                        Log.i(TAG, "onPageSharingSwitched there isn't sharing page!!!");
                    }
                }

                @Override
                public void onPageSharingStopped() {
                    postServerLog(TAG, "onPageSharingStopped");
                    // FilePresenting is reported as removed only if isSyncing no longer holds when
                    // the stop event arrives.
                    if (shareStateListener != null && !isSyncing()) {
                        shareStateListener.onRemoved(ComponentType.FilePresenting);
                    }
                }

                @Override
                public void onVideoStatusUpdated(String timeline, int state, long inTime) {
                }

                @Override
                public void onLaserPointMoved(String timeline, long x, long y) {

                }

                @Override
                public void onLaserPointCleared(String timeline) {
                }
            });

            meetSession.setRecordingListener(new BoardEventSubscriber.RecordingListener() {
                @Override
                public void onRecordingStatusChanged(int state) {
                    Log.d(TAG, "onRecordStateChanged state=" + state);
                    postServerLog(TAG, "onRecordStateChanged state=" + state);
                    if (sessionListener != null) {
                        // Passes the raw recording state straight to the session listener as a
                        // code.
                        sessionListener.onCode(state);
                    }
                }
            });
        }
        // Runs on every call, including calls that reuse an existing subscriber.
        meetSession.subscribeEvents();
    }

    private void subscribeChatMessages() {
        // chat messages
        final Request req = new Request("RETRIEVE_LIST");
        // Reuses the id from startSession, so a second handleSessionInfo sends the comments
        // subscription again under the same id.
        req.setRequestId(subscribeRequestId);
        req.setTargetId(getEmail());
        req.setSubscribe(true);
        req.addParam("property", "comments");

        // Both the initial list and later changes go to handleChatResponse, which only decides
        // whether chat has started.
        meetSdk.sendRequestWithCallback(subscribeRequestId, new SdkApi.DetailedResponseListener() {

            @Override
            public void onDetailedResponse(JsonResponse response, String reqId) {
                if (response.isSuccess()) {
                    handleChatResponse(response.getData());
                } else {
                    Log.w(TAG, "subscribeChatMessages onExecute error!");
                }
            }

            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.isSuccess()) {
                    handleChatResponse(response.getData());
                } else {
                    Log.w(TAG, "subscribeChatMessages onResponse invalid response!");
                }
            }
        });
        meetSdk.sendRequest(req);
    }

    private void handleChatResponse(ResponseData result) {
        // Only called for successful responses. The first non-empty comments list reports Chat as
        // added once and latches chatActive.
        List<ResponseData> comments = result.getList("comments");
        if (!chatActive && comments != null && comments.size() != 0) {
            if (shareStateListener != null) {
                shareStateListener.onAdded(ComponentType.Chat);
            }
            chatActive = true;
        }
    }

    private void unsubscribeEvents() {
        // Cancels only the comments subscription. The event subscriber is handled separately by
        // meetSession.cleanup in disconnect.
        if (subscribeRequestId != null) {
            meetSdk.cancelRequest(subscribeRequestId);
        }
    }

    private void subscribeRosterList() {
        logDebug("subscribeRosterList");

        // Cancels the previous roster subscription first, so only one roster feed updates
        // rosterMap.
        unsubscribeRosters();

        Request req = new Request("RETRIEVE_LIST");
        rosterRequestId = UUID.randomUUID().toString();
        req.setRequestId(rosterRequestId);
        req.setTargetId(binderId);
        req.addParam("property", "rosters");
        req.setSubscribe(true);

        // Detailed responses carry the full roster list; plain responses carry per-roster ADD,
        // DELETE and UPDATE changes.
        meetSdk.sendRequestWithCallback(rosterRequestId, new SdkApi.DetailedResponseListener() {
            @Override
            public void onDetailedResponse(JsonResponse response, String reqId) {
                if (response.isSuccess()) {
                    handleRostersResponse(response.getData());
                }

            }

            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.isSuccess()) {
                    handleRostersUpdated(response.getData());
                }
            }
        });
        meetSdk.sendRequest(req, null);
    }

    private void handleRostersResponse(ResponseData resultData) {
        List<ResponseData> rosters = resultData.getList("rosters");
        // The rosters list is used without a null check. A snapshot only adds unknown rosters; it
        // neither removes absent ones nor calls rosterListener.
        for (ResponseData roster : rosters) {
            String rosterId = roster.getString("id");

            if (StringUtils.isNullOrEmpty(rosterId)) {
                Log.e(TAG, "handleRostersResponse, invalid RosterId");
                continue;
            }

            // The map key comes from lookupRosterId, but a new roster is stored under its own
            // getRosterId(). The two must agree, or the same roster is added again on every snapshot.
            String rosterIdTmp = SessionRoster.lookupRosterId(meetSdk, binderId, rosterId);
            Participant participant = rosterMap.get(rosterIdTmp);

            if (participant == null) {
                participant = new SessionRoster(meetSdk, binderId, rosterId);
                rosterMap.put(participant.getRosterId(), participant);
                // Component state is checked after each new roster, so a remote camera or
                // microphone already on at join time is reported.
                checkVideoAudioStatus();
            }
        }
        updateRosterCounts();
    }

    private void updateRosterCounts() {
        // Counts rosters whose invite response is JOINED. For example, 3 joined rosters give
        // setRosterIndex(2), but ServerLogPolicy keeps only the first index it receives.
        int index = 0;
        for (Participant participant : rosterMap.values()) {
            if (((SessionRoster) participant).getInviteResponse() ==
                    SessionRoster.InviteResponse.JOINED) {
                index++;
            }
        }
        //index is not starting from 0, decrease 1 before set to SeverLogPolicy
        if (index > 0) {
            serverLogPolicy.setRosterIndex(index - 1);
        }

        // Host and presenter state are refreshed on every snapshot, and either one can turn server
        // logging on.
        serverLogPolicy.setHost(isConnected());
        serverLogPolicy.setPresenter(isLoggedIn());
    }

    private void handleRostersUpdated(ResponseData resultData) {
        List<ResponseData> rosters = resultData.getList("rosters");
        for (ResponseData roster : rosters) {
            String rosterId = roster.getString("id");

            if (StringUtils.isNullOrEmpty(rosterId)) {
                Log.e(TAG, "handleRostersUpdated, invalid RosterId");
                continue;
            }

            String operation = roster.getString("operation");
            Log.d(TAG, "handleRostersUpdated rosterId=" + rosterId + " operation=" + operation);
            // A switch on a String throws NullPointerException when operation is missing.
            // Operations other than the three cases are ignored.
            switch (operation) {
                case "ADD":
                    onRosterEnter(rosterId);
                    break;
                case "DELETE":
                    onRosterLeft(rosterId);
                    break;
                case "UPDATE":
                    onRosterUpdated(rosterId);
                    break;
            }
        }
    }

    private void checkVideoAudioStatus() {
        postServerLog(TAG, "checkVideoAudioStatus");
        boolean video = false;
        boolean audio = false;
        // The local user is skipped, so only other participants' camera and audio count.
        for (Participant participant : rosterMap.values()) {
            if (participant.isMyself()) {
                continue;
            }
            if (participant.getVideoStatus() == Participant.VideoStatus.InCameraOn) {
                video = true;
            }
            if (participant.getAudioComponentStatus() != Participant.AudioStatus.None ||
                    participant.getAudioStatus() != Participant.AudioState.None) {
                audio = true;
            }
        }
        // Only a false-to-true change fires an added notification, and a change back to false
        // fires nothing. For example, a first remote camera turning on reports Video once, and
        // later passes with a camera still on report nothing.
        if (!videoActive && video) {
            postServerLog(TAG, "checkVideoAudioStatus video component started");
            if (shareStateListener != null) {
                shareStateListener.onAdded(ComponentType.Video);
            }
        }
        videoActive = video;
        if (!audioActive && audio) {
            postServerLog(TAG, "checkVideoAudioStatus audio component started");
            if (shareStateListener != null) {
                shareStateListener.onAdded(ComponentType.Audio);
            }
        }
        audioActive = audio;
    }

    private void onRosterEnter(String rosterId) {
        Log.d(TAG, "onRosterEnter rosterId= " + rosterId);
        String rosterIdTmp = SessionRoster.lookupRosterId(meetSdk, binderId, rosterId);

        Participant participant = rosterMap.get(rosterIdTmp);
        // A roster already in the map is ignored, so a repeated ADD fires no callback.
        if(participant != null) {
            return;
        }
        participant = new SessionRoster(meetSdk, binderId, rosterId);
        rosterMap.put(participant.getRosterId(), participant);
        checkVideoAudioStatus();
        if (rosterListener != null) {
            rosterListener.onBinderAdded(participant);
        }
        postServerLog(TAG, "onRosterEnter participant=" + participant + " rosterId=" + rosterId + " participant count=" + rosterMap.size());
    }

    private void onRosterUpdated(String rosterId) {
        Log.d(TAG, "onRosterUpdated rosterId= " + rosterId);

        String rosterIdTmp = SessionRoster.lookupRosterId(meetSdk, binderId, rosterId);

        Participant participant = rosterMap.get(rosterIdTmp);
        if(participant != null) {
            Log.d(TAG, "onRosterUpdate, find the roster!!!");
        } else {
            Log.e(TAG, "onRosterUpdated can't find participant with Id=" + rosterId);
            // An unknown roster is built only for the callback and is not stored in rosterMap.
            participant = new SessionRoster(meetSdk, binderId, rosterId);

        }

        // getMeetBinder runs only for this log line, but it can add the own roster to rosterMap.
        Log.d(TAG, "onRosterUpdated myRosterId="+getMeetBinder().getRosterId());
        // Component state is re-evaluated before the roster listener hears of the update.
        checkVideoAudioStatus();

        if(rosterListener != null) {
            rosterListener.onBinderRemoved(participant);
        }
        postServerLog(TAG, "onRosterUpdated participant=" + participant + " participant count=" + rosterMap.size());

    }

    private void onRosterLeft(String rosterId) {
        String rosterIdTmp = SessionRoster.lookupRosterId(meetSdk, binderId, rosterId);

        Participant participant = rosterMap.get(rosterIdTmp);
        // The count is logged before removal, so it still includes the leaving roster. An unknown
        // roster changes nothing and calls no listener.
        postServerLog(TAG, "onRosterLeft participant=" + participant+ " rosterItemId=" + rosterId + " participant count=" + rosterMap.size() + " participantId=" + rosterIdTmp);

        if (participant != null) {
            // Removal uses the participant's own getRosterId(), the same key it was stored under.
            rosterMap.remove(participant.getRosterId());
            if (rosterListener != null) {
                rosterListener.onBinderUpdated(participant);
            }
        }
    }

    private void unsubscribeRosters() {
        if (rosterRequestId != null) {
            // Clearing the id makes a repeated call, such as from disconnect, do nothing.
            meetSdk.cancelRequest(rosterRequestId);
            rosterRequestId = null;
        }
    }

    private void unsubscribePages() {
        // Same pattern as unsubscribeRosters, but guarded with an empty check, so an empty id is
        // not cancelled.
        if (!org.apache.commons.lang3.StringUtils.isEmpty(pagesRequestId)) {
            meetSdk.cancelRequest(pagesRequestId);
            pagesRequestId = null;
        }
    }

    private void onFilesAdded(List<BinderFile> files) {
        for (BinderFile file : files) {
            // An ADD for an already cached id puts the same object back and still notifies every
            // listener.
            fileMap.put(file.getId(), file);

            for (ItemListener listener : pageListeners) {
                listener.onItemAdded(file);
            }
        }
    }

    private void onFilesRemoved(List<BinderFile> files) {
        for (BinderFile file : files) {
            // The DELETE branch of handlePagesUpdate already removed the file, so this removal has
            // no effect; the notifications are what matter.
            fileMap.remove(file.getId());

            for (ItemListener listener : pageListeners) {
                listener.onItemRemoved(file);
            }
        }
    }

    private void onPagesCreated(List<BinderPage> pages) {
        int count = pages.size();
        Log.i(TAG, "onBinderPagesCreated pages=" + count);
        postServerLog(TAG, "onBinderPagesCreated pages=" + count);

        for (BinderPage page : pages) {
            Log.d(TAG, "onBinderPagesCreated page=" + page);
            // Pages enter both caches before pruning, so removeOverduePages sees the new pages
            // next to the cached ones.
            pageMap.put(page.getId(), page);
            pageList.add(page);
        }
        // Pruning can shrink the given list. For example, with a cached type-eighty page created
        // at 200 and a new one created at 50, the new page is dropped and no listener is called.
        removeOverduePages(pages);
        if (!pages.isEmpty()) {
            for (ItemListener listener : pageListeners) {
                listener.onItemsAdded(pages);
            }
        }
    }

    private void onPagesDeleted(List<BinderPage> pages) {
        int count = pages.size();
        Log.i(TAG, "onBinderPagesDeleted pages=" + count);
        postServerLog(TAG, "onBinderPagesDeleted pages=" + count);

        // Listeners are copied first, so one that removes itself inside onItemsRemoved does not
        // break the loop. The page count is only an initial capacity.
        List<ItemListener> copyListeners = new ArrayList<>(count);
        copyListeners.addAll(pageListeners);

        for (BinderPage page : pages) {
            Log.d(TAG, "onBinderPagesDeleted page=" + page);
            pageMap.remove(page.getId());
            // List.remove compares with equals and removes one matching entry.
            pageList.remove(page);
        }
        for (ItemListener listener : copyListeners) {
            listener.onItemsRemoved(pages);
        }
    }

    @Override
    public Binder getBinderInfo() {
        return meetingInfo;
    }

    @Override
    public void setChangeListener(ChangeListener listener) {
        // Replaces any earlier listener; only one receives component changes.
        shareStateListener = listener;
    }

    @Override
    public void setCallback(final UrlCallback callback) {
        // Sends the same recording-URL request as fetchToken, but reports through onUrlReady with
        // two null extra arguments.
        final Request req = new Request("GET_MEET_RECORDING_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(binderId);
        meetSdk.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.isSuccess()) {
                    String url = null;
                    ResponseData responseData = response.getData();
                    if (responseData != null) {
                        url = responseData.getString("url");
                    }
                    if (callback != null) {
                        callback.onUrlReady(url, null, null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }


    @Override
    public boolean isOwner() {
        // True when any participant other than the local user is a broadcast roster.
        boolean success = false;
        Collection<Participant> participants = rosterMap.values();
        if(participants != null) {
            for (Participant participant : participants) {
                if(((SessionRoster)participant).isBroadcast()
                        && !participant.isMyself()) {
                    success = true;
                    break;
                }
            }
        }
        return success;
    }

    @Override
    public void updateProfile(SessionRoster sessionRoster, final Callback<Void> callback) {
        // A null target returns without calling the callback.
        if (sessionRoster == null) {
            Log.w(TAG, "expelUser: no target roster!");
            return;
        }
        Request req = new Request("REMOVE_ROSTER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(binderId);
        // Removes the roster by its id from the board; rosterMap changes only when the roster feed
        // reports DELETE.
        req.addParam("roster_id", sessionRoster.getId());

        Log.d(TAG, "expelUser: req={}", req);
        meetSdk.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void markRead(final Callback<Void> callback) {
        // Sends MEET_LOCK on the board; the lock state arrives later through onLockStatusChanged.
        Request req = new Request("MEET_LOCK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(binderId);
        Log.d(TAG, "lockMeet: req={}", req);
        meetSdk.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void stopMeet(final Callback<Void> callback) {
        // Sends MEET_UNLOCK, the counterpart of markRead's MEET_LOCK.
        Request req = new Request("MEET_UNLOCK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(binderId);
        Log.d(TAG, "unlockMeet: req={}", req);
        meetSdk.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    private void logDebug(String msg) {
        // Server logs from here carry the full class name as tag rather than TAG.
        postServerLog("LiveSessionInteractorImpl", msg);
    }

    private void queryMeet(String meetId, final Callback<UserBoard> callback) {
        // An empty meet key returns without calling back, which leaves requestProperty without a
        // join request.
        if (org.apache.commons.lang3.StringUtils.isEmpty(meetId)) {
            Log.w(TAG, "queryMeet(), <meetId> cannot be empty!");
            return;
        }

        Request req = new Request("USER_QUERY_USERBOARD_BY_MEET_KEY");
        req.setRequestId(UUID.randomUUID().toString());
        // The query targets the signed-in SDK user, not the board.
        req.setTargetId(meetSdk.getUserId());

        req.addParam("meet_key", meetId);

        Log.d(TAG, "queryMeet(), req={}", req);
        meetSdk.sendRequest(req, new CallbackListener() {

            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    UserBoard userBoard = null;

                    ResponseData responseData = response.getData();
                    if (responseData != null) {
                        String userBoardId = responseData.getString("id");

                        // The board holds only its id and the user id; a success without data
                        // reports null.
                        userBoard = new UserBoard();
                        userBoard.setId(userBoardId);
                        userBoard.setObjectId(meetSdk.getUserId());
                    }
                    if (callback != null) {
                        callback.onCompleted(userBoard);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void sendMessage(final String pageId, final int state, final long inTime, final Callback<Void> callback) {
        // The log is posted before validation, so rejected calls are logged too.
        postServerLog(TAG, "setVideoStatus pageId=" + pageId + " status=" + state);

        if(pageId == null || pageId.isEmpty()) {
            Log.w(TAG, "sendMessage(), <page> cannot be null!");
            return;
        }

        Request req = new Request("VIDEO_UPDATE_STATUS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(binderId);

        req.addParam("page_id", pageId);

        // State and timestamp are sent as given; onSubscribeEvent fills them from the bus event.
        req.addParam("state", Integer.valueOf(state));
        req.addParam("timestamp", Long.valueOf(inTime));

        Log.d(TAG, "sendMessage(), req=" + req);
        meetSdk.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    postServerLog(TAG, "setVideoStatus with error=" + response);
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        // Only type 506 is handled. It is acted on only while this client is the presenter, and
        // the event data must be a Long timestamp.
        switch(event.getType()) {
            case 506:
                if(isLoggedIn()) {
                    long timestamp = (Long) event.getData();
                    int status = event.status;

                    // getCurrentUser is called twice; the first call may create a placeholder
                    // page, which the second call then returns.
                    if(getCurrentUser() != null) {
                        sendMessage(getCurrentUser().getId(), status, timestamp, null);
                    }

                }

                break;
        }
    }

    // Keeps only the newest shared DS page; older ones are dropped from the maps and the given list
    private void removeOverduePages(List<? extends Entity> newPages){
        List<BinderPage> currentPages = new ArrayList<BinderPage>(pageMap.values());
        BinderPage olderPageDS = null;
        for ( BinderPage page : currentPages ){
            if( page.isTypeEighty() ){
                if( olderPageDS == null ){
                    olderPageDS = page;
                }
                else{
                    // Keeps the newer page and marks the other overdue. For example, with
                    // type-eighty pages at times 300, 100 and 200 in iteration order, 100 and then
                    // 200 are removed and 300 stays. With equal times, the page iterated earlier
                    // is removed.
                    if( olderPageDS.getCreatedTime() > page.getCreatedTime()){
                        BinderPage tmp = page;
                        page = olderPageDS;
                        olderPageDS = tmp;
                    }

                    BinderPage overduePage = olderPageDS;
                    Log.i(TAG,"Newer DS page(id={}) exist, page(id={}) is overdue",page.getId(),overduePage.getId());
                    pageMap.remove(overduePage.getId());
                    pageList.remove(overduePage);
                    // Removing a page that the given list does not hold changes nothing.
                    newPages.remove(overduePage);
                    olderPageDS = page;
                }
            }
        }
    }

    /**
     * Decides whether the server should keep receiving this client's logs, from host, presenter
     * and roster-order facts. serverLogEnabled is null until the first decision.
     */
    private final ServerLogPolicy serverLogPolicy = new ServerLogPolicy();
    private class ServerLogPolicy {
        private boolean isHost = false;
        private boolean isPresenter = false;
        private Integer rosterIndex = null;
        private Boolean serverLogEnabled = null;

        void setHost(boolean isHost) {
            if (this.isHost != isHost) {
                this.isHost = isHost;
                Log.d(TAG, "ServerLogPolicy, isHost " + isHost);
                applyServerLogPolicy();
            }
        }

        void setPresenter(boolean isPresenter) {
            if (this.isPresenter != isPresenter) {
                this.isPresenter = isPresenter;
                Log.d(TAG, "ServerLogPolicy, isPresenter " + isPresenter);
                applyServerLogPolicy();
            }
        }

        void setRosterIndex(int rosterIndex) {
            // Only the first index is kept; later roster snapshots cannot change it.
            if (this.rosterIndex == null) {
                this.rosterIndex = rosterIndex;
                Log.d(TAG, "ServerLogPolicy, roster index is " + rosterIndex + ", max index is 50");
                applyServerLogPolicy();
            }
        }

        void applyServerLogPolicy() {
            // Once logging is on, it stays on; no later change of host, presenter or index turns
            // it off.
            if (serverLogEnabled != null && serverLogEnabled) {
                return;
            }
            // Host or presenter always turns logging on. Otherwise the roster index decides: 49
            // turns it on and 50 turns it off. With neither fact known, nothing is decided.
            if (isHost || isPresenter) {
                setServerLog(true);
            } else if (rosterIndex != null) {
                setServerLog(rosterIndex < 50);
            }
        }

        boolean isServerLogOn() {
            // An undecided policy counts as on, so logs flow before any roster or role information
            // arrives.
            return serverLogEnabled == null || serverLogEnabled;
        }

        private void setServerLog(boolean enable) {
            // The server is told only on the first decision or on a real change. is_stop is the
            // inverse of enable.
            if ((serverLogEnabled == null || serverLogEnabled != enable)) {
                Log.i(TAG, "ServerLogPolicy, set server log " + (enable ? "ON" : "OFF"));

                Request req = new Request("RESET_MEET_LOG_SEND_STATUS");
                req.setRequestId(UUID.randomUUID().toString());
                req.addParam("meet_key", sessionId);
                req.addParam("is_stop", Boolean.valueOf(!enable));
                Log.d(TAG, "ServerLogPolicy, request={}", req);

                meetSdk.sendRequest(req, new CallbackListener() {
                    @Override
                    public void onResponse(JsonResponse response, String tag) {
                        Log.d(TAG, "ServerLogPolicy, response={}", response);
                    }
                });
            }
            // Stored even when no request was needed, so the next call compares against the latest
            // value.
            serverLogEnabled = enable;
        }
    }

    @Override
    public synchronized void postServerLog(final String tag, final String msg) {
        // Logs before the board id is known are dropped, with only a logcat message.
        if (meetSdk == null || StringUtils.isNullOrEmpty(binderId)) {
            Log.e(TAG, "postServerLog isdk is invalid!");
            return;
        }

        if (!serverLogPolicy.isServerLogOn()) {
            return;
        }
        // Sends directly on the main thread; any other thread posts the send to the handler. The
        // lock does not cover the posted send.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            sendServerLog(tag, msg);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sendServerLog(tag, msg);
                }
            });
        }
    }

    private void sendServerLog(String tag, String msg) {
        Request req = new Request("POST_LOG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(binderId);
        JSONArray array = new JSONArray();
        JSONObject obj = null;
        // Sends one entry with the platform and the tag-and-message text. If building it fails,
        // the error is printed and the request carries whatever the array holds.
        try {
            obj = new JSONObject();
            obj.put("platform","Android");
            obj.put("message", new StringPair(tag, msg).toString());
            array.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        req.addParam("log", array);

        meetSdk.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                // A failed log post is only written to logcat; nothing retries it.
                if (!response.isSuccess()) {
                    Log.e(TAG, "postServerLog->onResponse error=" + response.getErrorDescription());
                }
            }
        });
    }

}
