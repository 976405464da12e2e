package com.belrazo.meetsdk.session;

import android.content.Context;
import android.graphics.Bitmap;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.UrlCallback;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.meetsdk.AsyncCallback;
import com.belrazo.meetsdk.AudioSession;
import com.belrazo.meetsdk.MeetSdkTypes;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.screenshare.ScreenShareProviderImpl;
import com.belrazo.util.Log;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The session SessionManager joins: SessionCoreImpl's work under the names the app calls it by,
 * plus the roles read from the own roster and the lock requests.
 */
public class Session extends SessionCoreImpl implements SessionProvider {
    private static final String TAG = "e";

    private final SdkApi client;

    public Session(Context context, SdkApi client, String boardId) {
        super(context, client, boardId);
        this.client = client;
    }

    @Override
    public boolean isEnded() {
        return getSettings() == null || isEnding();
    }

    @Override
    public Binder getBinder() {
        return getBinderInfo();
    }

    @Override
    public BinderService getMeetBinderService() {
        return getSettings();
    }

    @Override
    public Participant getMyRoster() {
        return getMyself();
    }

    @Override
    public SessionRoster getPresenter() {
        return getSettings() == null ? null : (SessionRoster) getSettings().getCurrentBinder();
    }

    @Override
    public boolean isHost() {
        SessionRoster myself = (SessionRoster) getMyself();
        return myself != null && myself.isHost();
    }

    /**
     * Whether I made the meet: its binder's owner is me.
     */
    @Override
    public boolean isOwner() {
        Binder binder = getBinder();
        return binder != null && binder.getOwner().isMyself();
    }

    @Override
    public boolean isPresenter() {
        SessionRoster myself = (SessionRoster) getMyself();
        return myself != null && myself.isPresenter();
    }

    @Override
    public boolean isAttendee() {
        return !isHost() && !isPresenter();
    }

    @Override
    public boolean isLocked() {
        return hasPermission();
    }

    @Override
    public boolean isVideoOn() {
        return isComponentStarted(MeetSdkTypes.ComponentType.Video);
    }

    @Override
    public void leave(AsyncCallback<Void> callback) {
        quitSession(callback);
    }

    @Override
    public void end(AsyncCallback<Void> callback) {
        forceEndSession(callback);
    }

    @Override
    public boolean canRemoveParticipant() {
        return !isEnded();
    }

    @Override
    public void expel(SessionRoster roster, AsyncCallbacks.Callback<Void> callback) {
        updateProfile(roster, callback);
    }

    @Override
    public void setHost(Participant participant) {
        setHostTo(participant);
    }

    /**
     * Like setHost, but the caller hears how the transfer went.
     */
    @Override
    public void transferHost(SessionRoster roster, final AsyncCallbacks.Callback<Void> callback) {
        if (getSettings() == null) {
            if (callback != null) {
                callback.onError(259, "Invalid session");
            }
            return;
        }
        getSettings().leaveBinder(roster, new AsyncCallbacks.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    @Override
    public void setPresenter(SessionRoster roster) {
        setPresenterTo(roster);
    }

    @Override
    public void lock(AsyncCallbacks.Callback<Void> callback) {
        sendLockRequest("MEET_LOCK", callback);
    }

    @Override
    public void unlock(AsyncCallbacks.Callback<Void> callback) {
        sendLockRequest("MEET_UNLOCK", callback);
    }

    private void sendLockRequest(String type, final AsyncCallbacks.Callback<Void> callback) {
        if (getSettings() == null) {
            if (callback != null) {
                callback.onError(259, "Invalid session");
            }
            return;
        }
        Request request = new Request(type);
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(getSettings().getEmail());
        Log.d(TAG, "sendLockRequest: req={}", request);
        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String from) {
                if (callback == null) {
                    return;
                }
                if (response.isSuccess()) {
                    callback.onCompleted(null);
                } else if (response.isFinished()) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void invite(List<String> emails, List<String> phones, List<String> orgInvitees, List<String> userIds, Map<String, List<String>> orgMap, String message, AsyncCallback<Void> callback) {
        updateMembers(emails, phones, orgInvitees, userIds, orgMap, message, callback);
    }

    @Override
    public void joinAudio(boolean muted, AudioSession.AudioEventListener listener, AsyncCallback<AudioSession> callback) throws Exception {
        joinAudioWithVoip(muted, listener, callback);
    }

    @Override
    public ScreenShareProviderImpl getScreenShareController() {
        return getScreenShareProvider();
    }

    @Override
    public Bitmap getMonitorBitmap() {
        return getScreenShareBitmap();
    }

    @Override
    public BinderPage getSharingPage() {
        return getCurrentUser();
    }

    @Override
    public List<Entity> getAllPages() {
        return getEntities();
    }

    @Override
    public List<BinderFile> getAllFiles() {
        return getDocuments();
    }

    @Override
    public boolean hasFilesToSave() {
        return hasActiveRosters();
    }

    @Override
    public List<MeetSdkTypes.PhoneNumber> getPhoneNumbers() {
        return getTelephonyNumbers();
    }

    @Override
    public void sendDtmf(char digit) {
        sendDtmfCode(digit);
    }

    @Override
    public void fetchRecordingPublicViewUrl(UrlCallback callback) {
        setUrlCallback(callback);
    }

    @Override
    public void log(String tag, String message) {
        postServerLog(tag, message);
    }
}
