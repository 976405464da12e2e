/*
 * The set of calls a meet presenter makes on its screen: state flags, errors, titles, sharing,
 * recording, and annotation updates. Implementers must also meet ProgressView and
 * ClipTimer.Listener, which this interface extends. areControlsVisible is the only method that
 * returns a value, and updateUnreadBadge is the only one that declares a checked exception.
 */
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
 * Because both parent interfaces are extended, any implementation must also supply their methods,
 * including the timer listener callbacks.
 */
public interface MeetViewCallback extends ProgressView, ClipTimer.Listener {

    void setSpeakerOn(boolean on);

    void onSessionEnded();

    void onMeetEndRequested();

    void hideSelectContextMenu();

    void onVideoStart();

    void showToolbar();

    void setUndoRedoEnabled(boolean undoEnabled, boolean redoEnabled);

    void onVideoStop();

    void setSharingEnabled(boolean enabled);

    void onSharingStarted();

    void onSharingStopped();

    void onPageShareStarted();

    void onPresenterChanged(SessionRoster sessionRoster);

    void setAudioButtonStatus(SessionRoster sessionRoster);

    void onFileShareEnded();

    void onAddImageRequested();

    void setRecordingFlag(boolean recording);

    void setVideoState(boolean mute);

    void setAudioState(boolean enable);

    void setSharingActive(boolean active);

    void setSharingFlag(boolean share);

    void setLockState(boolean isLocked);

    void showError(String message);

    void showTitle(String string);

    void setMeetLink(String message);

    void onMeetError(MeetError meetError);

    void showMeetError(MeetError meetError);

    void showErrorMessage(int statusId, String message);

    void showStatusCode(int code);

    /**
     * Sets both the recording flag and the lock flag in one call.
     */
    void setMeetFlags(boolean isRecord, boolean isLocked);

    void onSignatureRequested();

    void updatePayload(Object payload);

    void onMeetStateChanged(CallStatus callStatus);

    void switchToFloatingView();

    void toggleFullScreen();

    void showPayload(Object object);

    void onSaveCompleted();

    void showSuccess(int pageIndex);

    /**
     * MeetException is checked, so callers must catch it or declare it.
     */
    void updateUnreadBadge(int page) throws MeetException;

    void onPreviewUnavailable();

    void showEndPrompt();

    void showLoading();

    void onSaveFailed(int pageIndex, String title);

    void showNetworkError();

    void hideNetworkError();

    void setCalleeAvatar(String uid, String displayName);

    void hideLoading();

    void onFileDisplayError(int pageIndex, String title);

    void onStatusMessage(int pageIndex, String title);

    void onStatusCodeChanged(int pageIndex, String title);

    void switchToMeetView();

    void setRecordingStatus(MeetSdkTypes.RecordingStatus status);

    void setTitleText(String sessionName);

    void onJoinDialogRequested();

    void onInviteDialogRequested();

    void updateAnnotationBounds(RectF frame, ShapeDrawTool drawTool, boolean clean);

    void showBubblePlayIndicator(boolean isMXCanvas, RectF desktopRect);

    /**
     * Returns a value to the caller instead of only updating the screen.
     */
    boolean areControlsVisible();

    void setOrgId(String orgId);

    void onProgress(int progress, int total);

    void onMeetViewUpdated();

    /**
     * A member class of an interface is implicitly public and static, so it can be created without
     * an instance of the interface.
     */
    class MeetException extends Exception {
        public MeetException() {
        }

        /**
         * The message is kept by Exception and returned by getMessage.
         */
        public MeetException(String message) {
            super(message);
        }
    }

}
