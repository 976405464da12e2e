package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.BinderEntry;
import com.belrazo.binder.model.entity.ClientDevice;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.media.MediaInfo;
import com.belrazo.meetsdk.AsyncCallback;
import com.belrazo.meetsdk.session.SessionHandle;

import java.util.List;

/**
 * Presenter contract for a meeting, attached to a MeetViewCallback.
 */
public interface MeetView<T> extends Presenter<MeetViewCallback, Void> {

    void setSubject(String tid);

    /**
     * Asynchronous: the outcome arrives through onResult, not as a return value.
     */
    void startMeet(AsyncCallback<Void> onResult);

    /**
     * Asynchronous like startMeet; the result is reported through onResult.
     */
    void stopMeet(AsyncCallback<Void> onResult);

    void finishMeet();

    void disconnect();

    void reconnect();

    boolean isConnected();

    void lockMeet();

    /**
     * Paired with resumeMeet; isPaused reports the current state.
     */
    void pauseMeet();

    void resumeMeet();

    boolean isPaused();

    void resetState();

    void showLoading();

    void hideLoading();

    void showMessage(String title, String messgae);

    void showError(String title, String message);

    SessionRoster getMeetInfo();

    void showParticipants();

    void setPageIndex(int indexForPage);

    boolean isHost();

    boolean isLocked();

    boolean isMuted();

    boolean isSharing();

    SessionHandle.RecordingState getCurrentUser();

    boolean isAudioEnabled();

    boolean isVideoEnabled();

    void showChoiceDialog(MediaInfo.ImageInfo imageInfo, String s);

    void setChoiceListener(MediaInfo.VideoInfo videoInfo);

    boolean isRecordingActive();

    void startRecording();

    void stopRecording();

    void setMeetTitle(String title);

    void updateParticipants(String action, List<Document2> userList);

    void setScreenShared(boolean share);

    void setMuted(boolean mute);

    void attachBinder(ClientDevice selfDevice, BinderEntry binderEntry);

    void refreshView();

    void setStatus(String status);

    /**
     * Hands an arbitrary event object on; its type is not restricted here.
     */
    void postEvent(Object event);

    boolean isFullScreen();

    void toggleFullScreen();
}
