package com.belrazo.mxds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.projection.MediaProjection;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.mxtp.NetworkProxy;

import java.util.List;

/**
 * Stand-in for the native desktop share engine, which captures the presenter's screen, streams
 * it through the meet's media server and draws the attendee's view; that library and its
 * servers can't be had here. It keeps one instance and its listener, and answers every request
 * that needs the engine's server with DSErrorCode.ServerUnreachable; what only concerns this
 * device (the views to leave out, the container) is kept. It shows no shared screen.
 */
public final class DSProvider {
    private static DSProvider instance;

    /**
     * The states of a share conference.
     */
    public enum DSStatus {
        NetworkConnecting,
        NetworkConnected,
        NetworkDisconnected,
        PresenterStarted,
        AttendeeJoined,
        PresenterOrAttendeeStopped
    }

    /**
     * Why a request of the engine failed.
     */
    public enum DSErrorCode {
        ServerUnreachable(1),
        NotInConference(2),
        CaptureFailed(3);

        private final int value;

        DSErrorCode(int value) {
            this.value = value;
        }

        /** The engine's number of the error. */
        public int getValue() {
            return value;
        }
    }

    /**
     * Told how the share goes.
     */
    public interface OnDSEventListener {
        void onDSStatusNotification(DSProvider provider, DSStatus status);

        void onDSErrorNotification(DSProvider provider, DSErrorCode errorCode);

        void OnDSAttendeeSize(DSProvider provider, int width, int height);
    }

    /**
     * Told how a request went.
     */
    public interface ApiCallback {
        void onSuccess();

        void onFailed(DSErrorCode errorCode);
    }

    private final OnDSEventListener listener;
    private List<String> ignoredViews;
    private ViewGroup viewContainer;

    private DSProvider(OnDSEventListener listener) {
        this.listener = listener;
    }

    public static synchronized DSProvider getInstance(Context context, OnDSEventListener listener) {
        if (instance == null) {
            instance = new DSProvider(listener);
        }
        return instance;
    }

    public static synchronized void releaseInstance() {
        instance = null;
    }

    private static void unreachable(ApiCallback callback) {
        if (callback != null) {
            callback.onFailed(DSErrorCode.ServerUnreachable);
        }
    }

    public void startDSConference(MXDSConfConfig config, NetworkProxy proxy, ApiCallback callback) {
        unreachable(callback);
    }

    public void joinDSConference(MXDSConfConfig config, NetworkProxy proxy, ApiCallback callback) {
        unreachable(callback);
    }

    public void stopDSConference(ApiCallback callback) {
        if (callback != null) {
            callback.onFailed(DSErrorCode.NotInConference);
        }
    }

    public void requestStopPresenter(ApiCallback callback) {
        unreachable(callback);
    }

    /** No capture runs without a conference. */
    public void startCaptureView(View view) {
        listener.onDSErrorNotification(this, DSErrorCode.NotInConference);
    }

    /** @return false: no projection is streamed without a conference */
    public boolean startMediaProjection(MediaProjection projection) {
        return false;
    }

    public void setIgnoredViews(List<String> views) {
        this.ignoredViews = views;
    }

    public void setViewContainer(ViewGroup container) {
        this.viewContainer = container;
    }

    /** Nothing is shared, so there is nothing to redraw. */
    public void refreshSharing() {
        if (viewContainer != null) {
            viewContainer.invalidate();
        }
    }

    /** Annotations go to the conference, and there is none. */
    public void sendAnnotationCommand(int event, int color, int width, List<Point> points) {
        listener.onDSErrorNotification(this, DSErrorCode.NotInConference);
    }

    /** @return null: no attendee view has been received */
    public Bitmap getAttendeeBitmap() {
        return null;
    }
}
