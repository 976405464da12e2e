/*
 * Runs one live meeting session on Android. It builds a LiveSessionInteractorImpl as
 * binderService, registers itself as that service's binder, meet-event and change listener, and
 * turns the service's events into calls on the session callback, life-cycle, state and
 * session-event listeners. Chat, VoIP audio, video, screen share and file presenting each have at
 * most one provider at a time: a join method creates it and adds it to the components list so it
 * hears disconnect, reconnect and timeout events, and a reset method or quitComponents drops it.
 * Joining, muting, recording and quitting check the calling thread and sessionValid first, and
 * only setSessionValid turns sessionValid on. A join hands its result callback to
 * sessionKeyCallback once the server accepts it, and the next onMessage delivers to that callback;
 * cleanup disconnects the service and releases the providers.
 */
package com.belrazo.meetsdk.session;

import android.content.Context;
import android.graphics.Bitmap;

import com.belrazo.audio.AudioRoster;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.LiveSessionInteractorImpl;
import com.belrazo.binder.model.service.UrlCallback;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.util.StringUtils;
import com.belrazo.meetsdk.AsyncCallback;
import com.belrazo.meetsdk.AudioSession;
import com.belrazo.meetsdk.ChatSession;
import com.belrazo.meetsdk.FilePresentingSettings;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSdkTypes;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ScreenShareSettings;
import com.belrazo.meetsdk.VideoSettings;
import com.belrazo.meetsdk.audio.AudioProvider;
import com.belrazo.meetsdk.audio.AudioProviderImpl;
import com.belrazo.meetsdk.chat.ChatProviderImpl;
import com.belrazo.meetsdk.error.MeetErrors;
import com.belrazo.meetsdk.filepresenting.AnnotationSession;
import com.belrazo.meetsdk.filepresenting.FilePresentingProviderImpl;
import com.belrazo.meetsdk.screenshare.MeetSdkSharePage;
import com.belrazo.meetsdk.screenshare.ScreenShareProviderImpl;
import com.belrazo.meetsdk.video.VideoComponent;
import com.belrazo.meetsdk.video.VideoProviderListener;
import com.belrazo.mxtracer.MXTracer;
import com.belrazo.mxtracer.OnServerLogListener;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as the listener for binderService in three roles (binder, meet events, changes), so every
 * server-side event for this session arrives through one of the override methods further down. It
 * passes itself to startSession for two of those roles and to setChangeListener for the third.
 */
public class SessionCoreImpl extends MeetSdkTypes implements BinderService.BinderListener,
        BinderService.MeetEventListener, BinderService.ChangeListener, SessionHandle {
    /**
     * Log tag for every Log call here, and the action name for most postServerLog entries.
     */
    private static final String TAG = "c";
    /**
     * Used to send the named requests (MUTE_V2, SET_RECORDING_STATE and so on), to read the
     * phone-number property, and passed to each provider. cleanup sets it to null.
     */
    private SdkApi sdkApi;
    /**
     * Created once in initBinderService and set to null by cleanup. Most getters check it for
     * null, but several methods (setHostTo, setPresenterTo, reclaimHost, the biz-server mute
     * paths, setRecordingState) dereference it directly and so rely on being called before
     * cleanup.
     */
    private BinderService binderService;
    /**
     * Set from the constructor's boardId; getSessionId does not read it and returns
     * binderService.getUserId() instead.
     */
    private String sessionId;
    /**
     * Starts false and stays false until setSessionValid(true); cleanup sets it back to false.
     * While it is false, joins, mutes, recording calls, quit and force-end fail with error 259,
     * and the getters return empty or default values.
     */
    private boolean sessionValid = false;
    /**
     * Holds each provider that is currently joined. A join adds its provider before the join
     * finishes, each reset method removes its own provider, and quitComponents and cleanup clear
     * the whole list. onReady, onJoin and onLeave walk this list to pass connection changes to
     * each provider.
     */
    private ArrayList<ConnectionListener> components = new ArrayList<>();
    /**
     * Set to true by quitSession and endSession before they contact the server. While it is true,
     * onFailure does not notify listeners, so the local quit path reports the end by itself. No
     * code here sets it back to false.
     */
    private boolean destroyed = false;
    private SessionCallback sessionCallback;
    private LifeCycleListener lifeCycleListener;
    private StateListener stateListener;
    private SessionEventListener sessionEventListener;
    /**
     * Each of these five provider fields is non-null only while its component is joined or
     * joining. A second join of the same kind is refused while the field is set, so the field also
     * works as the 'already in progress' flag.
     */
    private ChatProviderImpl chatProvider;
    private AudioProviderImpl audioProvider;
    private VideoComponent videoProvider;
    private ScreenShareProviderImpl screenShareProvider;
    private FilePresentingProviderImpl filePresentingProvider;
    private Context context;
    /**
     * Reset to false in initBinderService. onOpen forwards onSessionUpToDate only while it is
     * false and then sets it, so listeners hear that event at most once per service.
     */
    private boolean meetInfoUpdated;
    /**
     * Holds the join callback after createMeet or requestProperty succeeds. onMessage completes it
     * with the message it receives and then clears it, so only the first message after a join
     * reaches the caller.
     */
    private AsyncCallback<String> sessionKeyCallback;
    /**
     * True from the moment quitSession or endSession sends its request until the reply arrives;
     * cleanup also resets it. isEnding() exposes it to callers.
     */
    private boolean isEnding;

    /**
     * Creating the object starts the session service at once through initBinderService, so a
     * context, an SdkApi and a board id must be ready at construction time.
     */
    public SessionCoreImpl(Context context, SdkApi sdkApi, String boardId) {
        Log.i(TAG, "MxSessionCoreImpl context=" + context);
        this.context = context;
        this.sessionId = boardId;
        initBinderService(sdkApi);
    }

    /**
     * Order matters here: startSession gets this object as its two listeners before
     * setChangeListener adds the third role. meetInfoUpdated is cleared so the first onOpen of
     * this service is reported. The tracer listener reads the binderService field each time a log
     * arrives, so after cleanup sets it to null, cleanup first removes that listener.
     */
    private void initBinderService(final SdkApi sdk) {
        Log.w(TAG, "init sdk=" + sdk);
        this.sdkApi = sdk;
        this.binderService = new LiveSessionInteractorImpl();
        binderService.startSession(sdk, this, this);
        binderService.setChangeListener(this);
        meetInfoUpdated = false;
        // Sends every MXTracer server log line through the session service, using the tracer's
        // domain as the action. The level argument is dropped.
        MXTracer.setServerLogListener(new OnServerLogListener() {
            @Override
            public void onOutputServerLog(String domain, int level, String log) {
                binderService.postServerLog(domain, log);
            }
        });
    }

    /**
     * Teardown order: the server log listener is removed, then the service is disconnected and set
     * to null, and only then are the providers reset. The reset methods therefore find
     * binderService null, and their postServerLog calls fall back to local Log.e. The logAt call
     * runs first so that its entry still reaches the server. Listeners other than sessionCallback
     * and lifeCycleListener stay set.
     */
    public void cleanup() {
        logAt(500, "cleanup");
        isEnding = false;
        sessionValid = false;
        MXTracer.setServerLogListener(null);
        if (binderService != null) {
            binderService.disconnect();
            binderService = null;
        }
        clearComponentsBeforeFinish();
        components.clear();
        sessionCallback = null;
        lifeCycleListener = null;
        sdkApi = null;
    }

    /**
     * Only works while VoIP audio is joined. The result of sendDTMF is only logged, so the caller
     * never learns whether the tone was sent.
     */
    public void sendDtmfCode(final char c) {
        Log.i(TAG, "sendDtmfCode: code={}", c);
        if (audioProvider != null) {
            audioProvider.sendDTMF(c, new AsyncCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    Log.i(TAG, "sendDTMF: completed");
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "sendDTMF: error={}", error);
                }
            });
        } else {
            Log.w(TAG, "sendDtmfCode: audio provider is invalid");
        }
    }

    /**
     * The only way to switch sessionValid on. The join and query methods below depend on a caller
     * setting it to true after the session is established.
     */
    public void setSessionValid(boolean valid) {
        this.sessionValid = valid;
    }

    /**
     * sessionCallback is stored before the join starts, so roster and component events that arrive
     * during the join already reach it. A null or empty config.sessionId starts a new meet;
     * anything else joins that meet. In both cases the callback gets its result later, through
     * onMessage or an error.
     */
    public void joinSession(SessionConfig config, AsyncCallback<String> callback, SessionCallback sessionCallback) {
        logAt(500, "joinSession config=" + config + " callback=" + callback);
        this.sessionCallback = sessionCallback;
        if (StringUtils.isNullOrEmpty(config.sessionId)) {
            startNewMeet(config, callback);
        } else {
            // join exist
            joinExistMeet(config, callback);
        }
    }

    /**
     * Checks run in this order: thread check, null arguments (throws), invalid session (error
     * 259), chat already present (error 1537). Only after all four pass is a ChatProviderImpl
     * created.
     */
    public void joinChat(final ChatSession.Listener config, final AsyncCallback<ChatSession> callback) throws Exception {
        postServerLog("MxSessionCoreImpl", "joinChat mSessionValid=" + sessionValid);
        SessionManager.ensureMainThread();
        // A null callback or listener is a caller error. It is logged to the server and thrown
        // instead of being reported through the callback, because the callback may be the missing
        // value.
        if (callback == null || config == null) {
            postServerLog("MxSessionCoreImpl", "joinChat Callback and listen can not be null while join component!");
            throw new Exception("Callback and listen can not be null while join component!");
        }

        if (!sessionValid) {
            callback.onFailed(MeetErrors.create(259));
            Log.e(TAG, "Join chat failed because of invalid session");
            return;
        }

        if (chatProvider != null) {
            callback.onFailed(MeetErrors.create(1537));
            logAt(200, "joinChat chat_already_in_progress");
            return;
        }
        logAt(500, "joinChat start");
        // The provider goes into components before the join completes, so a disconnect during
        // joining already reaches it.
        chatProvider = new ChatProviderImpl(sdkApi, binderService);
        components.add(chatProvider);
        // When chat ends from the provider side, the slot is cleared so a later joinChat can
        // create a new provider instead of failing with 1537.
        chatProvider.setQuitListener(new ChatProviderImpl.QuitListener() {
            @Override
            public void onQuit() {
                resetChatProvider();
            }
        });
        // setChatEventListener is the step that actually joins. On failure the provider is reset
        // before the caller is told, so a retry from inside onFailed passes the duplicate check.
        chatProvider.setChatEventListener(config, new AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                callback.onCompleted(chatProvider);
                logAt(500, "joinChat completed");
            }

            @Override
            public void onFailed(MeetError error) {
                resetChatProvider();
                callback.onFailed(error);
                logAt(200, "joinChat failed");
            }
        });
    }

    /**
     * Follows the same check order as joinChat, with error 1026 when audio already exists. The
     * provider then gets initWith, a left listener and a roster listener before joinVoip, so
     * roster updates that arrive during the join are already handled.
     */
    public void joinAudioWithVoip(final boolean isMuted, AudioSession.AudioEventListener config, final AsyncCallback<AudioSession> callback) throws Exception {
        postServerLog("MxSessionCoreImpl", "joinAudioWithVoip isMuted=" + isMuted);
        SessionManager.ensureMainThread();

        // Unlike joinChat, this null-argument path throws without posting a server log.
        if (callback == null || config == null) {
            throw new Exception("Callback and listen can not be null while join component!");
        }

        if (!sessionValid) {
            callback.onFailed(MeetErrors.create(259));
            Log.e(TAG, "Join audio with voip failed because of invalid session");
            return;
        }

        if (audioProvider != null) {
            callback.onFailed(MeetErrors.create(1026));
            return;
        }
        logAt(500, "joinAudioWithVoip start");
        audioProvider = new AudioProviderImpl(this.context);
        components.add(audioProvider);
        audioProvider.initWith(sdkApi, binderService);

        // When VoIP ends, the provider is reset first, so the following
        // onBinderRemoved(getMyself()) reaches updateVoipStatus with audioProvider null. That sets
        // the user's own audio status to null and then reports a roster update. If the session is
        // invalid, getMyself returns null and only the callback is notified.
        audioProvider.setCallback(new AudioProvider.AudioLeftListener() {
            @Override
            public void onLeft(AudioSession audioSession) {
                postServerLog(TAG, "onVoipLeft");
                resetVoipProvider();
                onBinderRemoved(getMyself());
            }
        });

        // For each audio roster, the matching SessionRoster is found and republished through
        // onBinderRemoved, which calls updateVoipStatus. That call overwrites the audio status
        // with audioProvider.getAudioStatusBySSRC(r.getSsrc()). For the local SSRC, the Mute or
        // Unmute set just before is therefore replaced by the provider's own lookup.
        audioProvider.setRosterListener(new AudioProvider.AudioRostersListener() {

            @Override
            public void onRostersUpdated(List<AudioRoster> rosters) {
                // Once cleanup has set binderService to null, roster events from the audio
                // provider are ignored.
                if (binderService == null)
                    return;

                for (AudioRoster roster : rosters) {
                    Participant.AudioStatus audioStatus = roster.isMuted ? Participant.AudioStatus.Mute : Participant.AudioStatus.Unmute;
                    // Stops the loop if the provider was reset during an earlier iteration,
                    // because later steps call audioProvider.getLocalSsrc().
                    if (audioProvider == null)
                        break;
                    SessionRoster r;
                    // The boxed local SSRC is unboxed and compared with the roster's SSRC. A match
                    // means this entry is the local user, whose roster comes from getMeetBinder
                    // rather than an id lookup.
                    if (audioProvider.getLocalSsrc().longValue() == roster.ssrc) {
                        r = (SessionRoster) binderService.getMeetBinder();
                        r.updateAudioComponentStatus(audioStatus);
                    } else {
                        r = (SessionRoster) binderService.getBinderById(roster.ssrc);
                    }

                    if (r != null) {
                        onBinderRemoved(r);
                        postServerLog("MxSessionCoreImpl", "onVoipRostersUpdated roster=" + r);
                    } else {
                        // A remote SSRC with no known roster is logged and skipped; the loop
                        // continues with the next entry.
                        postServerLog("MxSessionCoreImpl", "onVoipRostersUpdated: cannot find the user by " + roster.ssrc);
                    }

                }
            }

            // Handles rosters that left audio. The local user's audio status is set to null.
            // Remote rosters are looked up by SSRC and republished, and unknown SSRCs are skipped
            // without a log, unlike onRostersUpdated.
            @Override
            public void onRostersLeft(List<AudioRoster> rosters) {
                postServerLog("MxSessionCoreImpl", "onVoipRostersLeft roster=");
                if (binderService == null)
                    return;

                for (AudioRoster roster : rosters) {
                    Log.d(TAG, "mAudioProvider==" + audioProvider);
                    if (audioProvider == null)
                        break;
                    SessionRoster r;
                    if (audioProvider.getLocalSsrc().longValue() == roster.ssrc) {
                        r = (SessionRoster) binderService.getMeetBinder();
                        r.updateAudioComponentStatus(null);
                    } else {
                        r = (SessionRoster) binderService.getBinderById(roster.ssrc);
                    }

                    if (r != null) {
                        onBinderRemoved(r);
                        postServerLog("MxSessionCoreImpl", "onVoipRostersLeft roster=" + r);
                    }

                }
            }
        });

        // The only join parameter set here is the initial mute state passed in by the caller.
        AudioProvider.AudioJoinParams audioJoinParams = new AudioProvider.AudioJoinParams();
        audioJoinParams.muted = isMuted;
        // On success, the user's own roster is republished through onBinderRemoved, which sets its
        // audio status from the provider before the caller gets the AudioSession. On failure, the
        // provider is reset before the caller is told, so a retry can create a new one.
        audioProvider.joinVoip(audioJoinParams, config, new AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (binderService != null) {
                    SessionRoster roster = (SessionRoster) binderService.getMeetBinder();
                    Participant.AudioStatus audioStatus = isMuted ? Participant.AudioStatus.Mute : Participant.AudioStatus.Unmute;
                    onBinderRemoved(roster);
                }
                callback.onCompleted(audioProvider);
                logAt(500, "Join audio with voip successfully");
            }

            @Override
            public void onFailed(MeetError error) {
                resetVoipProvider();
                callback.onFailed(error);
                logAt(200, "Join audio failed and error code is " + error.getCode() + ", error message is " + error.getMessage());
            }
        });
    }

    /**
     * Follows the same check order as the other joins, with error 1282 when video already exists.
     * VideoComponent gets init and a left listener before joinVideo is called.
     */
    public void joinVideo(VideoSettings.VideoConfig config, final AsyncCallback<VideoSettings> callback) throws Exception {
        postServerLog("MxSessionCoreImpl", "joinAudioWithVoip mSessionValid=" + sessionValid);
        SessionManager.ensureMainThread();
        if (callback == null || config == null) {
            throw new Exception("Callback and listen can not be null while join component!");
        }

        if (!sessionValid) {
            callback.onFailed(MeetErrors.create(259));
            Log.e(TAG, "Join video failed because of invalid session");
            return;
        }

        if (videoProvider != null) {
            callback.onFailed(MeetErrors.create(1282));
            return;
        }
        logAt(500, "joinVideo start");
        videoProvider = new VideoComponent(context);
        components.add(videoProvider);

        videoProvider.init(sdkApi, binderService);
        // When video ends from the provider side, the slot is freed so joinVideo can be called
        // again.
        videoProvider.setStateListener(new VideoProviderListener.VideoLeftListener() {
            @Override
            public void onLeft(VideoSettings videoSettings) {
                postServerLog(TAG, "onVideoLeft");
                resetVideoProvider();
            }
        });

        videoProvider.joinVideo(config, new AsyncCallback<Void>() {

            @Override
            public void onCompleted(Void result) {
                callback.onCompleted(videoProvider);
                logAt(500, "joinVideo successfully");
            }

            @Override
            public void onFailed(MeetError error) {
                resetVideoProvider();
                callback.onFailed(error);
                logAt(200, "Failed to joinVideo and error code is " + error.getCode() + ", error message is " + error.getMessage());
            }
        });
    }

    /**
     * Starts sharing this device's screen. The acti object is passed unchanged to startShare. This
     * method and joinScreenShare share the screenShareProvider slot, so while either is active the
     * other fails with 514.
     */
    public void startScreenShare(Object acti, ScreenShareSettings.ScreenShareListener listener, final AsyncCallback<ScreenShareSettings> callback) throws Exception {
        postServerLog("MxSessionCoreImpl", "startScreenShare mSessionValid=" + sessionValid);
        SessionManager.ensureMainThread();
        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while start component!");
        }

        if (!sessionValid) {
            callback.onFailed(MeetErrors.create(259));
            Log.e(TAG, "Start screen share failed because of invalid session");
            return;
        }

        if (screenShareProvider != null) {
            callback.onFailed(MeetErrors.create(514));
            return;
        }

        postServerLog(TAG, "startScreenShare create Provider");
        screenShareProvider = new ScreenShareProviderImpl(context, sdkApi, binderService);
        components.add(screenShareProvider);

        // The stop listener and init() are both set up before startShare, so a stop during the
        // start already frees the slot.
        screenShareProvider.setStopListener(new MeetSdkSharePage.ScreenShareStopListener() {

            @Override
            public void onStopped() {
                Log.w(TAG, "onScreenShareStopped");
                postServerLog(TAG, "onScreenShareStopped");
                resetScreenShareProvider();
            }
        });
        screenShareProvider.init();

        // On failure, the provider is reset before the callback so the slot is free for a retry.
        screenShareProvider.startShare(acti, listener, new AsyncCallback<Void>() {

            @Override
            public void onCompleted(Void result) {
                callback.onCompleted(screenShareProvider);
                postServerLog(TAG, "Start screen share successfully");
                Log.i(TAG, "StartScreenShare successfully");
            }

            @Override
            public void onFailed(MeetError error) {
                resetScreenShareProvider();
                callback.onFailed(error);
                postServerLog(TAG, "Failed to start screen share and error code is " + error.getCode() + ", error message is " + error.getMessage());
                Log.e(TAG, "Failed to start screen share and error code is " + error.getCode() + ", error message is " + error.getMessage());
            }
        });
    }

    /**
     * Same setup as startScreenShare, but it joins an existing share through joinShare and takes
     * no activity object.
     */
    public void joinScreenShare(ScreenShareSettings.ScreenShareListener listener, final AsyncCallback<ScreenShareSettings> callback) throws Exception {
        postServerLog("MxSessionCoreImpl", "joinScreenShare mSessionValid=" + sessionValid);
        SessionManager.ensureMainThread();
        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while join component!");
        }

        if (!sessionValid) {
            callback.onFailed(MeetErrors.create(259));
            Log.e(TAG, "Join screen share failed because of invalid session");
            return;
        }

        if (screenShareProvider != null) {
            callback.onFailed(MeetErrors.create(514));
            return;
        }

        postServerLog(TAG, "joinScreenShare create Provider");
        screenShareProvider = new ScreenShareProviderImpl(context, sdkApi, binderService);
        components.add(screenShareProvider);

        screenShareProvider.setStopListener(new MeetSdkSharePage.ScreenShareStopListener() {

            @Override
            public void onStopped() {
                Log.w(TAG, "onScreenShareStopped");
                postServerLog(TAG, "onScreenShareStopped");
                resetScreenShareProvider();
            }
        });
        screenShareProvider.init();

        screenShareProvider.joinShare(listener, new AsyncCallback<Void>() {

            @Override
            public void onCompleted(Void result) {
                callback.onCompleted(screenShareProvider);
                postServerLog(TAG, "Join screen share successfully");
                Log.i(TAG, "JoinScreenShare successfully");
            }

            @Override
            public void onFailed(MeetError error) {
                resetScreenShareProvider();
                callback.onFailed(error);
                postServerLog(TAG, "Failed to join screen share and error code is " + error.getCode() + ", error message is " + error.getMessage());
                Log.e(TAG, "Failed to join screen share and error code is " + error.getCode() + ", error message is " + error.getMessage());
            }
        });
    }

    /**
     * Same check order as the other joins, with error 769 when file presenting already exists. The
     * annotation done callback frees the slot when presenting ends.
     */
    public void joinFilePresenting(FilePresentingSettings.FilePresentingListener listener, final AsyncCallback<FilePresentingSettings> callback) throws Exception {
        postServerLog("MxSessionCoreImpl", "joinFilePresenting mSessionValid=" + sessionValid);
        SessionManager.ensureMainThread();
        Log.i(TAG, "joinFilePresenting listener=" + listener);
        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while join component!");
        }

        if (!sessionValid) {
            callback.onFailed(MeetErrors.create(259));
            Log.e(TAG, "Join file presenting failed because of invalid session");
            return;
        }

        if (filePresentingProvider != null) {
            callback.onFailed(MeetErrors.create(769));
            return;
        }

        filePresentingProvider = new FilePresentingProviderImpl(context, sdkApi, binderService);
        components.add(filePresentingProvider);

        filePresentingProvider.setAnnotationListenerInternal(new AnnotationSession.DoneCallback() {
            @Override
            public void onComplete() {
                Log.w(TAG, "onFilePresentingStopped");
                resetFileShareProvider();
            }
        });

        filePresentingProvider.init();
        // joinShare runs after init(). A failure resets the provider before the caller is told.
        filePresentingProvider.joinShare(listener, new AsyncCallback<Void>() {

            @Override
            public void onCompleted(Void result) {
                callback.onCompleted(filePresentingProvider);
                Log.i(TAG, "JoinFilePresenting successfully");
                postServerLog(TAG, "JoinFilePresenting successfully");
            }

            @Override
            public void onFailed(MeetError error) {
                resetFileShareProvider();
                callback.onFailed(error);
                postServerLog(TAG, "Failed to join File presenting and error code is " + error.getCode() + ", error message is " + error.getMessage());
                Log.e(TAG, "Failed to join File presenting and error code is " + error.getCode() + ", error message is " + error.getMessage());
            }
        });
    }

    /**
     * Fails with error 5 off the main thread, 259 when the session is invalid, and 2 for a null or
     * empty list. With VoIP joined, each participant is muted through the audio server by roster
     * id. Otherwise one MUTE_V2 request carries all ids to the session's target.
     */
    public void mutePeers(List<Participant> participants, final AsyncCallback<Void> callback) {
        // checkMainThread returns true when the call must stop, and it has already failed the
        // callback with error 5.
        if (checkMainThread("Mute peers failed because of not in main thread", callback)) return;

        if (!sessionValid) {
            if (callback != null)
                callback.onFailed(MeetErrors.create(259));
            Log.e(TAG, "Mute peers failed because of invalid session");
            return;
        }

        if (participants == null || participants.size() == 0) {
            Log.e(TAG, "Mute peers failed because of participant list is empty");
            if (callback != null)
                callback.onFailed(MeetErrors.create(2));
            return;
        }

        if (audioProvider != null) {
            Log.d(TAG, "mutePeers going through Audio Server");
            // Each mutePeer result is only logged. The caller's callback completes right after the
            // requests are issued, without waiting for any of them, so a peer failure is not
            // reported to the caller.
            for (Participant participant : participants) {
                postServerLog(TAG, "mutePeers going through Audio Server p=" + participant);
                audioProvider.mutePeer(participant.getRosterId(), new AsyncCallback<Boolean>() {
                    @Override
                    public void onCompleted(Boolean result) {

                    }

                    @Override
                    public void onFailed(MeetError error) {
                        Log.e(TAG, "mutePeer failed error=" + error);
                    }
                });
            }
            if (callback != null)
                callback.onCompleted(null);
        } else {
            Log.i(TAG, "mutePeers: send mute request to biz.");

            // The request targets binderService.getEmail() and carries a fresh random request id,
            // so repeated calls are separate requests.
            Request mutePeersReq = new Request("MUTE_V2");
            mutePeersReq.setTargetId(binderService.getEmail());
            mutePeersReq.setRequestId(UUID.randomUUID().toString());
            List<String> idList = new ArrayList<>();
            for (Participant participant : participants) {
                // The cast requires each Participant to be a SessionRoster; getId() supplies the
                // value sent in roster_ids.
                idList.add(((SessionRoster) participant).getId());
            }

            mutePeersReq.addParam("roster_ids", idList);

            sdkApi.sendRequest(mutePeersReq, new SdkApi.CallbackListener() {
                @Override
                public void onResponse(JsonResponse response, String from) {
                    // A successful response completes the callback. A finished but unsuccessful
                    // one fails it with the server's code and description. Responses that are
                    // neither successful nor finished are ignored.
                    if (response.isSuccess()) {
                        if (callback != null)
                            callback.onCompleted(null);
                        else
                            Log.i(TAG, "Mute peers successfully");
                    } else if (response.isFinished()) {
                        if (callback != null)
                            callback.onFailed(MeetErrors.create(response.getErrorCode(), response.getErrorDescription()));
                        else
                            Log.e(TAG, "Failed to mute peers and error code is" + response.getErrorCode() + ", error message is " + response.getErrorDescription());
                    }

                }
            });
        }
    }

    /**
     * Mirror of mutePeers with the same errors 5, 259 and 2. It goes through
     * audioProvider.unmutePeer when VoIP is joined, and otherwise through an UNMUTE_V2 request
     * listing the roster ids.
     */
    public void unmutePeers(List<Participant> participants, final AsyncCallback<Void> callback) {
        if (checkMainThread("unmute peers failed because of not in main thread", callback)) return;
        if (!sessionValid) {
            if (callback != null)
                callback.onFailed(MeetErrors.create(259));
            Log.e(TAG, "unmute peers failed because of invalid session");
            return;
        }

        if (participants == null || participants.size() == 0) {
            Log.e(TAG, "Unmute peers failed because of invalid participant list");
            if (callback != null)
                callback.onFailed(MeetErrors.create(2));
            return;
        }

        if (audioProvider != null) {
            Log.i(TAG, "unmutePeers: send unmute request to mms.");
            for (Participant participant : participants) {
                postServerLog(TAG, "unmutePeer going through Audio Server p=" + participant);
                // As in mutePeers, each per-peer result is only logged, and the caller is
                // completed right after the loop.
                audioProvider.unmutePeer(participant.getRosterId(), new AsyncCallback<Boolean>() {
                    @Override
                    public void onCompleted(Boolean result) {
                        Log.i(TAG, "unmutePeers onCompleted");

                    }

                    @Override
                    public void onFailed(MeetError error) {
                        Log.e(TAG, "unmutePeer failed error=" + error);
                    }
                });
            }
            if (callback != null)
                callback.onCompleted(null);
        } else {

            Log.i(TAG, "unmutePeers: send unmute request to biz.");
            Request unmutePeersReq = new Request("UNMUTE_V2");
            unmutePeersReq.setTargetId(binderService.getEmail());
            unmutePeersReq.setRequestId(UUID.randomUUID().toString());
            List<String> idList = new ArrayList<>();
            for (Participant participant : participants) {
                idList.add(((SessionRoster) participant).getId());
            }
            unmutePeersReq.addParam("roster_ids", idList);

            // Only the success case and the finished-failure case reach the callback; other
            // responses are dropped.
            sdkApi.sendRequest(unmutePeersReq, new SdkApi.CallbackListener() {
                @Override
                public void onResponse(JsonResponse response, String from) {
                    if (response.isSuccess()) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        } else {
                            Log.i(TAG, "unmutePeers successfully");
                        }
                    } else if (response.isFinished()) {
                        if (callback != null) {
                            callback.onFailed(MeetErrors.create(response.getErrorCode(), response.getErrorDescription()));
                        } else {
                            Log.e(TAG, "Failed to unmute peers and error code is " + response.getErrorCode() + ", error message is " + response.getErrorDescription());
                        }
                    }

                }
            });
        }
    }

    /**
     * With VoIP joined, the audio server mutes everyone and, unlike mutePeers, the caller waits
     * for that result. Otherwise a MUTE_ALL_V2 request with no roster list is sent to the session
     * target.
     */
    public void muteAll(final AsyncCallback<Void> callback) {
        if (checkMainThread("mute all peers failed because of not in main thread", callback)) return;
        Log.i(TAG, "muteOthers()");

        if (!sessionValid) {
            if (callback != null)
                callback.onFailed(MeetErrors.create(259));
            Log.e(TAG, "Mute all failed because of invalid session");
            return;
        }

        if (audioProvider != null) {
            postServerLog(TAG, "muteAllPeers going through Audio Server ");
            audioProvider.muteAll(new AsyncCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    Log.i(TAG, "muteAllPeers successfully!");
                    if (callback != null)
                        callback.onCompleted(null);
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "muteAllPeers, fail to muteAllPeers...");
                    postServerLog(TAG, "muteAllPeers going through Audio Server error=" + error);
                    if (callback != null)
                        callback.onFailed(error);
                }
            });
        } else {
            postServerLog(TAG, "muteAllPeers going through BIZ Server ");
            Request muteAllReq = new Request("MUTE_ALL_V2");
            muteAllReq.setTargetId(binderService.getEmail());
            muteAllReq.setRequestId(UUID.randomUUID().toString());
            // A finished failure is logged to the server with its code and passed to the callback
            // as a MeetError with the server's code and description.
            sdkApi.sendRequest(muteAllReq, new SdkApi.CallbackListener() {

                @Override
                public void onResponse(JsonResponse response, String from) {
                    if (response.isSuccess()) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        } else {
                            Log.i(TAG, "muteAllPeers successfully");
                        }
                        postServerLog(TAG, "muteAllPeers successfully going through BIZ Server ");
                    } else if (response.isFinished()) {
                        Log.e(TAG, "onResponse, fail to muteAllPeers...");
                        postServerLog(TAG, "muteAllPeers going through BIZ Server error=" + response.getErrorCode());
                        if (callback != null) {
                            callback.onFailed(MeetErrors.create(response.getErrorCode(), response.getErrorDescription()));
                        } else {
                            Log.e(TAG, "Failed to mute all peers and error code is " + response.getErrorCode() + ", error message is " + response.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    /**
     * The thread check is written inline because checkMainThread only accepts an
     * AsyncCallback<Void> and this callback carries a String. The current state comes from
     * binderService.getUnreadCount() through RecordingState.fromValue, and only STOPPED may start;
     * any other state fails with 1793.
     */
    public void startRecording(final AsyncCallback<String> callback) {
        postServerLog("MxSessionCoreImpl", "startRecording mSessionValid=" + sessionValid);
        if (!SessionManager.isMainThread()) {
            if (callback != null)
                callback.onFailed(MeetErrors.create(5));
            Log.e(TAG, "startRecording failed not in main thread");
            return;
        }

        if (!sessionValid) {
            if (callback != null)
                callback.onFailed(MeetErrors.create(259));
            Log.e(TAG, "Start recording failed because of invalid session");
            return;
        }
        Log.w(TAG, "startRecording callback=" + callback);

        RecordingState recordingStatus = RecordingState.fromValue(binderService.getUnreadCount());
        boolean isStopped = (recordingStatus == RecordingState.STOPPED);
        if (!isStopped) {
            if (callback != null)
                callback.onFailed(MeetErrors.create(1793));
            return;
        }

        // Two steps: set the state to STARTED, then fetch the recording URL with fetchToken. If
        // the URL fetch fails, the caller gets 1794 with the message, but the state request has
        // already succeeded, so the recording stays started.
        setRecordingState(RecordingState.STARTED, new AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "Start recording successfully!");
                binderService.fetchToken(new ApiCallbacks.Callback<String>() {
                    @Override
                    public void onCompleted(String url) {
                        Log.i(TAG, "Get recording url successfully and url is " + url);
                        if (callback != null)
                            callback.onCompleted(url);
                    }

                    @Override
                    public void onError(int code, String message) {
                        Log.e(TAG, "Fail to get the recording url and error code is " + code + ", error message is " + message);
                        if (callback != null)
                            callback.onFailed(MeetErrors.create(1794, message));
                    }
                });
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "Fail to start recording and error code is " + error.getCode() + ", error message is " + error.getMessage());
                if (callback != null)
                    callback.onFailed(error);
            }
        });
    }

    /**
     * No state check here; the server decides whether a pause is allowed, and a refusal arrives as
     * error 1795 from setRecordingState.
     */
    public void pauseRecording(final AsyncCallback<Void> callback) {
        postServerLog("MxSessionCoreImpl", "pauseRecording mSessionValid=" + sessionValid);
        if (checkMainThread("pauseRecording failed because of not in main thread", callback))
            return;

        if (!sessionValid) {
            if (callback != null)
                callback.onFailed(MeetErrors.create(259));
            Log.e(TAG, "Pause recording failed because of invalid session");
            return;
        }
        Log.w(TAG, "pauseRecording callback=" + callback);
        setRecordingState(RecordingState.PAUSED, callback);
    }

    /**
     * Like pauseRecording, it sends the RESUMED state without checking the current state locally.
     */
    public void resumeRecording(final AsyncCallback<Void> callback) {
        postServerLog("MxSessionCoreImpl", "resumeRecording mSessionValid=" + sessionValid);
        if (checkMainThread("resumeRecording failed because of not in main thread", callback))
            return;

        if (!sessionValid) {
            if (callback != null)
                callback.onFailed(MeetErrors.create(259));
            Log.e(TAG, "Resume recording failed because of invalid session");
            return;
        }
        Log.w(TAG, "resumeRecording callback=" + callback);
        setRecordingState(RecordingState.RESUMED, callback);
    }

    /**
     * Sends STOPPED with the same thread and session checks as pause and resume. Afterwards
     * startRecording's STOPPED check can pass again once the state read through getUnreadCount
     * reflects the change.
     */
    public void stopRecording(final AsyncCallback<Void> callback) {
        postServerLog("MxSessionCoreImpl", "stopRecording mSessionValid=" + sessionValid);
        if (checkMainThread("stopRecording failed because of not in main thread", callback))
            return;

        if (!sessionValid) {
            if (callback != null)
                callback.onFailed(MeetErrors.create(259));
            Log.e(TAG, "Stop recording failed because of invalid session");
            return;
        }
        Log.w(TAG, "stopRecording callback=" + callback);
        setRecordingState(RecordingState.STOPPED, callback);
    }

    /**
     * Performs no thread or session checks; each caller does both. It sends SET_RECORDING_STATE
     * with the state's numeric value to the session target.
     */
    private void setRecordingState(RecordingState status, final AsyncCallback<Void> callback) {

        Request setRecordingStateReq = new Request("SET_RECORDING_STATE");
        setRecordingStateReq.setTargetId(binderService.getEmail());
        setRecordingStateReq.setRequestId(UUID.randomUUID().toString());
        setRecordingStateReq.addParam("state", status.getValue());

        sdkApi.sendRequest(setRecordingStateReq, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String from) {
                if (response.isSuccess()) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else if (response.isFinished()) {
                    // On a finished failure, the server's error code is replaced by 1795 and only
                    // the description is kept, so callers see one code for every recording-state
                    // refusal.
                    postServerLog("MxSessionCoreImpl", "setRecordingState failed with response=" + response);
                    Log.e(TAG, "Failed to set recording status and error code is " + response.getErrorCode() + ", error message is " + response.getErrorDescription());
                    if (callback != null) {
                        callback.onFailed(MeetErrors.create(1795, response.getErrorDescription()));
                    } else {
                        Log.e(TAG, "setRecordingState failed. response=" + response);
                    }
                }
            }
        });

    }

    /**
     * Ends each joined component with its quit call and a null callback, except video, which is
     * cleaned up directly. The list and fields are then cleared. Unlike the reset methods, it does
     * not call cleanup() or release() on chat, audio, screen share or file presenting.
     */
    private void quitComponents() {
        postServerLog(TAG, "quitComponents");
        if (chatProvider != null) {
            chatProvider.quitChat(null);
            chatProvider = null;
        }
        if (audioProvider != null) {
            audioProvider.quitVoip(null);
            audioProvider = null;
        }
        if (videoProvider != null) {
            videoProvider.cleanup();
            videoProvider = null;
        }

        if (screenShareProvider != null) {
            screenShareProvider.quitShare(null);
            screenShareProvider = null;
        }
        if (filePresentingProvider != null) {
            filePresentingProvider.quitShare(null);
            filePresentingProvider = null;
        }
        // The repeated null assignments after clear() leave every provider field null even if a
        // quit call above changed a field again.
        components.clear();
        chatProvider = null;
        audioProvider = null;
        videoProvider = null;
        filePresentingProvider = null;
    }

    /**
     * Fails with 5 off the main thread and 259 when the session is invalid. Components are quit
     * before the server is told. When the service exists, destroyed and isEnding are raised so
     * onFailure stays silent, and queryStatus decides which life-cycle event fires.
     */
    public void quitSession(final AsyncCallback<Void> callback) {
        if (checkMainThread("quitSession failed because of not in main thread", callback))
            return;
        postServerLog("MxSessionCoreImpl", "quitSession mSessionValid=" + sessionValid);
        if (!sessionValid) {
            if (callback != null)
                callback.onFailed(MeetErrors.create(259));
            Log.e(TAG, "Quit session failed because of invalid session");
            return;
        }
        Log.w(TAG, "quitSession callback=" + callback);
        quitComponents();
        if (binderService != null) {
            postServerLog(TAG, "quitSession callback=" + callback);
            destroyed = true;
            isEnding = true;
            Log.i(TAG, "quitSession: mIsEnding={}", isEnding);
            // The callback completes in both branches; a server error is reported to the
            // life-cycle listener, never to this callback as a failure.
            binderService.queryStatus(new ApiCallbacks.Callback<Boolean>() {
                @Override
                public void onCompleted(Boolean completed) {
                    Log.i(TAG, "leaveMeet: completed");
                    isEnding = false;
                    notifySessionEnded(callback);
                }

                @Override
                public void onError(int code, String message) {
                    Log.e(TAG, "onSessionLeaveFailed, code=" + code + " message=" + message);
                    isEnding = false;
                    if (lifeCycleListener != null) {
                        if (binderService != null) {
                            // Error code 3000 produces onSessionEndFailed with a SessionLeaveInfo
                            // whose first argument is false, plus the current time and user id.
                            // Any other code, or a missing service, is reported as a normal
                            // onSessionEnded.
                            if (code == 3000) {
                                SessionLeaveInfo leaveInfo = new SessionLeaveInfo(false, System.currentTimeMillis(), binderService.getUserId());
                                lifeCycleListener.onSessionEndFailed(leaveInfo, code, message);

                            } else {
                                lifeCycleListener.onSessionEnded();
                            }
                        } else {
                            lifeCycleListener.onSessionEnded();
                        }
                    }
                    if (callback != null)
                        callback.onCompleted(null);
                }
            });
        } else {
            // With no service there is nothing to leave, so the end is reported locally at once.
            notifySessionEnded(callback);
            Log.w(TAG, "quitSession, session isn't in progress, don't leave session!");
        }
    }

    /**
     * Life-cycle listener first, then the caller's callback; either may be null.
     */
    private void notifySessionEnded(AsyncCallback<Void> callback) {
        if (lifeCycleListener != null) {
            lifeCycleListener.onSessionEnded();
        }
        if (callback != null)
            callback.onCompleted(null);
    }

    /**
     * Same thread and session checks as quitSession, but it goes to endSession without quitting
     * the components first.
     */
    public void forceEndSession(AsyncCallback<Void> callback) {
        if (checkMainThread("forceEndSession failed because of not in main thread", callback))
            return;
        postServerLog("MxSessionCoreImpl", "forceEndSession mSessionValid=" + sessionValid);
        if (!sessionValid) {
            if (callback != null)
                callback.onFailed(MeetErrors.create(259));
            Log.e(TAG, "Force end session failed because of invalid session");
            return;
        }
        Log.i(TAG, "forceEndSession start");
        endSession(callback);
    }

    /**
     * Same flag handling as quitSession, but it uses refreshStatus. On an error it always reports
     * onSessionEndFailed with a SessionLeaveInfo whose first argument is true, and it fails the
     * callback with the server's code and message.
     */
    private void endSession(final AsyncCallback<Void> callback) {
        if (binderService != null) {
            postServerLog(TAG, "endSession callback=" + callback);
            destroyed = true;
            isEnding = true;
            Log.i(TAG, "endSession: mIsEnding={}", isEnding);
            binderService.refreshStatus(new ApiCallbacks.Callback<Boolean>() {
                @Override
                public void onCompleted(Boolean completed) {
                    Log.i(TAG, "endMeet: completed");
                    isEnding = false;
                    notifySessionEnded(callback);
                }

                @Override
                public void onError(int code, String message) {
                    Log.e(TAG, "onSessionLeaveFailed, code=" + code + " message=" + message);
                    isEnding = false;
                    if (lifeCycleListener != null) {

                        SessionLeaveInfo leaveInfo = new SessionLeaveInfo(true, System.currentTimeMillis(), binderService.getUserId());
                        lifeCycleListener.onSessionEndFailed(leaveInfo, code, message);

                    }
                    if (callback != null)
                        callback.onFailed(MeetErrors.create(code, message));
                }
            });
        } else {
            notifySessionEnded(callback);
            Log.w(TAG, "endSession, session isn't in progress!");
        }
    }

    /**
     * The life-cycle listener receives the end, end-failed and reconnect-timeout events; cleanup
     * sets it to null.
     */
    public void setLifeCycleListener(LifeCycleListener listener) {
        lifeCycleListener = listener;
    }

    /**
     * Receives presenter and host changes from onConnected and onDisconnected.
     */
    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Receives elapsed-time, up-to-date and expired events; cleanup leaves it set.
     */
    public void setSessionEventListener(SessionEventListener listener) {
        sessionEventListener = listener;
    }

    /**
     * Three outcomes: an invalid session gives an empty string, a missing service gives null, and
     * otherwise the service's user id is returned.
     */
    public String getSessionId() {
        if (!sessionValid) {
            Log.e(TAG, "Get Session Id failed because of invalid session");
            return "";
        }
        return binderService == null ? null : binderService.getUserId();
    }

    /**
     * Off the main thread it returns null; passing a null callback means only a log is written. An
     * invalid session gives an empty list, and a missing service gives null.
     */
    public List<Participant> getParticipants() {
        if (checkMainThread("forceEndSession failed because of not in main thread", null))
            return null;
        if (!sessionValid) {
            Log.e(TAG, "Get participants failed because of invalid session");
            return new ArrayList<>();
        }

        return binderService == null ? null : binderService.getBinders();
    }

    /**
     * Returns the local user's participant from getMeetBinder; the audio roster handlers use the
     * same source to find the local user.
     */
    public Participant getMyself() {
        if (!sessionValid) {
            Log.e(TAG, "Get myself failed because of invalid session");
            return null;
        }

        if (binderService == null)
            return null;
        return binderService.getMeetBinder();
    }

    /**
     * Returns getLastBinder() from the service, or null when the session is invalid or the service
     * is gone.
     */
    public Participant getHostRoster() {
        if (!sessionValid) {
            Log.e(TAG, "Get host roster failed because of invalid session");
            return null;
        }

        if (binderService == null)
            return null;
        return binderService.getLastBinder();
    }

    /**
     * Each component type is answered by one service flag: Audio reads isMuted(), Video
     * isRecording(), ScreenShare isAuthenticated(), FilePresenting isSyncing(), Chat isFavorite().
     * Any other type leaves the result false. The answer is also posted to the server log.
     */
    public boolean isComponentStarted(ComponentType type) {
        boolean isStarted = false;

        if (!sessionValid) {
            Log.e(TAG, "Get component status because of invalid session");
            return false;
        }

        if (binderService == null)
            return false;
        switch (type) {
            case Audio:
                isStarted = binderService.isMuted();
                break;
            case Video:
                isStarted = binderService.isRecording();
                break;
            case ScreenShare:
                isStarted = binderService.isAuthenticated();
                break;
            case FilePresenting:
                isStarted = binderService.isSyncing();
                break;
            case Chat:
                isStarted = binderService.isFavorite();
                break;
        }
        postServerLog("MxSessionCoreImpl", "isComponentStarted type=" + type + "\uff0c isStarted=" + isStarted);
        return isStarted;
    }

    /**
     * Reads the same counter as startRecording and converts it with convertRecordingState; an
     * invalid session or missing service gives None.
     */
    public RecordingStatus getRecordingStatus() {
        if (!sessionValid) {
            Log.e(TAG, "Get recording status failed because of invalid session");
            return RecordingStatus.None;
        }
        if (binderService == null)
            return RecordingStatus.None;
        return convertRecordingState(binderService.getUnreadCount());
    }

    /**
     * Returns the raw state instead of the converted status; an invalid session or missing service
     * gives STOPPED.
     */
    public RecordingState getRecordingState() {
        if (!sessionValid) {
            Log.e(TAG, "Get recording status failed because of invalid session");
            return RecordingState.STOPPED;
        }
        if (binderService == null)
            return RecordingState.STOPPED;
        return RecordingState.fromValue(binderService.getUnreadCount());
    }

    /**
     * Reads the telephone_numbers property of the session target and returns one PhoneNumber per
     * label/number pair. An invalid session or missing service gives an empty list.
     */
    public List<PhoneNumber> getTelephonyNumbers() {
        postServerLog("MxSessionCoreImpl", "getTelephonyCallinNumbers mSessionValid=" + sessionValid);

        if (!sessionValid) {
            Log.e(TAG, "Get phone number info failed because of invalid session");
            return new ArrayList<>();
        }

        List<PhoneNumber> callInList = new ArrayList<PhoneNumber>();
        if (binderService == null) {
            Log.e(TAG, "getNumbersInfo: the mLiveSession is invalid!");
            return callInList;
        }

        String jsonStringPhoneNumbers = sdkApi.getPropertyStringValue(binderService.getEmail(), null, "telephone_numbers");
        Log.i(TAG, "jsonStringPhoneNumbers = " + jsonStringPhoneNumbers);
        postServerLog("MxSessionCoreImpl", "getTelephonyCallinNumbers jsonStringPhoneNumbers=" + jsonStringPhoneNumbers);

        // Worked case: [["A","B"],["1","2"]] gives two entries, (A,1) and (B,2). If the two inner
        // arrays differ in length, or there are fewer than two arrays, the list stays empty. A
        // JSON error during parsing keeps any entries already added.
        if (jsonStringPhoneNumbers.length() > 0) {
            try {
                // First array holds the labels, second array the matching numbers
                JSONArray jsonArray = new JSONArray(jsonStringPhoneNumbers);
                if (jsonArray.length() > 1) {
                    JSONArray jsonLabels = (JSONArray) jsonArray.get(0);
                    JSONArray jsonNumbers = (JSONArray) jsonArray.get(1);
                    if (jsonLabels.length() == jsonNumbers.length()) {
                        for (int i = 0; i < jsonLabels.length(); i++) {
                            PhoneNumber number = new PhoneNumber();
                            number.location = jsonLabels.getString(i);
                            number.number = jsonNumbers.getString(i);
                            callInList.add(number);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "getNumbersInfo: the mLiveSession is invalid!");
            }
        }
        return callInList;
    }

    /**
     * Returns the current provider or null; the field is cleared whenever screen sharing stops or
     * fails.
     */
    public ScreenShareProviderImpl getScreenShareProvider() {
        Log.i(TAG, "getScreenShareProvider mSShareProvider=" + screenShareProvider);
        return screenShareProvider;
    }

    /**
     * Returns the current file presenting provider or null; it is cleared when presenting
     * completes or fails.
     */
    public FilePresentingProviderImpl getFilePresentingProvider() {
        return filePresentingProvider;
    }

    /**
     * Decided from the entity list. No entities gives false and more than one gives true. A single
     * entity gives true unless that BinderPage isTypeEighty. That single entity must be a BinderPage, or the
     * cast throws.
     */
    public boolean hasActiveRosters() {
        if (binderService == null)
            return false;

        if (binderService.getEntities().size() == 1) {
            return !((BinderPage) binderService.getEntities().get(0)).isTypeEighty();
        } else if (binderService.getEntities().size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * This getter and the two after it return null instead of an empty value once the service is
     * gone.
     */
    public List<Entity> getEntities() {
        if (binderService != null) {
            return binderService.getEntities();
        }
        return null;
    }

    public List<BinderFile> getDocuments() {
        if (binderService != null) {
            return binderService.getItems();
        }
        return null;
    }

    public Binder getBinderInfo() {
        if (binderService != null) {
            return binderService.getBinderInfo();
        }
        return null;
    }

    /**
     * Passes the elapsed session time, in seconds, to the session-event listener.
     */
    @Override
    public void onTime(long timeInSeconds) {
        postServerLog(TAG, "onSessionTimeElapsed timeInSeconds=" + timeInSeconds);
        if (sessionEventListener != null) {
            sessionEventListener.onProgress(this, timeInSeconds);
        }
    }


    /**
     * Only the first call after initBinderService reaches onSessionUpToDate; later calls are
     * logged and ignored.
     */
    @Override
    public void onOpen() {
        postServerLog(TAG, "onSessionUpdated mIsMeetInfoUpdated=" + meetInfoUpdated);
        Log.w(TAG, "onSessionUpdated");
        if (sessionEventListener != null && !meetInfoUpdated) {
            sessionEventListener.onSessionUpToDate(this);
            meetInfoUpdated = true;
        }
    }

    /**
     * When the session ends from the server side and no local quit or force-end has run, the
     * session callback and life-cycle listener are told. After a local quit they stay silent,
     * because quitSession and endSession report the end themselves.
     */
    @Override
    public void onFailure() {
        Log.w(TAG, "onSessionEnded");
        postServerLog(TAG, "onSessionEnded ");
        if (!destroyed) {
            if (sessionCallback != null) {
                sessionCallback.onSessionEnded(this);
            }
            if (lifeCycleListener != null) {
                lifeCycleListener.onSessionEnded();
            }
        }
    }

    /**
     * Passes the service's hasPermission() value to the session callback as the new lock state.
     */
    @Override
    public void onTimeout() {
        if (sessionCallback != null) {
            sessionCallback.onSessionLockChanged(binderService.hasPermission());
        }
    }

    /**
     * Completes a pending join with the message and clears it, so each join callback completes at
     * most once through this path.
     */
    @Override
    public void onMessage(String message) {
        if (sessionKeyCallback != null) {
            sessionKeyCallback.onCompleted(message);
            sessionKeyCallback = null;
        }
    }

    /**
     * Forwards the expiry only to the session-event listener; the life-cycle listener is not told.
     */
    @Override
    public void onClose() {
        Log.w(TAG, "onSessionExpired");
        postServerLog(TAG, "onSessionExpired ");
        if (sessionEventListener != null) {
            sessionEventListener.onSessionExpired(this);
        }
    }

    /**
     * Tells the session callback that reconnecting started, and then each joined provider that the
     * connection dropped.
     */
    @Override
    public void onReady() {
        postServerLog(TAG, "onSessionDisconnected ");
        if (sessionCallback != null) {
            sessionCallback.onSessionStartReconnecting(this);
        }
        for (ConnectionListener component : components) {
            component.onDisconnected();
        }
    }

    /**
     * Tells the session callback about the reconnection first, then each joined provider.
     */
    @Override
    public void onJoin() {
        postServerLog(TAG, "onSessionReconnected ");
        if (sessionCallback != null)
            sessionCallback.onSessionReconnected(this);
        for (ConnectionListener component : components) {
            component.onConnected();
        }
    }

    /**
     * Reconnection gave up: the session callback hears the timeout, each joined provider gets
     * onError, and the life-cycle listener is told the session ended. The providers themselves are
     * not reset here.
     */
    @Override
    public void onLeave() {
        postServerLog(TAG, "onSessionReconnectingTimeout ");
        if (sessionCallback != null)
            sessionCallback.onSessionReconnectTimeout(this);
        for (ConnectionListener component : components) {
            component.onError();
        }
        if (lifeCycleListener != null) {
            lifeCycleListener.onSessionEnded();
        }
    }

    /**
     * Turns the raw state into a RecordingStatus before the session callback sees it.
     */
    @Override
    public void onCode(int state) {
        postServerLog(TAG, "onSessionRecordStateChanged state=" + state);
        if (sessionCallback != null)
            sessionCallback.onRecordingStatusChanged(this, convertRecordingState(state));
    }

    /**
     * Mapping: STOPPED gives None, STARTED or RESUMED gives Started, PAUSED gives Paused, and any
     * other value also gives None.
     */
    private RecordingStatus convertRecordingState(int state) {
        if (RecordingState.fromValue(state) == RecordingState.STOPPED) {
            return RecordingStatus.None;
        } else if (RecordingState.fromValue(state) == RecordingState.RESUMED || RecordingState.fromValue(state) == RecordingState.STARTED) {
            return RecordingStatus.Started;
        } else if (RecordingState.fromValue(state) == RecordingState.PAUSED) {
            return RecordingStatus.Paused;
        }
        return RecordingStatus.None;
    }

    /**
     * Reports a presenter change and, when file presenting is joined, refreshes its sharing view
     * so it follows the new presenter.
     */
    @Override
    public void onConnected() {
        postServerLog(TAG, "onPresenterChanged ");
        if (stateListener != null) {
            stateListener.onPresenterChanged();
        }
        if (filePresentingProvider != null) {
            filePresentingProvider.refreshSharingFragment();
        }
    }

    /**
     * Reports a host change to the state listener; no provider is touched.
     */
    @Override
    public void onDisconnected() {
        postServerLog(TAG, "onPresenterChanged ");
        if (stateListener != null) {
            stateListener.onHostChanged();
        }
    }

    /**
     * Resets every provider in a fixed order: video, chat, voip, screen share, file. Each reset
     * does nothing when its field is already null, so this is harmless when some components were
     * never joined.
     */
    private void clearComponentsBeforeFinish() {
        Log.w(TAG, "clearComponentsBeforeFinish");
        postServerLog(TAG, "clearComponentsBeforeFinish ");
        resetVideoProvider();
        resetChatProvider();
        resetVoipProvider();
        resetScreenShareProvider();
        resetFileShareProvider();
    }

    /**
     * Sets the new roster's audio status from the audio provider before the session callback sees
     * it, so listeners read an up-to-date status.
     */
    @Override
    public void onBinderAdded(Participant participant) {
        logAt(500, "onRosterEnter participant=" + participant);
        Log.d(TAG, "onRosterEnter participant=" + participant);
        if (participant != null) {
            updateVoipStatus((SessionRoster) participant);
        }
        if (sessionCallback != null)
            sessionCallback.onRosterEnter(this, participant);
    }

    /**
     * Refreshes the roster's audio status and reports it as onRosterUpdate. The audio handlers
     * above call it to republish a roster after its audio state changes.
     */
    @Override
    public void onBinderRemoved(Participant participant) {
        logAt(500, "onRosterUpdate participant=" + participant);
        Log.d(TAG, "onRosterUpdate participant=" + participant);
        if (participant != null) {
            updateVoipStatus((SessionRoster) participant);
        }
        if (sessionCallback != null)
            sessionCallback.onRosterUpdate(this, participant);
    }

    /**
     * Reports the roster as onRosterLeft without touching its audio status.
     */
    @Override
    public void onBinderUpdated(Participant rosterRemoved) {
        postServerLog(TAG, "onRosterLeft participant=" + rosterRemoved);
        if (sessionCallback != null) {
            sessionCallback.onRosterLeft(this, rosterRemoved);
        }
    }

    /**
     * With VoIP joined, the status comes from the provider's lookup by the roster's SSRC. Without
     * it, the status is set to null, which is how leaving audio clears each roster's audio state.
     */
    private void updateVoipStatus(SessionRoster roster) {
        Log.d(TAG, "updateVoipStatusFromComponent according to mAudioProvider=" + audioProvider);
        if (audioProvider != null) {
            Participant.AudioStatus newStatus = audioProvider.getAudioStatusBySSRC(roster.getSsrc());

            postServerLog(TAG, "updateVoipStatusFromComponent newStatus=" + newStatus);
            roster.updateAudioComponentStatus(newStatus);
        } else {
            roster.updateAudioComponentStatus(null);
        }
    }

    /**
     * This state query and the ones below return false or null once cleanup has set the service to
     * null.
     */
    public boolean isConnected() {
        if (binderService == null) {
            return false;
        }
        return binderService.isConnected();
    }

    public boolean isLoggedIn() {
        if (binderService == null) {
            return false;
        }
        return binderService.isLoggedIn();
    }

    /**
     * True both when the service reports no connection and when the service no longer exists.
     */
    public boolean isDisconnected() {
        return !isConnected();
    }

    public boolean isActive() {
        if (binderService == null) {
            return false;
        }
        return binderService.isActive();
    }

    public SessionRoster getSelfRoster() {
        if (binderService == null) {
            return null;
        }
        return (SessionRoster) binderService.getCurrentBinder();
    }

    public boolean isInitialized() {
        if (binderService == null) {
            return false;
        }
        return binderService.isInitialized();
    }

    /**
     * Exposes the session service itself; it is null after cleanup.
     */
    @Override
    public BinderService getSettings() {
        return binderService;
    }

    /**
     * Falls back to a local error log once the service is gone, so calls made during or after
     * cleanup do not fail.
     */
    public void postServerLog(String action, String message) {
        if (binderService != null)
            binderService.postServerLog(action, message);
        else
            Log.e(TAG, "postServerLog fail to post server log because of mLiveSessionInteractor is null!");
    }

    /**
     * Passes the participant to leaveBinder; both the success and the error result are ignored, so
     * the caller gets no outcome.
     */
    public void setHostTo(Participant leaver) {
        postServerLog(TAG, "setHostTo participant=" + leaver);

        binderService.leaveBinder(leaver, new ApiCallbacks.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean result) {

            }

            @Override
            public void onError(int code, String s) {

            }
        });
    }

    /**
     * Passes the participant to joinBinder, and as with setHostTo, the result is ignored.
     */
    public void setPresenterTo(Participant presenter) {
        postServerLog(TAG, "setPresenterTo participant=" + presenter);
        binderService.joinBinder(presenter, new ApiCallbacks.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean result) {

            }

            @Override
            public void onError(int code, String s) {

            }
        });
    }

    /**
     * Runs enableNotifications. When a callback is given, an error is reported as a normal
     * completion; the error is only logged when no callback exists.
     */
    public void reclaimHost(final AsyncCallback<Void> callback) {
        postServerLog(TAG, "reclaimHost ");
        binderService.enableNotifications(new ApiCallbacks.Callback<Boolean>() {

            @Override
            public void onCompleted(Boolean result) {
                if (callback != null)
                    callback.onCompleted(null);
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onCompleted(null); // hide error
                } else {
                    Log.e(TAG, "reclaimHost onError code=" + code + " message=" + message);
                }
            }
        });
    }

    public void setUrlCallback(UrlCallback callback) {
        if (binderService != null)
            binderService.setCallback(callback);
    }

    public BinderPage getCurrentUser() {
        if (binderService == null)
            return null;
        return binderService.getCurrentUser();
    }

    /**
     * Passes all member changes to the service in one call. With no service, nothing is sent and
     * the callback is never called.
     */
    public void updateMembers(List<String> emails_to_add, List<String> emails_to_invite, List<String> ids_to_add, List<String> ids_to_remove, Map<String, List<String>> rosterIds_to_userIds, String inviteMsg, final AsyncCallback<Void> callback) {
        if (binderService != null) {
            binderService.updateMembers(emails_to_add, emails_to_invite, ids_to_add, ids_to_remove, rosterIds_to_userIds, inviteMsg, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (callback != null)
                        callback.onCompleted(null);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (callback != null)
                        callback.onFailed(MeetErrors.create(errorCode, errorMessage));
                }
            });
        }
    }

    /**
     * Each reset method removes its provider from components, releases it and clears the field.
     * They can be called more than once, because a null field skips the work.
     */
    private void resetVoipProvider() {
        Log.w(TAG, "resetVoipProvider mAudioProvider=" + audioProvider);
        postServerLog(TAG, "resetVoipProvider mAudioProvider=" + audioProvider);
        if (audioProvider != null) {
            components.remove(audioProvider);
            audioProvider.cleanup();
            audioProvider = null;
        }
    }

    private void resetChatProvider() {
        if (chatProvider != null) {
            components.remove(chatProvider);
            chatProvider.cleanup();
            chatProvider = null;
        }
    }

    private void resetVideoProvider() {
        Log.i(TAG, "resetVideoProvider mVideoProvider=" + videoProvider);
        if (videoProvider != null) {
            components.remove(videoProvider);
            videoProvider.cleanup();
            videoProvider = null;
        }
    }

    private void resetScreenShareProvider() {
        Log.i(TAG, "resetScreenShareProvider mSShareProvider=" + screenShareProvider);
        if (screenShareProvider != null) {
            components.remove(screenShareProvider);
            // Screen share is released with release() rather than cleanup().
            screenShareProvider.release();
            screenShareProvider = null;
        }
    }

    private void resetFileShareProvider() {
        Log.i(TAG, "resetFileShareProvider mFilePresentingProvider=" + filePresentingProvider);
        if (filePresentingProvider != null) {
            components.remove(filePresentingProvider);
            filePresentingProvider.cleanup();
            filePresentingProvider = null;
        }
    }

    /**
     * Creates a new meet from the config. Success only stores the callback for onMessage and logs
     * the key; the caller is not completed here. Errors fail the callback with the server's code
     * and message.
     */
    private void startNewMeet(SessionConfig config, final AsyncCallback<String> callback) {
        Log.i(TAG, "joinSession(), start Meet");
        postServerLog("MxSessionCoreImpl", "Try to Start Meet");

        binderService.createMeet(config, new ApiCallbacks.Callback<String>() {
            @Override
            public void onCompleted(String sessionKey) {
                postServerLog("MxSessionCoreImpl", "Meet is started.");
                logUserInfo();
                sessionKeyCallback = callback;
                logAt(500, "Session is started sessionKey=" + sessionKey);
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onFailed(MeetErrors.create(code, message));
                } else {
                    Log.e(TAG, "Session failed to start code" + code + " message=" + message);
                }
            }
        });
    }

    /**
     * Joins the meet named by config.sessionId, passing config.title. As with startNewMeet,
     * success parks the callback until onMessage.
     */
    private void joinExistMeet(SessionConfig config, final AsyncCallback<String> callback) {
        Log.i(TAG, "joinSession(), an existed session, sessionId=" + config.sessionId);
        postServerLog("MxSessionCoreImpl", "Try to Join Meet");

        binderService.requestProperty(config.sessionId, config.title, new ApiCallbacks.Callback<String>() {
            @Override
            public void onCompleted(String sessionKey) {
                postServerLog("MxSessionCoreImpl", "Meet is joined.");
                logUserInfo();
                sessionKeyCallback = callback;
                logAt(500, "Session is joined sessionKey=" + sessionKey);
            }

            @Override
            public void onError(int i, String s) {
                if (callback != null) {
                    callback.onFailed(MeetErrors.create(i, s));
                } else {
                    Log.w(TAG, "joinMeet failed code=" + i + " message=" + s);
                }
            }
        });
    }

    /**
     * Builds one server log line about the local user. The parts are joined without separators,
     * for example "TimeZone:X boardId=Y isFlexible:true" followed directly by "HostName:" or
     * "AttendeeName:", then "Email:" and "isPresenter:". It skips the log when the service or its
     * meet binder is missing.
     */
    private void logUserInfo() {
        if (binderService == null)
            return;
        SessionRoster binder = (SessionRoster) binderService.getMeetBinder();
        if (binder == null)
            return;
        String timeZone = binder.getTimeZone();
        boolean isActive = binderService.isActive();
        String boardId = binderService.getEmail();
        String userLog = "TimeZone:" + timeZone + " boardId=" + boardId + " isFlexible:" + isActive;
        if (binder.isHost()) {
            userLog += "HostName:" + binder.getFirstName() + " " + binder.getLastName();
        } else {
            userLog += "AttendeeName:" + binder.getFirstName() + " " + binder.getLastName();
        }
        userLog += "Email:" + binder.getEmail();

        boolean isPresenter = binder.isPresenter();
        userLog += "isPresenter:" + isPresenter;
        postServerLog("[UserInfo]", userLog);
    }

    /**
     * These pass-through methods do nothing, and never call the callback, when the service is
     * gone.
     */
    public void markRead(ApiCallbacks.Callback<Void> callback) {
        if (binderService != null) {
            binderService.markRead(callback);
        }
    }

    public void stopMeet(ApiCallbacks.Callback<Void> callback) {
        if (binderService != null) {
            binderService.stopMeet(callback);
        }
    }

    /**
     * False once the service is gone; onTimeout reports the same value as the lock state.
     */
    public boolean hasPermission() {
        if (binderService != null) {
            return binderService.hasPermission();
        }
        return false;
    }

    public void updateProfile(SessionRoster profile, ApiCallbacks.Callback<Void> callback) {
        if (binderService != null) {
            binderService.updateProfile(profile, callback);
        }
    }

    /**
     * Returns null when no screen share provider exists.
     */
    public Bitmap getScreenShareBitmap() {
        if (screenShareProvider != null) {
            return screenShareProvider.getAttendeeBitmap();
        }
        return null;
    }

    /**
     * True only while a quit or force-end request is waiting for its reply.
     */
    public boolean isEnding() {
        return isEnding;
    }

    /**
     * Worked case: if audio starts on the server while audioProvider is null,
     * onComponentStarted(Audio) fires; if this user already joined audio, the event is suppressed.
     */
    @Override
    public void onAdded(ComponentType type) {
        // Only report components that have no local provider yet
        boolean shouldNotify = false;
        switch (type) {
            case Audio:
                shouldNotify = (audioProvider == null);
                break;
            case Video:
                shouldNotify = (videoProvider == null);
                break;
            case ScreenShare:
                shouldNotify = (screenShareProvider == null);
                break;
            case FilePresenting:
                shouldNotify = (filePresentingProvider == null);
                break;
            case Chat:
                shouldNotify = (chatProvider == null);
                break;
            default:
                break;
        }
        if (sessionCallback != null && shouldNotify) {
            sessionCallback.onComponentStarted(this, type);
        }
    }

    /**
     * Unlike onAdded, stop events are always forwarded, whether or not a local provider exists.
     */
    @Override
    public void onRemoved(ComponentType type) {
        if (sessionCallback != null)
            sessionCallback.onComponentStopped(this, type);
    }

    /**
     * Returns true when the caller must stop. Off the main thread, the callback, if any, fails
     * with error 5 and the message is logged.
     */
    private boolean checkMainThread(String message, AsyncCallback<Void> callback) {
        if (!SessionManager.isMainThread()) {
            if (callback != null)
                callback.onFailed(MeetErrors.create(5));
            Log.e(TAG, message);
            return true;
        }
        return false;
    }

    /**
     * Always posts to the server first, then logs locally at the matching level: 200 error, 300
     * warn, 400 info, 500 debug. Any other level goes only to the server. Callers in this class
     * pass only 200 or 500.
     */
    private void logAt(int level, String message) {
        postServerLog(TAG, message);
        switch (level) {
            case 200:
                Log.e(TAG, message);
                break;
            case 300:
                Log.w(TAG, message);
                break;
            case 400:
                Log.i(TAG, message);
                break;
            case 500:
                Log.d(TAG, message);
                break;
            default:
                break;
        }
    }
}
