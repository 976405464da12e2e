// Stand-in for the native video engine and its renderer (a device and a renderer, not rebuilt
// here). It keeps, in process, the state a video conference join has: the join and leave, this
// client's camera and broadcast, the spotlight, and which views each roster's video is requested
// into; a requested view gets a plain child in place of the decoded video. Events reach the sink
// on the main looper, as the engine's callbacks do.
package com.belrazo.mxvideo;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtp.TPConfig;

import java.util.HashMap;
import java.util.Map;

public class AVProvider {
    private static AVProvider instance;

    private final Context context;
    private final IAVProviderSink sink;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<ViewGroup, String> requestedViews = new HashMap<>();
    private MXVideoStatus status = MXVideoStatus.kAVVideoStatusLeft;
    private String selfRosterId;
    private int cameraId = -1;
    private String spotlightRosterId;

    private AVProvider(Context context, IAVProviderSink sink) {
        this.context = context;
        this.sink = sink;
    }

    public static synchronized AVProvider getInstance(Context context, IAVProviderSink sink) {
        if (instance == null) {
            instance = new AVProvider(context, sink);
        }
        return instance;
    }

    public static synchronized void releaseInstance() {
        if (instance != null) {
            instance.requestedViews.clear();
            instance = null;
        }
    }

    /**
     * Accepts the join when nothing is joined and the config names a conference server, then
     * reports Joining and Joined, and only then that the join is done.
     */
    public void joinVideo(final VideoConfig config, NetworkProxy proxy, final ApiCallback callback) {
        if (status != MXVideoStatus.kAVVideoStatusLeft) {
            fail(callback, AVErrorCode.kAVErrorInvalidState);
            return;
        }
        if (config == null || (TextUtils.isEmpty(config.tpConfig.serverAddr) && TextUtils.isEmpty(config.tpConfig.serverUrl))) {
            fail(callback, AVErrorCode.kAVErrorInvalidConfig);
            return;
        }
        selfRosterId = config.tpConfig.rosterId;
        status = MXVideoStatus.kAVVideoStatusJoining;
        handler.post(new Runnable() {
            @Override
            public void run() {
                sink.onAVStatus(AVProvider.this, MXVideoStatus.kAVVideoStatusJoining, config.isPresenter);
                if (status == MXVideoStatus.kAVVideoStatusJoining) {
                    status = MXVideoStatus.kAVVideoStatusJoined;
                    sink.onAVStatus(AVProvider.this, MXVideoStatus.kAVVideoStatusJoined, config.isPresenter);
                    succeed(callback);
                } else {
                    fail(callback, AVErrorCode.kAVErrorNotJoined);
                }
            }
        });
    }

    public void leaveVideo(ApiCallback callback) {
        if (status == MXVideoStatus.kAVVideoStatusLeft) {
            fail(callback, AVErrorCode.kAVErrorNotJoined);
            return;
        }
        for (ViewGroup view : requestedViews.keySet()) {
            view.removeAllViews();
        }
        requestedViews.clear();
        cameraId = -1;
        spotlightRosterId = null;
        status = MXVideoStatus.kAVVideoStatusLeft;
        succeed(callback);
    }

    /**
     * Turns this client's camera on and broadcasts it; with the camera already on, switches to
     * the given camera.
     */
    public void startCamera(int id, ApiCallback callback) {
        if (status != MXVideoStatus.kAVVideoStatusJoined) {
            fail(callback, AVErrorCode.kAVErrorNotJoined);
            return;
        }
        if (id < 0) {
            fail(callback, AVErrorCode.kAVErrorInvalidConfig);
            return;
        }
        final boolean wasOff = cameraId < 0;
        cameraId = id;
        if (wasOff) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sink.onAVSelfVideoEnabled(AVProvider.this, true);
                    sink.onAVBroadcasted(AVProvider.this, true, selfRosterId);
                }
            });
        }
        succeed(callback);
    }

    public void stopCamera(ApiCallback callback) {
        if (cameraId < 0) {
            fail(callback, AVErrorCode.kAVErrorInvalidState);
            return;
        }
        cameraId = -1;
        handler.post(new Runnable() {
            @Override
            public void run() {
                sink.onAVBroadcasted(AVProvider.this, false, selfRosterId);
                sink.onAVSelfVideoEnabled(AVProvider.this, false);
            }
        });
        succeed(callback);
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * The roster whose video is in the spotlight for everyone, or null.
     */
    public String getSpotlightRosterId() {
        return spotlightRosterId;
    }

    /**
     * A null roster id clears the spotlight.
     */
    public void setSpotlight(final String rosterId, ApiCallback callback) {
        if (status != MXVideoStatus.kAVVideoStatusJoined) {
            fail(callback, AVErrorCode.kAVErrorNotJoined);
            return;
        }
        spotlightRosterId = rosterId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                sink.onAVSpotlightChanged(AVProvider.this, rosterId);
            }
        });
        succeed(callback);
    }

    /**
     * Draws the roster's video into the view: the view gets one plain child that stands for the
     * decoded video.
     */
    public void requestVideo(String rosterId, VideoQuality quality, ViewGroup view, ApiCallback callback) {
        if (status != MXVideoStatus.kAVVideoStatusJoined || view == null) {
            fail(callback, AVErrorCode.kAVErrorNotJoined);
            return;
        }
        if (!requestedViews.containsKey(view)) {
            View surface = new View(context);
            surface.setBackgroundColor(Color.DKGRAY);
            view.addView(surface, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        requestedViews.put(view, rosterId);
        succeed(callback);
    }

    public void unRequestVideo(String rosterId, ViewGroup view, ApiCallback callback) {
        if (view == null || !requestedViews.containsKey(view)) {
            fail(callback, AVErrorCode.kAVErrorInvalidState);
            return;
        }
        requestedViews.remove(view);
        view.removeAllViews();
        succeed(callback);
    }

    private static void succeed(ApiCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private static void fail(ApiCallback callback, AVErrorCode code) {
        if (callback != null) {
            callback.onFailed(code);
        }
    }

    public enum MXVideoStatus {
        kAVVideoStatusJoining,
        kAVVideoStatusJoined,
        kAVVideoStatusLeft
    }

    public enum VideoQuality {
        Low,
        Standard,
        High,
        HD
    }

    public enum AVErrorCode {
        kAVErrorInvalidState(1),
        kAVErrorInvalidConfig(2),
        kAVErrorNotJoined(3);

        private final int value;

        AVErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Where the video conference is, and how to join it.
     */
    public static class VideoConfig {
        public final TPConfig tpConfig = new TPConfig();
        public VideoQuality quality = VideoQuality.Standard;
        public boolean isBroadcast;
        public boolean isPresenter;
    }

    public interface ApiCallback {
        void onSuccess();

        void onFailed(AVErrorCode error);
    }

    public interface IAVProviderSink {
        void onAVStatus(AVProvider provider, MXVideoStatus status, boolean isPresenter);

        void onAVError(AVProvider provider, AVErrorCode error);

        void onAVBroadcasted(AVProvider provider, boolean isBroadcast, String rosterId);

        void onAVBlockedStatus(AVProvider provider, boolean isBlocked, String rosterId);

        void onAVSizeChanged(AVProvider provider, int width, int height, String rosterId);

        void onAVActiveSpeakerChanged(AVProvider provider, String rosterId);

        void onAVSpotlightChanged(AVProvider provider, String rosterId);

        void onAVSelfVideoEnabled(AVProvider provider, boolean isEnabled);
    }
}
