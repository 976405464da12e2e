/*
 * Wraps an AudioController engine behind the meeting SDK's audio provider contract: it joins and
 * leaves VoIP, mutes self, peers or everyone, sends DTMF and reports audio status. Board events
 * from a BoardEventSubscriber, set up in initWith, drive deferred joins, server fail-over, host
 * mute and conference end. Engine events arrive through one OnACEventListener, which sets
 * componentValid on Joined and passes roster, speaker and network data to meetCallback and
 * rosterListener. componentValid gates most operations, and selfStatus keeps the local mute state
 * so onConnected can rejoin after a reconnect. initWith must run before joinVoip, and cleanup
 * releases the engine singleton and drops the session references.
 */
package com.belrazo.meetsdk.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrazo.audio.AudioConfig;
import com.belrazo.audio.AudioController;
import com.belrazo.audio.AudioController.ApiCallback;
import com.belrazo.audio.AudioController.AudioSessionState;
import com.belrazo.audio.AudioController.AudioStatus;
import com.belrazo.audio.AudioController.OnACEventListener;
import com.belrazo.audio.AudioErrorCode;
import com.belrazo.audio.AudioRoster;
import com.belrazo.audio.AudioRosterNetwork;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.BoardEventSubscriber;
import com.belrazo.isdk.SdkApi;
import com.belrazo.meetsdk.AsyncCallback;
import com.belrazo.meetsdk.AudioSession;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSdkTypes;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.error.MeetErrors;
import com.belrazo.meetsdk.proxy.MeetErrorFactory;
import com.belrazo.meetsdk.proxy.ProxyManager;
import com.belrazo.meetsdk.session.ConnectionListener;
import com.belrazo.mxtp.EdgeServerInfo;
import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as a ConnectionListener, so a session disconnect tears audio down and a reconnect
 * rebuilds it. The same instance is passed as the provider argument to every listener callback.
 */
public class AudioProviderImpl implements AudioProvider, ConnectionListener {

    private static final String TAG = "a";
    /**
     * Passed to AudioController.getInstance when the engine is created lazily on the first join.
     */
    private Context context;
    /**
     * Set true only by the engine's Joined notification. It is set false by cleanup, and by
     * cleanupAudio when an engine existed. Mute, unmute, DTMF, peer operations and status lookups
     * all check it first.
     */
    private boolean componentValid = false;

    private SdkApi session;
    private BinderService sessionInteractor;
    private BoardEventSubscriber conference;

    /**
     * Replaced on every joinVoip call that gets past the server-info check. It is read when engine
     * events fire, so events always go to the latest listener.
     */
    private AudioSession.AudioEventListener meetCallback;
    /**
     * One-shot listener: releaseCallback notifies it and then clears it.
     */
    private AudioProvider.AudioLeftListener providerCallback;
    /**
     * Receives the engine's roster lists unchanged, before selfStatus is updated from them.
     */
    private AudioProvider.AudioRostersListener rosterListener;

    /**
     * Holds at most one deferred join. onAudioStarted runs and clears it, or the 15-second timer
     * clears it.
     */
    private ServerInfoCallback pendingJoin;
    private AudioController audioController;
    /**
     * Created once and reused for every engine instance, because createEventListener returns early
     * when it is already set.
     */
    private OnACEventListener eventListener;
    /**
     * None means not in audio. Mute and Unmute come from successful self-mute calls and from
     * roster updates. onConnected reads it to decide whether to rejoin and whether to rejoin
     * muted.
     */
    private Participant.AudioStatus selfStatus = Participant.AudioStatus.None;

    /**
     * Lets a deferred join keep the original call's arguments until the server info arrives.
     */
    private interface ServerInfoCallback {
        void onServerInfoReady();
    }

    public AudioProviderImpl(Context ctx) {
        context = ctx;
    }

    public boolean isComponentValid() {
        return componentValid;
    }

    @Override
    public void onDisconnected() {
        // Releases the engine without leaving audio and leaves selfStatus as it is, so the next
        // onConnected can rejoin with the same mute state.
        logMessage("onSessionReconnecting ");
        cleanupAudio();
    }

    @Override
    public void onConnected() {
        // Worked cases: Mute rejoins with muted=true, Unmute rejoins with muted=false, None does
        // nothing. The rejoin reuses the last meetCallback and has no async callback, so its
        // outcome is reported only through engine events.
        logMessage("onSessionReconnected mMyAudioStatus=" + selfStatus);
        // resumeAudio
        if (selfStatus != Participant.AudioStatus.None) {
            AudioJoinParams params = new AudioJoinParams();
            params.muted = (selfStatus == Participant.AudioStatus.Mute);
            joinVoip(params, meetCallback, null);
        }
    }

    @Override
    public void onError() {
        logMessage("onSessionReconnectingTimeout ");
    }

    public void initWith(SdkApi iSession, BinderService ic) {
        // Must be called before joinVoip, and ic must not be null, because getEmail is called on
        // it at once to key the board subscription.
        Log.i(TAG, "initWith sessionInteractor=" + ic);
        session = iSession;
        sessionInteractor = ic;
        conference = new BoardEventSubscriber(session, sessionInteractor.getEmail());
        conference.setAudioListener(new BoardEventSubscriber.AudioListener() {

            @Override
            public void onAudioStarted() {
                logMessage("onAudioConfStarted");
                // Server information is now available, so the deferred join runs once and is then
                // cleared, which stops a later start event from joining again.
                if (pendingJoin != null) {
                    pendingJoin.onServerInfoReady();
                    pendingJoin = null;
                }
            }

            @Override
            public void onAudioUpdated() {
                // The cleanup that follows also unsubscribes board events and nulls session and
                // sessionInteractor, so initWith must be called again before any further join.
                logMessage("onAudioConfUpdated: audio server failed-over");
                // without a callback, quitVoip cleans up once audio is left
                quitVoip(null);
            }

            @Override
            public void onAudioEnded() {
                Log.w(TAG, "onAudioConfEnded");
                logMessage("onAudioConfEnded");
                // Only notifies the left listener. The engine is not released and componentValid
                // is not changed here.
                releaseCallback();
            }

            @Override
            public void onAudioMutedByHost() {
                Log.i(TAG, "onAudioMutedByHost audio muted by host!");
                logMessage("onAudioMutedByHost");
                // Goes through muteSelf, so it is only logged when componentValid is false. On
                // success, both selfStatus and the roster status become Mute.
                muteSelf(null);
            }

            @Override
            public void onAudioUnmutedByHost() {
                Log.i(TAG, "onAudioMutedByHost audio unmuted by host!");
                unmuteSelf(null);
            }
        });
        conference.subscribeEvents();
    }

    public void cleanup() {
        Log.i(TAG, "cleanup");
        logMessage("cleanup Audio Controller");
        // componentValid is cleared first. cleanupAudio then runs while sessionInteractor is still
        // set, so the roster status can be reset before the session references are dropped.
        componentValid = false;
        cleanupAudio();
        if (conference != null) {
            conference.cleanup();
            conference = null;
        }
        // Resetting this to None stops a later onConnected from rejoining audio.
        selfStatus = Participant.AudioStatus.None;
        sessionInteractor = null;
        session = null;
    }

    // ///////////////////////////////////////////////////////
    //Audio Provider
    public void logMessage(String msg) {
        // Messages go to the server log while a session interactor is attached, and to the local
        // log after cleanup or before initWith.
        if (sessionInteractor != null) {
            sessionInteractor.postServerLog("AudioProviderImpl", msg);
        } else {
            Log.w(AudioProviderImpl.class.getSimpleName(), msg);
        }
    }

    public void setCallback(AudioLeftListener callback) {
        providerCallback = callback;
    }

    public void setRosterListener(AudioRostersListener callback) {
        rosterListener = callback;
    }

    /**
     * There are two paths. If the server info is missing, the join is deferred. Otherwise the
     * method builds the config, stores the event listener, makes sure an engine exists and calls
     * joinAudio. asyncCallback reports only the joinAudio result; componentValid becomes true
     * later, when the engine sends Joined.
     */
    public void joinVoip(final AudioJoinParams cfg, final AudioSession.AudioEventListener callback, final AsyncCallback<Void> asyncCallback) {
        Log.i(TAG, "joinVoip cfg=" + cfg + " callback=" + asyncCallback);
        logMessage("joinVoip cfg=" + cfg.toString());
        if (isServerInfoMissing()) {
            logMessage("joinVoip Server Information isn't ready, set a timer!");
            // A second call while a join is pending keeps the first call's arguments. It still
            // starts its own timer, which checks against that same pending object.
            if (pendingJoin == null) {
                pendingJoin = new ServerInfoCallback() {
                    @Override
                    public void onServerInfoReady() {
                        joinVoip(cfg, callback, asyncCallback);
                    }
                };
            }
            // Captured so that the timer can tell whether this particular pending join is still
            // the current one.
            final ServerInfoCallback join = pendingJoin;
            // 15 * 1000 = 15000 ms on the main looper. The timer is never cancelled. When it
            // fires, it acts only if the join it was set for is still pending.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    logMessage("joinVoip timeout to get Server information");
                    if (pendingJoin == join) {
                        if (asyncCallback != null) {
                            asyncCallback.onFailed(MeetErrors.create(1025));
                        }
                        pendingJoin = null;
                    }
                }
            }, 15 * 1000);
            return;
        }
        // Reads the server properties now that at least the address or URL is known.
        AudioConfig audio_conf = buildAudioConfig();
        // Stored before the engine is created, so the Joining and Joined notifications reach this
        // listener.
        meetCallback = callback;
        audio_conf.bJoinMuted = cfg.muted;

        if (audioController == null) {
            logMessage("joinVoip initialize AudioController");
            // initAudioController catches its own exceptions and leaves the engine null on
            // failure, which the next check handles.
            initAudioController();
        }
        if (audioController == null) {
            if (asyncCallback != null) {
                // Engine creation failed, so the caller gets MeetErrors code 261 and no join is
                // attempted.
                asyncCallback.onFailed(MeetErrors.create(261));
            }
            return;
        }

        // A null proxy from buildProxy means no proxy is configured.
        audioController.joinAudio(audio_conf, buildProxy(), new ApiCallback() {
            @Override
            public void onSuccess() {
                if (asyncCallback != null) {
                    asyncCallback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(AudioErrorCode errorCode) {
                logMessage("joinVoip failed with errorCode=" + errorCode);
                if (asyncCallback != null) {
                    // The engine's error code is wrapped as an Audio component error, passing its
                    // numeric value through getValue.
                    MeetError error = MeetErrorFactory.create(MeetSdkTypes.ComponentType.Audio, 0, errorCode.getValue());
                    asyncCallback.onFailed(error);
                }
            }
        });
    }

    private void initAudioController() {
        try {
            // The listener is created before getInstance so the engine is given a non-null
            // listener.
            createEventListener();
            audioController = AudioController.getInstance(context, eventListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private NetworkProxy buildProxy() {
        NetworkProxy proxy = null;
        // A proxy is built only when ProxyManager has one and its host string is non-empty. For
        // example, a host of "" gives null, and the engine is called without a proxy.
        if (ProxyManager.getInstance().getProxy() != null && !TextUtils.isEmpty(ProxyManager.getInstance().getProxy().proxy)) {
            proxy = new NetworkProxy();
            proxy.proxy = ProxyManager.getInstance().getProxy().proxy;
            proxy.port = ProxyManager.getInstance().getProxy().port;
            proxy.authorization = ProxyManager.getInstance().getProxy().authorization;
            proxy.name = ProxyManager.getInstance().getProxy().name;
            proxy.pass = ProxyManager.getInstance().getProxy().pass;
            proxy.httpEnabled = ProxyManager.getInstance().getProxy().httpEnabled;
            proxy.httpsEnabled = ProxyManager.getInstance().getProxy().httpsEnabled;
            proxy.socket5Enabled = ProxyManager.getInstance().getProxy().socket5Enabled;
        }
        return proxy;
    }

    @Override
    public void quitVoip(final AsyncCallback<Void> callback) {
        // If there is no engine, nothing is sent and the callback is not called. Otherwise success
        // and failure are handled the same way: release the left listener, then either complete
        // the callback or run a full cleanup when no callback was given.
        Log.i(TAG, "quitVoip mAudioController=" + audioController);
        logMessage("quitVoip mAudioController=" + audioController);

        if (!componentValid) {
            Log.w(TAG, "quitVoip failed because of invalid component");
        }

        if (audioController != null) {
            audioController.leaveAudio(new ApiCallback() {
                @Override
                public void onSuccess() {
                    logMessage("quitVoip successfully");
                    releaseCallback();
                    if (callback != null) {
                        callback.onCompleted(null);
                    } else {
                        cleanup();
                    }
                }

                @Override
                public void onFailed(AudioErrorCode errorCode) {
                    logMessage("quitVoip failed with errorCode=" + errorCode);
                    releaseCallback();
                    if (callback != null) {
                        callback.onCompleted(null);
                    } else {
                        cleanup();
                    }
                }
            });
        }
    }


    private void cleanupAudio() {
        // Releases the engine singleton without calling leaveAudio first. componentValid is reset
        // only when an engine existed.
        logMessage("cleanupAudio mAudioController=" + audioController);
        if (audioController != null) {
            Log.w(TAG, "cleanupAudio");
            AudioController.releaseInstance();
            audioController = null;
            componentValid = false;
        }

        if (sessionInteractor != null) {
            Log.d(TAG, "cleanupAudio updateAudioComponentStatus to null");
            ((SessionRoster) sessionInteractor.getMeetBinder()).updateAudioComponentStatus((Participant.AudioStatus) null);
        }
    }

    @Override
    public void muteSelf(final AsyncCallback<Void> callback) {
        // Needs componentValid, and fails with code 260 otherwise. On success it records Mute in
        // selfStatus and on the meet roster, so a reconnect rejoins muted. On failure selfStatus
        // is left as it was.
        Log.w(TAG, "muteSelf callback=" + callback);
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(260));
            }
            Log.e(TAG, "muteSelf failed because of invalid component");
            logMessage("muteSelf failed because of invalid component");
            return;
        }

        audioController.muteSelf(new ApiCallback() {
            @Override
            public void onSuccess() {
                logMessage("MuteSelf successfully!");
                selfStatus = Participant.AudioStatus.Mute;
                // The roster update is skipped when no interactor or meet binder is attached, but
                // selfStatus is still set.
                if (sessionInteractor != null && sessionInteractor.getMeetBinder() != null) {
                    Log.d(TAG, "muteSelf updateAudioComponentStatus to Mute");
                    ((SessionRoster) sessionInteractor.getMeetBinder()).updateAudioComponentStatus(Participant.AudioStatus.Mute);
                }

                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(AudioErrorCode errorCode) {
                logMessage("MuteSelf Failed with error code=" + errorCode);
                if (callback != null) {
                    callback.onFailed(MeetErrorFactory.create(MeetSdkTypes.ComponentType.Audio, 0, errorCode.getValue()));
                }
            }
        });
    }

    @Override
    public void unmuteSelf(final AsyncCallback<Void> callback) {
        // Mirrors muteSelf: it needs componentValid and fails with code 260 otherwise. On success
        // it records Unmute in selfStatus and on the roster.
        Log.w(TAG, "unmuteSelf mComponentValid=" + componentValid);
        logMessage("unmuteSelf mComponentValid=" + componentValid);
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(260));
            }
            Log.e(TAG, "unmuteSelf failed because of invalid component");
            logMessage("unmuteSelf failed because of invalid component");
            return;
        }

        audioController.unmuteSelf(new ApiCallback() {
            @Override
            public void onSuccess() {
                logMessage("unmuteSelf onSuccess");
                selfStatus = Participant.AudioStatus.Unmute;
                if (sessionInteractor != null && sessionInteractor.getMeetBinder() != null) {
                    Log.d(TAG, "unmuteSelf updateAudioComponentStatus to Unmute");
                    ((SessionRoster) sessionInteractor.getMeetBinder()).updateAudioComponentStatus(Participant.AudioStatus.Unmute);
                }
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(AudioErrorCode errorCode) {
                logMessage("unmuteSelf failed with errorCode=" + errorCode);
                if (callback != null) {
                    callback.onFailed(MeetErrorFactory.create(MeetSdkTypes.ComponentType.Audio, 0, errorCode.getValue()));
                }
            }
        });
    }

    /**
     * The result is reported as a boolean. Only an invalid component goes through onFailed, with
     * code 260. A missing engine or an engine failure completes with false.
     */
    public void sendDTMF(char dtmf, final AsyncCallback<Boolean> callback) {
        Log.w(TAG, "sendDTMF " + dtmf);
        logMessage("sendDTMF " + dtmf);
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(260));
            }
            Log.e(TAG, "sendDTMF failed because of invalid component");
            return;
        }

        // With no engine, a callback gets false. Without a callback, the method simply returns.
        if (audioController == null) {
            if (callback != null) {
                Log.w(TAG, "sendDTMF but mAudioController == null");
                callback.onCompleted(false);
            }
            return;
        }

        audioController.sendDTMF(dtmf, new ApiCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onCompleted(true);
                }
            }

            @Override
            public void onFailed(AudioErrorCode errorCode) {
                if (callback != null) {
                    callback.onCompleted(false);
                }
            }
        });
    }

    /**
     * Looks up the participant's roster by key and mutes it by that roster's SSRC. Engine failures
     * reach the callback as onFailed with a null error object, and the code goes only to the log.
     */
    public void mutePeer(String key, final AsyncCallback<Boolean> callback) {
        logMessage("mutePeer");
        if (!isComponentValid()) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(260));
            }
            logMessage("mutePeer component is invalid");
            return;
        }

        final SessionRoster roster = (SessionRoster) sessionInteractor.getBinderByKey(key);
        // A key that matches no roster returns without calling the callback or the engine.
        if (roster != null) {
            audioController.mutePeer(roster.getSsrc(), new ApiCallback() {
                @Override
                public void onSuccess() {
                    if (callback != null) {
                        callback.onCompleted(true);
                    }
                }

                @Override
                public void onFailed(AudioErrorCode errorCode) {
                    if (callback != null) {
                        callback.onFailed(null);
                    }
                    logMessage("mutePeer failed code=" + errorCode);
                }
            });
        }
    }

    /**
     * Same flow as mutePeer, but unmutes the roster's SSRC. Failures are likewise reported with a
     * null error object.
     */
    public void unmutePeer(String key, final AsyncCallback<Boolean> callback) {
        logMessage("unmutePeer");
        if (!isComponentValid()) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(260));
            }
            logMessage("unmutePeer component is invalid");
            return;
        }
        final SessionRoster roster = (SessionRoster) sessionInteractor.getBinderByKey(key);
        if (roster != null) {
            audioController.unmutePeer(roster.getSsrc(), new ApiCallback() {
                @Override
                public void onSuccess() {
                    if (callback != null) {
                        callback.onCompleted(true);
                    }
                }

                @Override
                public void onFailed(AudioErrorCode errorCode) {
                    if (callback != null) {
                        callback.onFailed(null);
                    }
                    logMessage("unmutePeer failed code=" + errorCode);
                }
            });
        }
    }

    /**
     * Needs componentValid, and fails with code 260 otherwise. An engine failure is reported as
     * onFailed with a null error.
     */
    public void muteAll(final AsyncCallback<Boolean> callback) {
        logMessage("muteAll");
        if (!isComponentValid()) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(260));
            }
            logMessage("muteAll component is invalid");
            return;
        }
        audioController.muteAll(new ApiCallback() {
            @Override
            public void onSuccess() {
                logMessage("muteAll onSuccess");
                if (callback != null) {
                    callback.onCompleted(true);
                }
            }

            @Override
            public void onFailed(AudioErrorCode errorCode) {
                logMessage("muteAll failed with errorCode=" + errorCode);
                if (callback != null) {
                    callback.onFailed(null);
                }
            }
        });
    }


    /**
     * Maps the engine's per-SSRC status onto the SDK enum. Examples: Muted gives Mute, Unmuted
     * gives Unmute, and NotJoin or any other value gives None. With no engine or an invalid
     * component the result is None without asking the engine.
     */
    public Participant.AudioStatus getAudioStatusBySSRC(long ssrc) {
        logMessage("getAudioStatusBySSRC ssrc=" + ssrc + " mAudioController=" + audioController);
        if (audioController == null || (!isComponentValid())) {
            return Participant.AudioStatus.None;
        }

        AudioStatus as = audioController.getAudioStatusBySSRC(ssrc);
        switch (as) {
            case NotJoin:
                return Participant.AudioStatus.None;
            case Muted:
                return Participant.AudioStatus.Mute;
            case Unmuted:
                return Participant.AudioStatus.Unmute;
            default:
                return Participant.AudioStatus.None;
        }
    }

    /**
     * Returns 0 when there is no engine. The value is boxed as a Long.
     */
    public Long getLocalSsrc() {
        if (audioController != null) {
            return audioController.getSSRC();
        }
        return 0l;
    }

    /**
     * Every value is read from session properties keyed by the user's email, with "" as the second
     * argument. It dereferences session, sessionInteractor and its meet binder, so it is only
     * valid between initWith and cleanup.
     */
    private AudioConfig buildAudioConfig() {
        AudioConfig audio_conf = new AudioConfig();

        String email = sessionInteractor.getEmail();
        audio_conf.tpConfig.meetId = session.getPropertyStringValue(email, "", "audio_conf_id");
        audio_conf.tpConfig.token = session.getPropertyStringValue(email, "", "audio_conf_token");
        audio_conf.tpConfig.serverAddr = session.getPropertyStringValue(email, "", "audio_conf_server_name");
        String serverUrl = session.getPropertyStringValue(email, "", "audio_conf_server_url");
        logMessage("Audio server url: " + serverUrl);
        audio_conf.tpConfig.serverUrl = serverUrl;
        audio_conf.tpConfig.rosterId = sessionInteractor.getMeetBinder().getRosterId();

        // The long property values are cast down to int for the port fields.
        audio_conf.tpConfig.udpPort = (int) session.getPropertyLongValue(email, "", "audio_udp_port");
        audio_conf.tpConfig.tcpPort = (int) session.getPropertyLongValue(email, "", "audio_tcp_port");
        String edgeServerAddrs = session.getPropertyStringValue(email, "", "audio_edge_servers");

        audio_conf.tpConfig.zone = session.getPropertyStringValue(email, "", "user_zone");
        audio_conf.tpConfig.fingerprint = session.getPropertyStringValue(email, "", "fingerprint");
        Log.i(TAG, "QueryAudioConfInfo and zone is " + audio_conf.tpConfig.zone);

        EdgeServerInfo eachServer = new EdgeServerInfo();
        // The edge server list is a JSON array string. A parse error is printed and stops the
        // loop, but entries added before it stay, and the config is still returned.
        if (!TextUtils.isEmpty(edgeServerAddrs)) {
            // each entry: availability_Zone, server_addr, port, tcp_port
            try {
                JSONArray edges = new JSONArray(edgeServerAddrs);
                for (int i = 0; i < edges.length(); i++) {
                    JSONObject jobj = edges.getJSONObject(i);
                    eachServer.avaiabilityZone = jobj.getString("availability_Zone");
                    eachServer.serverAddr = jobj.getString("server_addr");
                    eachServer.udpPort = jobj.getInt("port");
                    eachServer.tcpPort = jobj.getInt("tcp_port");
                    audio_conf.tpConfig.addEdgeServer(eachServer);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The token is replaced by "***" so it never reaches the local or server log.
        String output = String.format(
                "queryAudioConfInfo meetId=%s, token=%s, serverAddr=%s, zone=%s, rosterId=%s edgeServer=%s",
                audio_conf.tpConfig.meetId, "***", audio_conf.tpConfig.serverAddr, audio_conf.tpConfig.zone,
                audio_conf.tpConfig.rosterId, eachServer);
        Log.i(TAG, output);
        this.logMessage(output);

        return audio_conf;
    }

    /**
     * @return true if the audio server info is not available.
     */
    private boolean isServerInfoMissing() {
        // Audio server address: EMPTY means, it is UNKNOWN
        // Audio server url? EMPTY means, it is UNKNOWN
        String addr = session.getPropertyStringValue(sessionInteractor.getEmail(), "", "audio_conf_address");
        String url = session.getPropertyStringValue(sessionInteractor.getEmail(), "", "audio_conf_server_url");
        logMessage("serverInfoNotReady(): serverAddress is " + addr + ", serverUrl=" + url);
        Log.i(TAG, "serverInfoNotReady(): serverAddress={}, serverUrl={}", addr, url);
        // Info counts as missing only when both values are empty. For example, an empty address
        // with a set URL returns false, and the join goes ahead.
        return TextUtils.isEmpty(addr) && TextUtils.isEmpty(url);
    }

    private void createEventListener() {
        // Guard that keeps one listener across repeated engine creations.
        if (eventListener != null) return;

        eventListener = new OnACEventListener() {
            @Override
            public void onACStatusNotification(AudioController ac, AudioSessionState state) {
                // States not listed here are ignored.
                switch (state) {
                    case Joined:
                        Log.w(TAG, "onACStatusNotification Joined ");
                        logMessage("onACStatusNotification joined");
                        // This is the only place componentValid becomes true, so operations gated
                        // on it wait for this notification and not for the joinAudio callback.
                        componentValid = true;
                        if (meetCallback != null)
                            meetCallback.onJoined(AudioProviderImpl.this);
                        break;
                    case Left:
                        Log.i(TAG, "onACStatusNotification Left");
                        logMessage("onACStatusNotification Left");
                        // Clearing selfStatus stops a reconnect from rejoining, and the left
                        // listener fires once.
                        selfStatus = Participant.AudioStatus.None;
                        releaseCallback();
                        break;
                    case Joining:
                        Log.i(TAG, "onACStatusNotification Joining");
                        if (meetCallback != null)
                            meetCallback.onJoining(AudioProviderImpl.this);
                        break;
                    case Leaving:
                        Log.i(TAG, "onACStatusNotification leaving");
                        break;
                }
            }

            @Override
            public void onACError(AudioController a, AudioErrorCode code) {
                // The left listener is notified before the error reaches meetCallback.
                // componentValid is not changed, so later calls still reach the engine.
                Log.e(TAG, "onACError code=" + code);
                logMessage("onACError code=" + code);
                MeetError error = MeetErrorFactory.create(MeetSdkTypes.ComponentType.Audio, 0, code.getValue());
                releaseCallback();
                if (meetCallback != null) {
                    meetCallback.onError(AudioProviderImpl.this, error);
                }
            }

            @Override
            public void onACRosterNetworkInfo(AudioController a, final AudioRosterNetwork[] mxRosterNetworks) {
                // Each SSRC is mapped to a participant through the interactor, and unknown SSRCs
                // are logged and dropped. For example, three entries with one unknown SSRC give
                // two events. The list is delivered even if every entry was dropped.
                Log.i(TAG, "onACNetworkIndication mxRosterNetworks size= " + mxRosterNetworks.length);
                if (mxRosterNetworks == null || mxRosterNetworks.length <= 0) return;

                ArrayList<AudioSession.MeetUserEvent> events = new ArrayList<>();
                for (int i = 0; i < mxRosterNetworks.length; i++) {
                    AudioSession.MeetUserEvent evt = new AudioSession.MeetUserEvent();
                    Participant participant = sessionInteractor.getBinderById(mxRosterNetworks[i].ssrc);
                    if (participant != null) {
                        evt.participant = participant;
                        evt.quality = AudioSession.NetworkQuality.fromValue(mxRosterNetworks[i].quality.getValue());
                        events.add(evt);
                    } else {
                        Log.e(TAG, "onACRostersNetwork can't find the participant! ssrc=" + mxRosterNetworks[i].ssrc);
                    }
                }

                if (meetCallback != null) {
                    meetCallback.onNetworkQuality(AudioProviderImpl.this, events);
                }
            }

            @Override
            public void onACActiveSpeakers(AudioController a, final long[] active_ssrcs) {
                // An empty or null speaker list is not forwarded. Otherwise each SSRC's lookup
                // result is added as returned, in the order of active_ssrcs.
                Log.i(TAG, "");
                logMessage("onACStreamActivedSpeakers speakers=" + Arrays.toString(active_ssrcs));
                if (active_ssrcs == null || active_ssrcs.length == 0) {
                    return;
                }

                if (meetCallback != null) {
                    ArrayList<Participant> listSpeakers = new ArrayList<>();
                    for (int i = 0; i < active_ssrcs.length; i++) {
                        listSpeakers.add(sessionInteractor.getBinderById(active_ssrcs[i]));
                    }
                    meetCallback.onActiveSpeakers(AudioProviderImpl.this, listSpeakers);
                }
            }

            @Override
            public void onACDeviceVolumeLevel(AudioController a, long speaker, long microphone) {
                Log.i(TAG, "onACDeviceVolumeLevel speaker= " + speaker + " micphone=" + microphone);
            }

            @Override
            public void onACRostersUpdated(AudioController a, List<AudioRoster> roster) {
                Log.d(TAG, "onACRosterUpdated roster count:" + roster.size() + " mLiveSessionInteractor=" + sessionInteractor);
                logMessage("onACRosterUpdated roster count:" + roster.size() + " mLiveSessionInteractor=" + sessionInteractor);
                if (rosterListener != null) {
                    rosterListener.onRostersUpdated(roster);
                }

                for (AudioRoster r : roster) {
                    if (audioController.getSSRC() == r.ssrc) {
                        logMessage("onACRosterUpdated selfAudio status changed r.isMuted=" + r.isMuted);
                        selfStatus = r.isMuted ? Participant.AudioStatus.Mute : Participant.AudioStatus.Unmute;
                        break;
                    }
                }
            }

            @Override
            public void onACRostersLeft(AudioController a, List<AudioRoster> roster) {
                Log.d(TAG, "onACRosterLeft roster" + roster + " mLiveSessionInteractor=" + sessionInteractor);
                logMessage("onACRosterLeft roster" + roster + " mLiveSessionInteractor=" + sessionInteractor);
                if (rosterListener != null) {
                    rosterListener.onRostersLeft(roster);
                }
                for (AudioRoster r : roster) {
                    if (audioController.getSSRC() == r.ssrc) {
                        logMessage("onACRosterLeft selfAudio status changed to left ");
                        selfStatus = Participant.AudioStatus.None;
                        break;
                    }
                }
            }
        };
    }

    private void releaseCallback() {
        // notify the listener once, then drop it
        if (providerCallback != null) {
            providerCallback.onLeft(this);
            providerCallback = null;
        }
    }

    /**
     * The audio engine of this provider, or null before VoIP is joined.
     */
    public AudioController getAudioController() {
        return audioController;
    }
}
