package com.belrazo.binder.ui.meet.floating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

/**
 * The floating meet bubble that stands for the meet screen while the user is elsewhere. It keeps
 * the page and the kind of screen that was shown, so that going back to full screen restores
 * them.
 */
public class FloatingMeetManager {
    private static final String TAG = "a";
    private static FloatingMeetManager instance;

    private MeetFloatViewImpl floatView;
    private int panelId;
    private int callType = 2;
    private boolean reconnecting;

    public static synchronized FloatingMeetManager getInstance() {
        if (instance == null) {
            instance = new FloatingMeetManager();
        }
        return instance;
    }

    /**
     * Leaves the meet screen for the bubble: the screen's page and kind are kept, the bubble is
     * shown and the activity finishes.
     */
    public void showFloating(int displayedPanel, Activity activity) {
        Log.i(TAG, "showFloating panel=" + displayedPanel + " activity=" + activity);
        panelId = displayedPanel;
        if (activity != null) {
            Intent intent = activity.getIntent();
            callType = intent != null ? intent.getIntExtra("call_type", 2) : 2;
        }
        showFloatingWindow();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Shows the bubble over whatever is on screen, while a meet is in progress.
     */
    public void showFloatingWindow() {
        if (!MeetManager.isMeetInProgress()) {
            Log.w(TAG, "showFloatingWindow: no meet in progress");
            return;
        }
        if (floatView == null) {
            Context context = SdkDelegate.getContext();
            floatView = (MeetFloatViewImpl) LayoutInflater.from(context).inflate(R.layout.meet_float_view, null);
        }
        floatView.setVisibility(View.VISIBLE);
        if (reconnecting) {
            floatView.showTopicResource(R.string.Reconnecting);
        }
    }

    public void hideFloatingWindow() {
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
    }

    public boolean isFloating() {
        return floatView != null && floatView.getVisibility() == View.VISIBLE;
    }

    /**
     * Goes back from the bubble to the meet screen, on the page and with the kind of screen it
     * was left with.
     */
    public void switchToFullScreen() {
        Log.i(TAG, "switchToFullScreen panel=" + panelId + " callType=" + callType);
        int orientation = floatView != null ? floatView.getOrientation() : 0;
        hideFloatingWindow();
        Context context = SdkDelegate.getContext();
        Intent intent = LiveMeetActivity.createFloatingIntent(context, panelId, orientation, callType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Removes the bubble for good; the next showFloatingWindow builds a new one.
     */
    public void close() {
        hideFloatingWindow();
        floatView = null;
        reconnecting = false;
    }

    public void onReconnecting() {
        reconnecting = true;
        if (isFloating()) {
            floatView.showTopicResource(R.string.Reconnecting);
        }
    }

    /**
     * The bubble shows the meet again: its presenter refreshes it from the session.
     */
    public void onReconnected() {
        reconnecting = false;
        if (isFloating()) {
            floatView.attachPresenter();
        }
    }
}
