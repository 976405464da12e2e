package com.belrazo.binder.ui.meet;

import android.graphics.RectF;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.binder.ui.base.ProgressView;
import com.belrazo.binder.ui.util.ClipTimer;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSdkTypes;
import com.belrazo.sdk2.meet.model.CallStatus;

/**
 * UI side of a meeting, driven by MeetView. Implementers must also satisfy ProgressView and
 * ClipTimer.Listener.
 */
public interface MeetViewCallback extends ProgressView, ClipTimer.Listener {

    void setControlsVisible(boolean visible);

    void showChatPanel();

    void hideChatPanel();

    void showUserList();

    void hideUserList();

    void showToolbar();

    void hideToolbar();

    void setFullScreen(boolean boolValue);

    void clearView();

    void showGrid();

    void hideGrid();

    void showBinder(SessionRoster sessionRoster);

    void hideBinder(SessionRoster sessionRoster);

    void showSettings();

    void hideSettings();

    void setRecordingState(boolean recording);

    void setVideoState(boolean mute);

    void setAudioState(boolean enable);

    void setHostState(boolean host);

    void setSharingState(boolean share);

    void setLocked(boolean isLocked);

    void showError(String message);

    void showWarning(String string);

    void showInfo(String message);

    void showUserEvent(MeetError meetError);

    void hideUserEvent(MeetError meetError);

    void showStatusMessage(int statusId, String message);

    void showStatusCode(int code);

    void setMeetFlags(boolean isRecord, boolean isLocked);

    void refreshLayout();

    void updatePayload(Object payload);

    void showMeetModel(CallStatus callStatus);

    void reconnectView();

    void showMuteHint();

    void showPayload(Object object);

    void hideMuteHint();

    void setPageState(int pageIndex);

    /**
     * This is the only callback declared to throw the checked MeetException, so callers must catch
     * it or declare it.
     */
    void getPageForIndex(int page) throws MeetException;

    void showRecordingHint();

    void showEndPrompt();

    void hideEndPrompt();

    void showPageTitle(int pageIndex, String title);

    void showNetworkError();

    void hideNetworkError();

    void showPair(String uid, String displayName);

    void showJoinPrompt();

    void showPageError(int pageIndex, String title);

    void showPageMessage(int pageIndex, String title);

    void showPageHint(int pageIndex, String title);

    void hideJoinPrompt();

    void showShareEvent(MeetSdkTypes.RecordingStatus status);

    void setTitle(String sessionName);

    void showPausePanel();

    void hidePausePanel();

    /**
     * The clean flag is passed along with the frame and tool in a single call.
     */
    void updateAnnotationBounds(RectF frame, ShapeDrawTool drawTool, boolean clean);

    void updateShareArea(boolean isMXCanvas, RectF desktopRect);

    /**
     * Checked exception nested in the interface and therefore implicitly static. It offers a
     * no-argument constructor and a message constructor, with no cause constructor.
     */
    class MeetException extends Exception {
        public MeetException() {
        }

        public MeetException(String message) {
            super(message);
        }
    }

}
