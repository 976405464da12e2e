package com.belrazo.meetsdk.screenshare;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.belrazo.meetsdk.ScreenShareSettings;

import java.util.List;

/**
 * A started or joined screen share: the view that shows it, and the annotations drawn on it.
 */
public interface MeetSdkSharePage extends ScreenShareSettings {

    /**
     * Any state but Stopped counts as active.
     */
    enum State {
        Stopped,
        Started
    }

    /**
     * The annotation commands the desktop share server understands.
     */
    enum AnnotationEvent {
        DS_ANNOTATIONEVENT_BEGIN(1),
        DS_ANNOTATIONEVENT_MOVE(2),
        DS_ANNOTATIONEVENT_END(3),
        DS_ANNOTATIONEVENT_UNDO(4),
        DS_ANNOTATIONEVENT_REDO(5),
        DS_ANNOTATIONEVENT_ERASER(6),
        DS_ANNOTATIONEVENT_INDICATOR(7),
        DS_ANNOTATIONEVENT_CLEAR(8);

        private final int value;

        AnnotationEvent(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Told once when the screen share stops, to free its slot in the session.
     */
    interface ScreenShareStopListener {
        void onStopped();
    }

    /**
     * Told of the connection of the screen share.
     */
    interface ShareCallback {
        void onConnecting(ScreenShareSettings settings);

        void onConnected(ScreenShareSettings settings);

        void onPaused(ScreenShareSettings settings);

        void onResumed(ScreenShareSettings settings);
    }

    /**
     * Told when the screen share stops or fails, besides the listener it was started with.
     */
    interface ShareListener extends ScreenShareSettings.ScreenShareListener {
    }

    Fragment createScreenShareFragment();

    /**
     * A view that shows the shared screen, or null while the share is not active.
     */
    ViewGroup createScreenShareView(Context context);

    /**
     * Shows the share in the page view of a screen share page.
     */
    void setPageView(ScreenSharePageView pageView);

    /**
     * What draws annotations on the shared screen, or null while no view shows it.
     */
    ScreenSharePresenter getPresenter();

    void setViewContainer(ViewGroup viewGroup);

    void refreshSharing();

    void undo();

    void redo();

    void eraser(Point point);

    void indicator(Point point, int color);

    void sendAnnotation(AnnotationEvent event, int color, int width, List<Point> points);

    void setShareListener(ShareListener listener);

    ShareListener getShareListener();
}
