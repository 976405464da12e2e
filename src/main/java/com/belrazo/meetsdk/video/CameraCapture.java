package com.belrazo.meetsdk.video;

import com.belrazo.meetsdk.AsyncCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSdkTypes;
import com.belrazo.meetsdk.VideoCapture;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.meetsdk.camera.CameraFacing;
import com.belrazo.meetsdk.error.MeetErrors;
import com.belrazo.meetsdk.proxy.MeetErrorFactory;
import com.belrazo.mxvideo.AVProvider;
import com.belrazo.util.Log;

/**
 * This device's camera in a joined video. Starting it asks the video engine to capture and
 * broadcast; the engine then reports the local track, which VideoComponent keeps here.
 */
public class CameraCapture implements VideoCapture {
    private static final String TAG = "b";

    private final VideoComponent component;
    private VideoTrack localTrack;
    /**
     * The caller of the start in progress; dropped with the tracks when the video is left.
     */
    private AsyncCallback callback;
    private CameraFacing facing;

    public CameraCapture(VideoComponent component) {
        this.component = component;
    }

    public VideoTrack getLocalTrack() {
        return localTrack;
    }

    public void setLocalTrack(VideoTrack track) {
        this.localTrack = track;
    }

    public void setCallback(AsyncCallback callback) {
        this.callback = callback;
    }

    @Override
    public CameraFacing getFacing() {
        return facing;
    }

    @Override
    public void start(final CameraFacing cameraFacing, AsyncCallback<Void> startCallback) {
        AVProvider provider = component.getProvider();
        if (provider == null || cameraFacing == null) {
            Log.e(TAG, "start camera failed, provider=" + provider + " facing=" + cameraFacing);
            if (startCallback != null) {
                startCallback.onFailed(MeetErrors.create(provider == null ? 260 : 2));
            }
            return;
        }
        callback = startCallback;
        provider.startCamera(cameraFacing.ordinal(), new AVProvider.ApiCallback() {
            @Override
            public void onSuccess() {
                facing = cameraFacing;
                complete(null);
            }

            @Override
            public void onFailed(AVProvider.AVErrorCode error) {
                complete(MeetErrorFactory.create(MeetSdkTypes.ComponentType.Video, 0, error.getValue()));
            }
        });
    }

    @Override
    public void stop(final AsyncCallback<Void> stopCallback) {
        AVProvider provider = component.getProvider();
        if (provider == null) {
            if (stopCallback != null) {
                stopCallback.onFailed(MeetErrors.create(260));
            }
            return;
        }
        provider.stopCamera(new AVProvider.ApiCallback() {
            @Override
            public void onSuccess() {
                facing = null;
                if (stopCallback != null) {
                    stopCallback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(AVProvider.AVErrorCode error) {
                if (stopCallback != null) {
                    stopCallback.onFailed(MeetErrorFactory.create(MeetSdkTypes.ComponentType.Video, 0, error.getValue()));
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void complete(MeetError error) {
        AsyncCallback pending = callback;
        callback = null;
        if (pending == null) {
            return;
        }
        if (error == null) {
            pending.onCompleted(null);
        } else {
            pending.onFailed(error);
        }
    }
}
