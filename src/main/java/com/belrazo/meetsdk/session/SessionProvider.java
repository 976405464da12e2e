package com.belrazo.meetsdk.session;

import android.graphics.Bitmap;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.UrlCallback;
import com.belrazo.meetsdk.AsyncCallback;
import com.belrazo.meetsdk.AudioSession;
import com.belrazo.meetsdk.ChatSession;
import com.belrazo.meetsdk.FilePresentingSettings;
import com.belrazo.meetsdk.MeetSdkTypes;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ScreenShareSettings;
import com.belrazo.meetsdk.VideoSettings;
import com.belrazo.meetsdk.screenshare.ScreenShareProviderImpl;

import java.util.List;
import java.util.Map;

/**
 * A joined meet session as the app drives it: its people and roles, its components, recording,
 * and leaving or ending it. The join methods must run on the main thread.
 */
public interface SessionProvider {
    void setSessionEventListener(SessionHandle.SessionEventListener listener);

    void setStateListener(SessionHandle.StateListener listener);

    /**
     * True once the session is left or ended, or while leaving or ending it.
     */
    boolean isEnded();

    String getSessionId();

    Binder getBinder();

    BinderService getMeetBinderService();

    List<Participant> getParticipants();

    Participant getMyRoster();

    Participant getHostRoster();

    SessionRoster getPresenter();

    boolean isHost();

    boolean isOwner();

    boolean isPresenter();

    /**
     * Neither host nor presenter.
     */
    boolean isAttendee();

    boolean isLocked();

    boolean isVideoOn();

    boolean isComponentStarted(MeetSdkTypes.ComponentType type);

    void leave(AsyncCallback<Void> callback);

    void end(AsyncCallback<Void> callback);

    void reclaimHost(AsyncCallback<Void> callback);

    /**
     * Whether participants can be removed from this session now: only while it runs.
     */
    boolean canRemoveParticipant();

    /**
     * Removes the participant from the meet; the server ends its roster.
     */
    void expel(SessionRoster roster, AsyncCallbacks.Callback<Void> callback);

    void setHost(Participant participant);

    void transferHost(SessionRoster roster, AsyncCallbacks.Callback<Void> callback);

    void setPresenter(SessionRoster roster);

    void lock(AsyncCallbacks.Callback<Void> callback);

    void unlock(AsyncCallbacks.Callback<Void> callback);

    void invite(List<String> emails, List<String> phones, List<String> orgInvitees, List<String> userIds, Map<String, List<String>> orgMap, String message, AsyncCallback<Void> callback);

    void joinAudio(boolean muted, AudioSession.AudioEventListener listener, AsyncCallback<AudioSession> callback) throws Exception;

    void joinChat(ChatSession.Listener listener, AsyncCallback<ChatSession> callback) throws Exception;

    void joinVideo(VideoSettings.VideoConfig listener, AsyncCallback<VideoSettings> callback) throws Exception;

    void startScreenShare(Object projection, ScreenShareSettings.ScreenShareListener listener, AsyncCallback<ScreenShareSettings> callback) throws Exception;

    void joinScreenShare(ScreenShareSettings.ScreenShareListener listener, AsyncCallback<ScreenShareSettings> callback) throws Exception;

    void joinFilePresenting(FilePresentingSettings.FilePresentingListener listener, AsyncCallback<FilePresentingSettings> callback) throws Exception;

    /**
     * The screen share provider, or null while no screen share is started or joined.
     */
    ScreenShareProviderImpl getScreenShareController();

    Bitmap getMonitorBitmap();

    BinderPage getSharingPage();

    List<Entity> getAllPages();

    List<BinderFile> getAllFiles();

    /**
     * True when the session holds pages worth saving, that is anything but a lone screen share
     * page.
     */
    boolean hasFilesToSave();

    List<MeetSdkTypes.PhoneNumber> getPhoneNumbers();

    void sendDtmf(char digit);

    void muteAll(AsyncCallback<Void> callback);

    void mutePeers(List<Participant> participants, AsyncCallback<Void> callback);

    void unmutePeers(List<Participant> participants, AsyncCallback<Void> callback);

    void startRecording(AsyncCallback<String> callback);

    void pauseRecording(AsyncCallback<Void> callback);

    void resumeRecording(AsyncCallback<Void> callback);

    void stopRecording(AsyncCallback<Void> callback);

    SessionHandle.RecordingState getRecordingState();

    MeetSdkTypes.RecordingStatus getRecordingStatus();

    void fetchRecordingPublicViewUrl(UrlCallback callback);

    /**
     * Posts a line to the session's server log.
     */
    void log(String tag, String message);
}
