package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.BinderEntry;
import com.belrazo.binder.model.entity.ClientDevice;
import com.belrazo.binder.model.entity.BinderFile;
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
     * Stops what another participant shares. Asynchronous: the outcome arrives through onResult,
     * not as a return value.
     */
    void stopOthersSharing(AsyncCallback<Void> onResult);

    /**
     * Stops this user's own sharing, asynchronous like stopOthersSharing; the result is reported
     * through onResult.
     */
    void stopOwnSharing(AsyncCallback<Void> onResult);

    void endMeet();

    void leaveMeet();

    void leaveAudio();

    boolean isConnected();

    void lockMeet();

    /**
     * Paired with lockMeet.
     */
    void unlockMeet();

    void muteAll();

    boolean canSaveRecording();

    void mute();

    void unmute();

    void stopVideo();

    void addWebPage(String title, String url);

    void createWebNote(String path, String title);

    SessionRoster getMyRoster();

    void openChat();

    void startVideo(int cameraId);

    boolean isSelfSharing();

    boolean isOtherSharing();

    boolean isHost();

    boolean isAudioAvailable();

    SessionHandle.RecordingState getRecordingStatus();

    boolean isAudioEnabled();

    boolean isVideoEnabled();

    void attachBinder(MediaInfo.ImageInfo imageInfo, String s);

    void attachBinder(MediaInfo.VideoInfo videoInfo);

    boolean isRecordingActive();

    void startRecording();

    void stopRecording();

    void setMeetTitle(String title);

    void importPages(String binderId, List<BinderFile> pages);

    void stopSharing(boolean showSheet);

    void joinVoip(boolean autoConnect);

    void attachBinder(ClientDevice selfDevice, BinderEntry binderEntry);

    void onViewResumed();

    void sendKeypadInput(String digits);

    /**
     * Starts sharing the screen; the projection is the screen capture the user allowed, or null
     * where none is needed.
     */
    void startScreenShare(Object projection);

    boolean isMeetLocked();

    void prepareFileSharing();

    /**
     * Ends the presenter for good: it leaves the event bus and drops its view.
     */
    void destroy();
}
