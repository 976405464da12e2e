/*
 * Connects a meeting session to the AVProvider video engine and keeps the set of video tracks,
 * keyed by roster id, that the app sees. init must run first: it stores the session objects and
 * subscribes to board events. joinVideo then either joins right away or, when the server address
 * and URL properties are still empty, marks a pending join that the onVideoStarted event retries.
 * A join reads the video settings from session properties, copies the current ProxyManager proxy,
 * and calls provider.joinVideo. The AVProvider sink callbacks then add, update and remove tracks
 * and forward each change to the listener. quitVideo and cleanup tear everything down and clear
 * the session references, so init is needed again before another join.
 */
package com.belrazo.meetsdk.video;

import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.BoardEventSubscriber;
import com.belrazo.isdk.SdkApi;
import com.belrazo.meetsdk.AsyncCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSdkTypes;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.VideoCapture;
import com.belrazo.meetsdk.VideoSettings;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.meetsdk.error.MeetErrors;
import com.belrazo.meetsdk.proxy.MeetErrorFactory;
import com.belrazo.meetsdk.proxy.ProxyManager;
import com.belrazo.meetsdk.session.ConnectionListener;
import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxvideo.AVProvider;
import com.belrazo.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class VideoComponent implements ConnectionListener,
                                       VideoProviderListener,
                                       AVProvider.IAVProviderSink {
    private static final String TAG = "c";

    private Context context;

    //Video Client module
    private AVProvider provider;
    private SdkApi sessionInfo;
    private BinderService liveSessionModel;
    private CameraCapture cameraCapture;
    private BoardEventSubscriber videoModel;
    private VideoAttachManager spotlightTrack;
    /**
     * Maps each roster id to at most one track. The local user's track is stored here as well as
     * in cameraCapture.
     */
    private ConcurrentHashMap<String, VideoTrack> tracks;
    /**
     * Receives every video event. It is replaced on each joinVideo call.
     */
    private VideoSettings.VideoConfig listener;
    /**
     * Told when the component leaves, whether through quitVideo or onAVError. cleanup does not
     * notify it.
     */
    private VideoProviderListener.VideoLeftListener stateListener;

    /**
     * Reused across joins; applyVideoConfig overwrites its fields before every provider.joinVideo
     * call.
     */
    private AVProvider.VideoConfig videoConfig = new AVProvider.VideoConfig();
    /**
     * Set only when the engine reports the Joined status, and cleared by leaveVideoInternal. Most
     * public operations refuse to run while it is false.
     */
    private boolean joined = false;

    // set while waiting for the server info before joining
    private boolean joining = false;
    /**
     * Called once, when the join finishes or fails, and then set to null so it cannot fire twice.
     */
    private AsyncCallback<Void> joinCallback;

    public VideoComponent(Context context) {
        this.context = context;
    }

    public void init(SdkApi sessionInfo, BinderService liveSessionModel) {
        this.sessionInfo = sessionInfo;
        this.liveSessionModel = liveSessionModel;
        this.cameraCapture = new CameraCapture(this);
        // A concurrent map is used, so the engine callbacks and the app's reads of getTracks can
        // touch the tracks at the same time.
        this.tracks = new ConcurrentHashMap<String, VideoTrack>();

        //Init Video model
        videoModel = new BoardEventSubscriber(this.sessionInfo, this.liveSessionModel.getEmail());
        videoModel.setVideoListener(new BoardEventSubscriber.VideoListener() {
            @Override
            public void onVideoStarted() {
                // The retry happens only when a join is waiting for server info; started events at
                // other times are ignored.
                if(joining) {
                    joinVideoInternal();
                }
            }
        });

        videoModel.subscribeEvents();
    }

    @Override
    public VideoCapture getCameraCapture() {
        // Until the join is confirmed, callers get null, not the capture object that init already
        // created.
        if (!this.joined) {
            Log.e(TAG, "Component invalid return null cameracapture!");
            return null;
        }
        return this.cameraCapture;
    }

    @Override
    public List<VideoTrack> getTracks() {
        if (!this.joined) {
            Log.e(TAG, "Component invalid return empty track list!");
            return new ArrayList<VideoTrack>();
        }

        // Returns a copy, so later track changes do not alter a list the caller already holds.
        return new ArrayList<VideoTrack>(this.tracks.values());
    }

    public void joinVideo(VideoSettings.VideoConfig listene, AsyncCallback<Void> callback) {
        Log.w(TAG, "joinVideo");
        // A provider exists only after a join has begun, so a second join fails with error 1282. A
        // join that is still waiting for server info has no provider yet, so a repeated call then
        // replaces the stored callback and listener.
        if (provider != null) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(1282));
            }
            Log.e(TAG, "Already joined video");
            return;
        }

        this.joinCallback = callback;
        this.listener = listene;

        joinVideoInternal();
    }

    @Override
    public void quitVideo(AsyncCallback<Void> callback) {
        Log.w(TAG, "quitVideo");
        if (!this.joined) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(260));
            }
            return;
        }

        // A null callback becomes a null engine callback, so leaving proceeds without reporting
        // back.
        AVProvider.ApiCallback SDKCallback = toApiCallback(callback);
        leaveVideoInternal(SDKCallback);

        if (this.stateListener != null) {
            stateListener.onLeft(this);
        }
    }

    @Override
    public void setSpotlight(VideoTrack track, AsyncCallback<Void> callback) {
        if (!this.joined) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(260));
            }
            Log.e(TAG, "Set spotlight track failed because of invalid component");
            return;
        }

        AVProvider.ApiCallback SDKCallback = toApiCallback(callback);

        // The track must be a VideoAttachManager, because its roster id is read through that type.
        if (track != null) {
            VideoAttachManager galaxyTrack = (VideoAttachManager) track;
            String rosterId = galaxyTrack.getRoster().getRosterId();
            //double check the rosterID
            if (!this.tracks.containsKey(rosterId)) {
                Log.e(TAG, "setSpotlight, Can not find such track");
                if (callback != null) {
                    callback.onCompleted(null);
                }
                return;
            }

            //set spotlight
            this.provider.setSpotlight(rosterId, SDKCallback);
            Log.i(TAG, "setSpotlight, Set spotlight to rosterID " + rosterId);
            // The local spotlight is updated without waiting for the engine; onAVSpotlightChanged
            // later sets it again from the engine's view.
            spotlightTrack = galaxyTrack;
        } else {
            this.provider.setSpotlight(null, SDKCallback);
            Log.i(TAG, "setSpotlight, Cancle the spotlight");
            this.spotlightTrack = null;
        }
    }

    @Override
    public void onAVStatus(AVProvider imp, AVProvider.MXVideoStatus status, boolean isPresenter) {
        Log.i(TAG, "onAVStatus, status=" + status);
        logToServer("onAVStatus, status=" + status);
        // Only the Joined and Joining statuses reach the listener; any other status is only
        // logged.
        if(AVProvider.MXVideoStatus.kAVVideoStatusJoined == status) {
            joined = true;

            if (this.listener != null) {
                this.listener.onVideoJoined(this);
            }
        } else if(AVProvider.MXVideoStatus.kAVVideoStatusJoining == status) {
            if (this.listener != null) {
                this.listener.onVideoJoining(this);
            }
        }
    }

    @Override
    public void onAVError(AVProvider imp, AVProvider.AVErrorCode error) {
        Log.i(TAG, "onAVError, code=" + error);
        logToServer("onAVError, code=" + error);
        // The engine's numeric code is wrapped as a Video component error; 0 is passed as the
        // second argument.
        MeetError meetError = MeetErrorFactory.create(MeetSdkTypes.ComponentType.Video, 0, error.getValue());

        // The state listener hears about the leave before the app listener gets the error. Nothing
        // here releases the provider or clears joined.
        if (this.stateListener != null) {
            stateListener.onLeft(this);
        }

        if (this.listener != null) {
            listener.onVideoError(this, meetError);
        }
    }

    @Override
    public void onAVBroadcasted(AVProvider imp, boolean isBroadcast, String rosterID) {
        Log.i(TAG, "onAVVideoBroadcasted, rosterID=" + rosterID + " broadcasted=" + isBroadcast);
        if (this.liveSessionModel == null) {
            Log.w(TAG, "onAVVideoBroadcasted, mLiveSessionModel == null!");
            return;
        }

        Participant participant = this.liveSessionModel.getBinderByKey(rosterID);
        // An unknown participant is ignored unless a track already exists for that roster id. In
        // that case the event goes to the peer path, where a stop event can still remove the
        // track.
        if (participant == null) {
            Log.w(TAG, "onAVVideoBroadcasted and participant = null");
            if (!this.tracks.containsKey(rosterID)) {
                return; //strange case
            }
        }

        if (participant != null && participant.isMyself()) {
            onSelfVideoBroadcasted(isBroadcast, rosterID);
        } else {
            onPeerVideoBroadcasted(isBroadcast, rosterID);
        }
    }

    /**
     * Callback routine to handle blocked event for specified peer
     * @param imp: [Input] The platform specific provider
     * @param isBlocked: [Input] If the specified ID is blocked or unblocked
     * @param rosterID  : [Input] The Roster ID this notification regards to
     * @return none
     */
    @Override
    public void onAVBlockedStatus(AVProvider imp, boolean isBlocked, String rosterID) {
        Log.i(TAG, "onAVVideoBlockedStatus, rosterID=" + rosterID + " isBlocked=" + isBlocked);
        logToServer("onAVVideoBlockedStatus, rosterID=" + rosterID + " isBlocked=" + isBlocked);
        if (this.tracks.containsKey(rosterID)) {
            VideoAttachManager track = (VideoAttachManager)this.tracks.get(rosterID);
            // The isBlocked flag is passed unchanged both to setActive and to the listener.
            track.setActive(isBlocked);

            //call listener
            if (this.listener != null) {
                this.listener.onVideoBlockStatusChanged(this, track, isBlocked);
            }
        } else {
            Log.w(TAG, "onAVVideoBlockedStatus, Can not find the track");
        }
    }

    /**
     * Callback routine to handle size change event for specified peer
     * @param imp: [Input] The platform specific provider
     * @param width : [Input] the new video width
     * @param height : [Input] the new video height
     * @param rosterID  : [Input] The Roster ID this notification regards to
     * @return none
     */
    @Override
    public void onAVSizeChanged(AVProvider imp, int width, int height, String rosterID) {
        Log.i(TAG, "onAVVideoSizeChanged, rosterID=" + rosterID + " width=" + width + " height=" + height);
        logToServer("onAVVideoSizeChanged, rosterID=" + rosterID + " width=" + width + " height=" + height);
        if (this.tracks.containsKey(rosterID)) {
            VideoAttachManager track = (VideoAttachManager)this.tracks.get(rosterID);
            VideoTrack.RenderParams size = new VideoTrack.RenderParams();
            size.width =  width;
            size.height = height;
            track.setRenderParams(size);

            //call listener
            if (this.listener != null) {
                this.listener.onVideoSizeChanged(this, track, size);
            }
        } else {
            Log.w(TAG, "onAVVideoSizeChanged, Can not find the track");
        }
    }

    /**
     * Callback routine to handle the active-speaker changing event
     * @param imp: [Input] The platform specific provider
     * @param rosterID : [Input] the rosterID of the new active-speaker
     * @return none
     */
    @Override
    public void onAVActiveSpeakerChanged(AVProvider imp, String rosterID) {
        Log.i(TAG, "onAVVideoActiveSpeakerChanged, rosterID=" + rosterID);
        logToServer("onAVVideoActiveSpeakerChanged, rosterID=" + rosterID);
        VideoAttachManager galaxyTrack = null;
        if (!this.tracks.containsKey(rosterID)) {
            Log.w(TAG, "onAVVideoActiveSpeakerChanged, Can not find the track");
        } else {
            galaxyTrack = (VideoAttachManager)this.tracks.get(rosterID);
        }

        //call listener
        if (this.listener != null) {
            // The listener is still called when the roster id has no track; it then receives a
            // null track together with the raw roster id.
            this.listener.onActiveSpeakerChanged(this, galaxyTrack, rosterID);
        }
    }

    /**
     * Callback routine to handle the spotlighted peer
     * @param imp: [Input] The platform specific provider
     * @param rosterID : [Input] the rosterID of the spotlighted peer
     * @return none
     */
    @Override
    public void onAVSpotlightChanged(AVProvider imp, String rosterID) {
        Log.i(TAG, "onAVVideoSpotlightChanged, rosterID=" + rosterID);
        logToServer("onAVVideoSpotlightChanged, rosterID=" + rosterID);
        VideoAttachManager galaxyTrack = null;
        // A null roster id means the spotlight was cleared. An unknown non-null id returns early,
        // leaving the current spotlight in place and the listener uncalled.
        if (rosterID != null) {
            if (!this.tracks.containsKey(rosterID)) {
                Log.w(TAG, "onAVVideoSpotlightChanged, Can not find the track");
                return;
            }
            galaxyTrack = (VideoAttachManager)this.tracks.get(rosterID);
        }

        //keep current spotlight
        this.spotlightTrack = galaxyTrack;

        //call listener
        if (this.listener != null) {
            this.listener.onSpotlightChanged(this, galaxyTrack);
        }
    }

    /**
     * Callback routine when self video is enabled.
     * @param imp: [Input] The platform specific provider
     * @param isEnabled : [Input]  whether a video context is opened
     * @return none
     */
    @Override
    public void onAVSelfVideoEnabled(AVProvider imp, boolean isEnabled) {
        Log.i(TAG, "onAVVideoSelfVideoEnabled, isEnabled=" + isEnabled);

        if (this.liveSessionModel == null) {
            Log.w(TAG, "onAVVideoSelfVideoEnabled, mLiveSessionModel == null!");
            return;
        }

        Participant participant = this.liveSessionModel.getMeetBinder();
        if (isEnabled) {
            // An existing local track is reused, so onVideoTrackAdded fires only when the track is
            // first created.
            VideoAttachManager track = (VideoAttachManager)this.cameraCapture.getLocalTrack();
            if (track == null) {
                track = new VideoAttachManager(this);
                track.setSource(VideoTrack.Source.Local);
                track.setRoster(participant);

                //keep in camera capture and add to list
                if (this.tracks.containsKey(participant.getRosterId())) {
                    this.tracks.remove(participant.getRosterId());
                }
                this.tracks.put(participant.getRosterId(), track);
                this.cameraCapture.setLocalTrack(track);

                if (this.listener != null) {
                    Log.i(TAG, "onAVVideoSelfVideoEnabled, onVideoTrackAdded rosterID=" + participant.getRosterId());
                    this.listener.onVideoTrackAdded(this, track);
                }
            }
            track.setActive(true);

            //change the onVideoBlockStatusChanged status
            if (this.listener != null) {
                Log.i(TAG, "onAVVideoSelfVideoEnabled, onVideoBlockStatusChanged - isBlocked=true rosterID=" + participant.getRosterId());
                // This is reported on every enable, including when the local track already
                // existed.
                this.listener.onVideoBlockStatusChanged(this, track, true);
            }
        } else {
            if (this.cameraCapture.getLocalTrack() == null) {
                Log.e(TAG, "onAVVideoSelfVideoEnabled, local track is null");
                return;
            }
            VideoAttachManager track = (VideoAttachManager)this.cameraCapture.getLocalTrack();

            //remove from camera capture and from the list
            this.cameraCapture.setLocalTrack((VideoTrack)null);
            if (this.tracks.containsKey(participant.getRosterId())) {
                this.tracks.remove(participant.getRosterId());

                if (this.listener != null) {
                    Log.i(TAG, "onAVVideoSelfVideoEnabled, onVideoTrackRemoved rosterID=" + participant.getRosterId());
                    this.listener.onVideoTrackRemoved(this, track);
                }

                track.release();
            }
        }
    }

    public AVProvider getProvider() {
        return this.provider;
    }

    public void setStateListener(VideoProviderListener.VideoLeftListener stateListener) {
        this.stateListener = stateListener;
    }

    public void cleanup() {
        Log.i(TAG, "cleanup");
        // Tears down like quitVideo, but without a caller callback and without telling the state
        // listener.
        leaveVideoInternal((AVProvider.ApiCallback)null);
    }

    public void logToServer(String message) {
        // After a leave, liveSessionModel is null, so messages go to the local log instead of the
        // server.
        if(this.liveSessionModel == null) {
            Log.w("ClientToServerLog", message);
        } else {
            liveSessionModel.postServerLog("MxVideoProviderImpl", message);
        }
    }

    private void joinVideoInternal() {
        // The join is ready when either the server address or the URL is set. If neither is set,
        // the join stays pending and a later onVideoStarted event calls this method again.
        if(this.isServerInfoNotReady()) {
            joining = true;
            return;
        }

        if (provider == null) {
            logToServer("joinVideoImp need initialize Video Module");
            try {
                // A provider is created only once per join. If creation fails, the caller gets
                // error 261 and the pending flag is cleared.
                provider = AVProvider.getInstance(context, this);
            } catch (Exception e) {
                provider = null;
                e.printStackTrace();

                if (joinCallback != null) {
                    joinCallback.onFailed(MeetErrors.create(261));
                    joinCallback = null;
                }

                joining = false;
                return;
            }
        }

        logToServer("joinVideoImp get configuration");

        applyVideoConfig();

        logToServer("joinVideoImp start joinVideo");

        NetworkProxy proxy = null;
        // The proxy is copied field by field into a new object, and only when a host name is
        // present. Later ProxyManager changes therefore do not affect a join already in progress.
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

        AVProvider.ApiCallback callback = new AVProvider.ApiCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "joinVideo onSuccess!");
                joining = false;

                if (joinCallback != null) {
                    joinCallback.onCompleted(null);
                    joinCallback = null;
                }
            }

            @Override
            public void onFailed(AVProvider.AVErrorCode error) {
                Log.d(TAG, "joinVideo onFailed, errorCode=" + error);
                joining = false;

                if (joinCallback != null) {
                    // Every engine failure is reported to the caller as error 1, whatever engine
                    // code was given.
                    joinCallback.onFailed(MeetErrors.create(1));
                    joinCallback = null;
                }
            }
        };
        provider.joinVideo(this.videoConfig, proxy, callback);
    }

    private void removeAllTracks() {
        //release all tracks
        for (String rosterID : ((AbstractMap<String, VideoTrack>) this.tracks).keySet()) {
            VideoAttachManager track = (VideoAttachManager)this.tracks.get(rosterID);

            //remove from the list
            this.tracks.remove(rosterID);

            if (track != null) {
                //local track or remote track
                if (track.getRoster().isMyself()) {
                    if (this.cameraCapture.getLocalTrack() != null) {
                        this.cameraCapture.setLocalTrack((VideoTrack)null);
                        this.cameraCapture.setCallback((AsyncCallback)null);
                    }
                }

                //call notify event
                if (this.listener != null) {
                    this.listener.onVideoTrackRemoved(this, track);
                }

                track.release();
            }
        }

        //clear all
        this.tracks.clear();
    }

    private void leaveVideoInternal(AVProvider.ApiCallback callback) {
        logToServer("leaveVideoImp");

        // joined is cleared first, so public calls made during teardown already see the component
        // as left.
        this.joined = false;

        if (this.videoModel != null) {
            // Cleaning up the board subscription stops onVideoStarted from starting a join on a
            // component that has been torn down.
            this.videoModel.cleanup();
            this.videoModel = null;
        }

        //remove LocalVideoTrack
        removeAllTracks();

        //destory client instance
        if (this.provider != null) {
            this.provider.leaveVideo(callback);
            // The shared engine instance is released after leaving, and the next join creates a
            // fresh one.
            AVProvider.releaseInstance();
            this.provider = null;
        }

        if (this.cameraCapture != null) {
            this.cameraCapture = null;
        }

        if (this.spotlightTrack != null) {
            this.spotlightTrack = null;
        }

        //for: simple quit case
        this.liveSessionModel = null;
        this.sessionInfo = null;
    }

    private boolean isServerInfoNotReady() {
        String email = liveSessionModel.getEmail();
        String serverAddress = sessionInfo.getPropertyStringValue(email, "", "video_conf_address");
        String serverUrl = sessionInfo.getPropertyStringValue(email, "", "video_conf_server_url");
        logToServer("serverInfoNotReady(): serverAddress is " + serverAddress + ", serverUrl=" + serverUrl);
        Log.i(TAG, "serverInfoNotReady(): serverAddress={}, serverUrl={}", serverAddress, serverUrl);

        // Example: an empty address with a non-empty URL counts as ready, and only both empty
        // counts as not ready.
        return (TextUtils.isEmpty(serverAddress) && TextUtils.isEmpty(serverUrl));
    }

    private void applyVideoConfig() {
        String email = liveSessionModel.getEmail();
        videoConfig.tpConfig.meetId = sessionInfo.getPropertyStringValue(email, "", "video_conf_id");
        videoConfig.tpConfig.serverAddr = sessionInfo.getPropertyStringValue(email, "", "video_conf_server_name");
        videoConfig.tpConfig.token = sessionInfo.getPropertyStringValue(email, "", "video_conf_token");
        String serverUrl = sessionInfo.getPropertyStringValue(email, "", "video_conf_server_url");
        logToServer("Video server url: " + serverUrl);
        videoConfig.tpConfig.serverUrl = serverUrl;

        videoConfig.tpConfig.rosterId = liveSessionModel.getMeetBinder().getRosterId();

        // The ports are read as long properties and narrowed to int.
        videoConfig.tpConfig.udpPort = (int) sessionInfo.getPropertyLongValue(email, "", "video_udp_port");
        videoConfig.tpConfig.tcpPort = (int) sessionInfo.getPropertyLongValue(email, "", "video_tcp_port");
        videoConfig.tpConfig.fingerprint = sessionInfo.getPropertyStringValue(email, "", "fingerprint");

        // Broadcast mode is always off here. quality is not set by this method, so the logged
        // value is whatever the reused config already holds.
        videoConfig.isBroadcast = false;
        videoConfig.isPresenter = sessionInfo.getPropertyBoolValue(email, "", "is_presenter");

        logToServer("queryVideoConfConfig meetID=" + videoConfig.tpConfig.meetId + " serverAddr=" + videoConfig.tpConfig.serverAddr
                + " quality=" + videoConfig.quality + " isBroadCast=" + videoConfig.isBroadcast + " isPresenter=" + videoConfig.isPresenter
                + " rosterId=" + videoConfig.tpConfig.rosterId);
    }

    private void onSelfVideoBroadcasted(boolean isBroadcast, String rosterID) {
        logToServer("onAVSelfVideoBroadcasted broadcasted=" + isBroadcast);
        // Only the start of broadcasting is handled for the user's own video. A stop event, or a
        // missing local track, changes nothing.
        if (this.cameraCapture.getLocalTrack() != null && isBroadcast) {
            VideoAttachManager track = (VideoAttachManager)this.cameraCapture.getLocalTrack();
            track.setActive(false);

            //change the onVideoBlockStatusChanged status
            if (this.listener != null) {
                Log.i(TAG, "onAVSelfVideoBroadcasted, onVideoBlockStatusChanged isBlocked=false");
                this.listener.onVideoBlockStatusChanged(this, track, false);
            }
        }
    }

    private void onPeerVideoBroadcasted(boolean isBroadcast, String rosterID) {
        logToServer("onAVPeerVideoBroadcasted broadcasted=" + isBroadcast + " rosterId=" + rosterID);
        if (this.liveSessionModel == null) {
            Log.w(TAG, "onAVPeerVideoBroadcasted, mLiveSessionModel == null!");
            return;
        }

        // A repeated start for a known roster id is ignored, which keeps one track per peer.
        if (isBroadcast) {
            if (!this.tracks.containsKey(rosterID)) {
                //create track
                VideoAttachManager track = new VideoAttachManager(this);
                track.setSource(VideoTrack.Source.Remote);

                //get the participant from isdk
                Participant participant = this.liveSessionModel.getBinderByKey(rosterID);
                track.setRoster(participant);

                //keep in list
                this.tracks.put(rosterID, track);

                if (this.listener != null) {
                    Log.i(TAG, "onAVPeerVideoBroadcasted, onVideoTrackAdded rosterID=" + rosterID);
                    this.listener.onVideoTrackAdded(this, track);
                }
            }
        } else {
            // A stop event for an unknown peer is ignored. A known peer's track is removed from
            // the map, reported, and then released.
            if (this.tracks.containsKey(rosterID)) {
                //just remove
                VideoAttachManager track = (VideoAttachManager)this.tracks.get(rosterID);
                this.tracks.remove(rosterID);

                if (this.listener != null) {
                    Log.i(TAG, "onAVPeerVideoBroadcasted, onVideoTrackRemoved rosterID=" + rosterID);
                    this.listener.onVideoTrackRemoved(this, track);
                }

                track.release();
            }
        }
    }

    public boolean isJoined() {
        return this.joined;
    }

    private static AVProvider.ApiCallback toApiCallback(final AsyncCallback<Void> callback) {
        // Returns null for a null callback. Failures are converted the same way as in onAVError.
        AVProvider.ApiCallback ret = null;

        if (callback != null) {
            ret = new AVProvider.ApiCallback() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "AVProvider.onSuccess");
                    callback.onCompleted(null);
                }

                @Override
                public void onFailed(AVProvider.AVErrorCode error) {
                    Log.i(TAG, "AVProvider.onFailed, code=" + error);
                    callback.onFailed(MeetErrorFactory.create(MeetSdkTypes.ComponentType.Video, 0, error.getValue()));
                }
            };
        }

        return ret;
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onError() {
    }

    @Override
    public void onDisconnected() {
    }
}
