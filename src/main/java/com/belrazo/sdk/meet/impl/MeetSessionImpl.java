/*
 * Wraps one active meet behind the MeetSession API, passing its operations to the MeetManager
 * singleton and turning asynchronous results and errors into ApiCallback calls. The constructor
 * builds a MeetImpl from the given UserBoard, registers the instance in ActionListenerManager
 * under the meet id and "MeetSession", and subscribes it to MeetEventBus. cleanup undoes both
 * registrations and clears every listener, and checkup registers again after cleanup. Bus events
 * reach the four @Subscribe handlers, which map numeric codes to enum states and pass them to
 * whichever listener fields the caller set. The session is written to a Parcel as two UserBoard
 * ids, and CREATOR restores it by returning a registered session when one is found and building a
 * new one otherwise.
 */
package com.belrazo.sdk.meet.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetExpiredData;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MeetSessionImpl implements MeetSession {
    private static final String TAG = MeetSessionImpl.class.getSimpleName();

    private final Meet meet;
    /**
     * Set to true by cleanup and read by checkup to decide whether the registry entry and bus
     * registration must be added again.
     */
    private boolean destroyed = false;

    public MeetSessionImpl(final UserBoard meetBinder) {
        // meet must be assigned before the registry call below, because meet.getID() supplies the
        // registry key.
        this.meet = new MeetImpl(meetBinder);

        // The pair (meet id, "MeetSession") is the same key that cleanup removes and checkup adds
        // again, so all three must stay in step.
        ActionListenerManager.getInstance().putObject(meet.getID(), "MeetSession", this);

        // After this line the @Subscribe handlers below can receive bus events, so listener fields
        // may be read before any setter has run; every handler checks its listener for null first.
        MeetEventBus.register(this);
        destroyed = false;
    }

    @Override
    public Meet getMeet() {
        return meet;
    }

    @Override
    public List<MeetParticipant> getParticipants() {
        // Builds new MeetParticipantImpl wrappers on every call, so callers get a snapshot and not
        // live objects; returns null when MeetManager gives no participant list.
        return toParticipants(MeetManager.getInstance().getParticipants());
    }

    /**
     * Checks the session user limit, then invites every id in userIds under one org: orgId, or,
     * when orgId is null or empty, the group id of the caller's own roster. Results reach
     * apiCallback translated through ErrorCodeUtils, and a null apiCallback is allowed on every
     * path.
     */
    @Override
    public void inviteParticipants(final String orgId, final List<String> userIds, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "inviteParticipants() called with: orgId = {}, uniqueIDs = {}, apiCallback = {}", orgId, userIds, apiCallback);

        final MeetManager meetManager = MeetManager.getInstance();
        // The session id is read once, before the asynchronous caps fetch, and that value is what
        // the fetch uses.
        final String sessionKey = meetManager.getSessionId();
        // The limit check runs only after the owner caps fetch succeeds, so UsageLimits is read after
        // that check has completed.
        InteractorFactory.getInstance().makeUserCapInteractor().fetchSessionOwnerCap2(sessionKey, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                // A limit of zero or less skips the size check entirely.
                long sessionUsersMax = UsageLimits.getGlobalSessionUsersMax();
                int currentUserCount = userIds.size();
                // Only SessionRoster participants whose invite response is JOINED are counted;
                // null entries and any other response are skipped. The count does not compare ids,
                // so an id in userIds that already belongs to a joined participant is counted
                // twice. Example: 3 invitees plus 2 joined participants gives 5, which fails with
                // a limit of 4 and passes with a limit of 5.
                for (Participant participant : meetManager.getParticipants()) {
                    if (participant != null && participant instanceof SessionRoster) {
                        if (((SessionRoster) participant).getInviteResponse() == SessionRoster.InviteResponse.JOINED)
                            currentUserCount++;
                    }
                }
                // Invitees plus joined participants must stay within the session user limit.
                if (sessionUsersMax > 0 && currentUserCount > sessionUsersMax) {
                    Log.e(TAG, "inviteParticipants: number of meet members exceeded.");
                    if (apiCallback != null) {
                        // The limit failure reports SDK code 4 directly, with its message from
                        // ErrorCodeUtils, instead of converting a server code; inviteUsers is
                        // never called on this path.
                        String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(4);
                        apiCallback.onError(4, errorMessage);
                    }
                    return;
                }

                Map<String, List<String>> orgWithUserIds = new HashMap<>();
                // TextUtils.isEmpty treats both null and "" as empty, so getMyRoster() is only
                // called in that case and must then be non-null.
                orgWithUserIds.put(TextUtils.isEmpty(orgId) ? meetManager.getMyRoster().getGroupId() : orgId, userIds);
                // The four leading arguments are null here, whereas the User-list overload passes
                // its mail list as the fourth.
                MeetManager.getInstance().inviteUsers(null, null, null, null, orgWithUserIds, "", new com.belrazo.meetsdk.AsyncCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "inviteParticipants: success");
                        if (apiCallback != null) {
                            apiCallback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onFailed(com.belrazo.meetsdk.MeetError error) {
                        Log.e(TAG, "inviteParticipants: onFailed() called with: error = {}", error);
                        if (apiCallback != null) {
                            // The server code is converted first and the message is taken from the
                            // converted SDK code, so the MeetError message itself is not passed
                            // on.
                            int errorCode = ErrorCodeUtils.convertToSDKErrorCode(error.getCode());
                            String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                            apiCallback.onError(errorCode, errorMessage);
                        }
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "inviteParticipants: onError() called with: errorCode = {}, message = {}", i, s);
                if (apiCallback != null) {
                    int errorCode = ErrorCodeUtils.convertToSDKErrorCode(i);
                    String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    apiCallback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Invites users to the meet.
     *
     * @param users       User list; users without an org id are passed in a separate list
     * @param apiCallback return {@link Void} in {@link com.belrazo.sdk.common.ApiCallback#onCompleted(Object)}
     */
    @Override
    public void inviteParticipants(final List<User> users, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "inviteParticipants() called with: users。size = {}, apiCallback = {}", users.size(), apiCallback);

        final MeetManager meetManager = MeetManager.getInstance();
        final String sessionKey = meetManager.getSessionId();
        InteractorFactory.getInstance().makeUserCapInteractor().fetchSessionOwnerCap2(sessionKey, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                long sessionUsersMax = UsageLimits.getGlobalSessionUsersMax();
                int currentUserCount = users.size();
                for (Participant participant : meetManager.getParticipants()) {
                    if (participant != null && participant instanceof SessionRoster) {
                        if (((SessionRoster) participant).getInviteResponse() == SessionRoster.InviteResponse.JOINED)
                            currentUserCount++;
                    }
                }
                if (sessionUsersMax > 0 && currentUserCount > sessionUsersMax) {
                    Log.e(TAG, "inviteParticipants: number of meet members exceeded.");
                    if (apiCallback != null) {
                        String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(4);
                        apiCallback.onError(4, errorMessage);
                    }
                    return;
                }

                Map<String, List<String>> orgWithUserIds = new HashMap<>();
                List<String> mailAddresses = new ArrayList<>();
                // Users are grouped by org id. The first user of an org creates its list and later
                // users append to it. Users whose org id is empty go to mailAddresses instead
                // of the map.
                for (User user : users) {
                    // The map is checked first, but an org id only becomes a key through the else
                    // branch, so an empty id never reaches the map.
                    if (orgWithUserIds.keySet().contains(user.getOrgId())) {
                        orgWithUserIds.get(user.getOrgId()).add(user.getUniqueId());
                    } else if (StringUtils.isEmpty(user.getOrgId())) {
                        mailAddresses.add(user.getUniqueId());
                    } else {
                        List<String> list = new ArrayList<>();
                        list.add(user.getUniqueId());
                        orgWithUserIds.put(user.getOrgId(), list);
                    }
                }
                // Example: users (orgA,u1), (empty,u2), (orgA,u3), (orgB,u4) give the map orgA to
                // [u1,u3] and orgB to [u4], plus mailAddresses [u2]. StringUtils.isEmpty also
                // counts a null org id as empty. A user listed twice is added twice, because lists
                // are not deduplicated.
                MeetManager.getInstance().inviteUsers(null, null, null, mailAddresses, orgWithUserIds, "", new com.belrazo.meetsdk.AsyncCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "inviteParticipants: success");
                        if (apiCallback != null) {
                            apiCallback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onFailed(com.belrazo.meetsdk.MeetError error) {
                        Log.e(TAG, "inviteParticipants: onFailed() called with: error = {}", error);
                        if (apiCallback != null) {
                            int errorCode = ErrorCodeUtils.convertToSDKErrorCode(error.getCode());
                            String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                            apiCallback.onError(errorCode, errorMessage);
                        }
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "inviteParticipants: onError() called with: errorCode = {}, message = {}", i, s);
                if (apiCallback != null) {
                    int errorCode = ErrorCodeUtils.convertToSDKErrorCode(i);
                    String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    apiCallback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Passes true to leaveOrForceEndMeet. The session id is captured before the request, so
     * onCompleted receives the id of the meet being ended, whatever MeetManager reports once the
     * request has finished.
     */
    @Override
    public void forceEndMeet(final ApiCallback<String> apiCallback) {
        Log.i(TAG, "endOrLeaveMeet() called with: apiCallback = {}", apiCallback);

        final String sid = MeetManager.getInstance().getSessionId();
        MeetManager.getInstance().leaveOrForceEndMeet(true, new com.belrazo.meetsdk.AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "endOrLeaveMeet: success with meetId = {}", sid);
                if (apiCallback != null) {
                    apiCallback.onCompleted(sid);
                }
            }

            @Override
            public void onFailed(com.belrazo.meetsdk.MeetError error) {
                Log.e(TAG, "endOrLeaveMeet: onFailed() called with: error = {}", error);
                if (apiCallback != null) {
                    int errorCode = ErrorCodeUtils.convertToSDKErrorCode(error.getCode());
                    String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    apiCallback.onError(errorCode, errorMessage);
                }
            }
        });

    }

    /**
     * Differs from forceEndMeet only in calling leaveOrEndMeet, which takes no flag; the session
     * id is captured the same way and failures are converted through ErrorCodeUtils.
     */
    @Override
    public void endOrLeaveMeet(final ApiCallback<String> apiCallback) {
        Log.i(TAG, "endOrLeaveMeet() called with: apiCallback = {}", apiCallback);

        final String sid = MeetManager.getInstance().getSessionId();
        MeetManager.getInstance().leaveOrEndMeet(new com.belrazo.meetsdk.AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "endOrLeaveMeet: success with meetId = {}", sid);
                if (apiCallback != null) {
                    apiCallback.onCompleted(sid);
                }
            }

            @Override
            public void onFailed(com.belrazo.meetsdk.MeetError error) {
                Log.e(TAG, "endOrLeaveMeet: onFailed() called with: error = {}", error);
                if (apiCallback != null) {
                    int errorCode = ErrorCodeUtils.convertToSDKErrorCode(error.getCode());
                    String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    apiCallback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Passes force and true to joinAudio. apiCallback must be non-null because both outcomes call
     * it directly, and a failure passes on the raw MeetError code and message with no
     * ErrorCodeUtils conversion.
     */
    @Override
    public void joinVoIP(boolean force, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "joinVoIP() called with: status = {}, apiCallback = {}", force, apiCallback);
        MeetManager.getInstance().joinAudio(force, true, new MeetManager.AudioJoinCallback() {
            @Override
            public void onAudioJoined() {
                Log.i(TAG, "joinVoIP() called success.");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onAudioJoinFailed(com.belrazo.meetsdk.MeetError error) {
                Log.e(TAG, "joinVoIP(): onError() called with: errorCode = {}, message = {}", error.getCode(), error.getMessage());
                apiCallback.onError(error.getCode(), error.getMessage());
            }
        });
    }

    @Override
    public void leaveVoIP() {
        Log.i(TAG, "leaveVoIP() called.");

        // Both outcomes are ignored, so this method gives its caller no result of the leave
        // request.
        MeetManager.getInstance().leaveAudio(new com.belrazo.meetsdk.AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                // NOP.
            }

            @Override
            public void onFailed(com.belrazo.meetsdk.MeetError error) {
                // NOP.
            }
        });
    }

    /**
     * callback must be non-null, because both outcomes call it without a check; failure codes are
     * converted through ErrorCodeUtils.
     */
    @Override
    public void startFileSharing(final String uri, final ApiCallback<Void> callback) {
        Log.i(TAG, "startFileSharing() called with filePath = {}, callback = {}.", uri, callback);

        MeetManager.getInstance().startShareWithFile(uri, new com.belrazo.meetsdk.AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "startFileSharing() success.");
                callback.onCompleted(null);
            }

            @Override
            public void onFailed(com.belrazo.meetsdk.MeetError error) {
                Log.e(TAG, "startFileSharing(): onError() called with: errorCode = {}, message = {}", error.getCode(), error.getMessage());
                int errorCode = ErrorCodeUtils.convertToSDKErrorCode(error.getCode());
                String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void startScreenSharing(final ApiCallback<Void> callback) {
        Log.i(TAG, "startScreenSharing() called with callback = {}.", callback);

        // Casting null to Object selects the startScreenShare overload whose first parameter is
        // Object. callback must be non-null, because both outcomes call it.
        MeetManager.getInstance().startScreenShare((Object)null, new com.belrazo.meetsdk.AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "startScreenSharing() success.");
                callback.onCompleted(null);
            }

            @Override
            public void onFailed(com.belrazo.meetsdk.MeetError error) {
                Log.e(TAG, "startScreenSharing(): onError() called with: errorCode = {}, message = {}", error.getCode(), error.getMessage());
                int errorCode = ErrorCodeUtils.convertToSDKErrorCode(error.getCode());
                String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void startWhiteBoardSharing(final String name, final ApiCallback<Void> callback) {
        Log.i(TAG, "startWhiteBoardSharing() called with filename = {}, callback = {}.", name, callback);

        // Unlike file, screen and video sharing, a failure here passes on the raw MeetError code
        // and message without conversion; callback must be non-null.
        MeetManager.getInstance().startShareWhiteBoard(name, new com.belrazo.meetsdk.AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "startWhiteBoardSharing() success.");
                callback.onCompleted(null);
            }

            @Override
            public void onFailed(com.belrazo.meetsdk.MeetError error) {
                Log.e(TAG, "startWhiteBoardSharing(): onError() called with: errorCode = {}, message = {}", error.getCode(), error.getMessage());
                callback.onError(error.getCode(), error.getMessage());
            }
        });
    }

    @Override
    public void startVideo(int cameraId, final ApiCallback<Void> callback) {
        Log.i(TAG, "startVideo() called with cameraId = {}, callback = {}.", cameraId, callback);

        // cameraId is passed through unchanged; callback must be non-null, and failure codes are
        // converted through ErrorCodeUtils.
        MeetManager.getInstance().startMyVideo(cameraId, new com.belrazo.meetsdk.AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "startVideo() success.");
                callback.onCompleted(null);
            }

            @Override
            public void onFailed(com.belrazo.meetsdk.MeetError error) {
                Log.e(TAG, "startVideo(): onError() called with: errorCode = {}, message = {}", error.getCode(), error.getMessage());
                int errorCode = ErrorCodeUtils.convertToSDKErrorCode(error.getCode());
                String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void turnOnSpeaker(boolean speakerOn) {
        Log.i(TAG, "turnOnSpeaker() called with speakerOn = {}.", speakerOn);
        com.belrazo.core.audio.VoipManager voipMgr = MeetManager.getInstance().getVoipManager();
        // When MeetManager has no VoipManager the request does nothing and nothing is reported.
        if (voipMgr != null)
            voipMgr.setSpeakerphoneOn(speakerOn);
    }

    /**
     * Each setter replaces the single listener stored for its event, with no chaining. Passing
     * null turns delivery off, because every handler and getter user sees null.
     */
    @Override
    public void setOnReconnectEventListener(EventListener<ReconnectState> listener) {
        onReconnectStateChanged = listener;
    }

    @Override
    public void setOnRecordingUrlReadyEventListener(EventListener<String> listener) {
        onRecordingUrlReady = listener;
    }

    @Override
    public void setOnMeetWillExpiredEventListener(EventListener<MeetExpiredData> listener) {
        onMeetWillExpired = listener;
    }

    @Override
    public void setOnMeetExpiredEventListener(EventListener<Integer> listener) {
        onMeetExpired = listener;
    }

    @Override
    public void setOnMeetEndedEventListener(EventListener<Void> listener) {
        onMeetEnded = listener;
    }

    @Override
    public void setOnVideoStateEventListener(EventListener<VideoState> listener) {
        onVideoState = listener;
    }

    @Override
    public void setOnVoIPStateEventListener(EventListener<VoIPState> listener) {
        onVoIPState = listener;
    }

    @Override
    public void setOnScreenShareStateEventListener(EventListener<ScreenShareState> listener) {
        onScreenShareState = listener;
    }

    /**
     * The users-invited, recording-URL, will-expire and expired listeners are never called in this
     * class; they are only read through the public getters below.
     */
    @Override
    public void setOnUsersInvitedEventListener(EventListener<List<User>> listener) {
        onUsersInvited = listener;
    }

    @Override
    public void setOnParticipantUpdatedEventListener(EventListener<MeetParticipant> listener) {
        onParticipantUpdated = listener;
    }

    @Override
    public void setOnParticipantJoinedEventListener(EventListener<MeetParticipant> listener) {
        onParticipantJoined = listener;
    }

    @Override
    public void setOnParticipantLeftEventListener(EventListener<MeetParticipant> listener) {
        onParticipantLeft = listener;
    }

    //////////////////////////////////////////////////////////////////////////
    // Cleanup
    @Override
    public void cleanup() {
        // Clears all twelve listener fields before unregistering, then removes the registry entry
        // with the constructor's key and marks the instance destroyed. The handler for code 257
        // calls this after notifying onMeetEnded.
        setOnMeetEndedEventListener(null);
        setOnMeetExpiredEventListener(null);
        setOnMeetWillExpiredEventListener(null);
        setOnReconnectEventListener(null);
        setOnRecordingUrlReadyEventListener(null);
        setOnScreenShareStateEventListener(null);
        setOnVideoStateEventListener(null);
        setOnVoIPStateEventListener(null);

        setOnUsersInvitedEventListener(null);
        setOnParticipantUpdatedEventListener(null);
        setOnParticipantJoinedEventListener(null);
        setOnParticipantLeftEventListener(null);

        MeetEventBus.unregister(this);

        ActionListenerManager.getInstance().removeObject(meet.getID(), "MeetSession");

        destroyed = true;
    }

    /**
     * Adds the registry entry and bus registration again only when cleanup has run; listeners
     * cleared by cleanup stay null until they are set again.
     */
    public void checkup() {
        if (destroyed) {
            ActionListenerManager.getInstance().putObject(meet.getID(), "MeetSession", this);

            MeetEventBus.register(this);
        }
    }


    private EventListener<ReconnectState> onReconnectStateChanged;
    private EventListener<String> onRecordingUrlReady;
    private EventListener<MeetExpiredData> onMeetWillExpired;
    private EventListener<Integer> onMeetExpired;
    private EventListener<Void> onMeetEnded;
    private EventListener<VideoState> onVideoState;
    private EventListener<VoIPState> onVoIPState;
    private EventListener<ScreenShareState> onScreenShareState;

    private EventListener<List<User>> onUsersInvited;
    private EventListener<MeetParticipant> onParticipantUpdated;
    private EventListener<MeetParticipant> onParticipantJoined;
    private EventListener<MeetParticipant> onParticipantLeft;

    public EventListener<String> getOnRecordingUrlReady() {
        return onRecordingUrlReady;
    }

    public EventListener<MeetExpiredData> getOnMeetWillExpiredEventListener() {
        return onMeetWillExpired;
    }

    public EventListener<Integer> getOnMeetExpiredEventListener() {
        return onMeetExpired;
    }

    public EventListener<List<User>> getOnUsersInvitedEventListener() {
        return onUsersInvited;
    }

    /**
     * Fails with code 0 when there is no own roster, when that roster is not in VoIP, or when
     * MeetManager has no audio provider. Otherwise the requested state is compared with
     * roster.isMuted(), and the provider is called only when the two differ. listener may be null
     * on every path.
     */
    public void mute(boolean muted, ApiCallback<Void> listener) {
        Log.i(TAG, "mute() called with mute = {}, listener = {}", muted, listener);

        SessionRoster roster = MeetManager.getInstance().getMyRoster();
        if (roster == null) {
            Log.e(TAG, "mute failed with my roster null.");
            if (listener != null) listener.onError(0, "");
            return;
        }

        if (!roster.isInVoip() || MeetManager.getInstance().getAudioProvider() == null) {
            Log.e(TAG, "mute failed : VOIP channel {} and VOIP provider is {}.", roster.isInVoip(), MeetManager.getInstance().getAudioProvider());
            if (listener != null) listener.onError(0, "");
            return;
        }

        com.belrazo.meetsdk.AsyncCallback<Void> callback = new com.belrazo.meetsdk.AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "mute() success.");
                if (listener != null) listener.onCompleted(aVoid);
            }

            @Override
            public void onFailed(com.belrazo.meetsdk.MeetError error) {
                Log.e(TAG, "mute() failed with errorCode = {} and errorMessage = {}", error.getCode(), error.getMessage());
                if (listener != null) listener.onError(error.getCode(), error.getMessage());
            }
        };

        // Example: muted=true while the roster is already muted falls to the else branch and
        // reports success without calling the provider; muted=false while unmuted does the same.
        if (!muted && roster.isMuted()) {
            MeetManager.getInstance().getAudioProvider().unmuteSelf(callback);
        } else if (muted && !roster.isMuted()) {
            MeetManager.getInstance().getAudioProvider().muteSelf(callback);
        } else {
            Log.i(TAG, "mute() done, already in {} status.", muted ? "mute" : "unmute");
            if (listener != null) listener.onCompleted(null);
        }
    }

    /**
     * Each element is cast to SessionRoster, so a list holding any other Participant type throws
     * ClassCastException. A null list gives null, while an empty list gives an empty list.
     */
    private List<MeetParticipant> toParticipants(List<Participant> rosterList) {
        List<MeetParticipant> participants = null;
        if (rosterList != null) {
            participants = new ArrayList<>();
            for (Participant roster : rosterList) {
                participants.add(new MeetParticipantImpl((SessionRoster) roster));
            }
        }
        return participants;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The cast holds because the constructor always assigns a MeetImpl. The id is written
        // before the objectId, and createFromParcel reads them in that same order.
        dest.writeString(((MeetImpl) meet).getUserBinder().getId());
        dest.writeString(((MeetImpl) meet).getUserBinder().getObjectId());
    }

    /**
     * Android finds this public static field by name when unparcelling. It rebuilds a bare
     * UserBoard holding only the two ids and hands it to getOrCreateSession, so an existing
     * registered session is reused rather than copied.
     */
    public static final Creator<MeetSession> CREATOR = new Creator<MeetSession>() {
        @Override
        public MeetSession createFromParcel(Parcel in) {
            final String id = in.readString();
            final String objectId = in.readString();

            UserBoard userBoard = new UserBoard();
            userBoard.setId(id);
            userBoard.setObjectId(objectId);

            return getOrCreateSession(userBoard);
        }

        @Override
        public MeetSession[] newArray(int size) {
            return new MeetSession[size];
        }
    };

    // Event handlers

    /**
     * Receive the events of {@link MeetEventBus.MeetValueEvent}
     *
     * @param value {@link MeetEventBus.MeetValueEvent} object carrying the session event code.
     */
    @Subscribe
    public void onSubscribeEvent(MeetEventBus.MeetValueEvent value) {
        // Codes not listed here are ignored. Each reconnect code maps to exactly one
        // ReconnectState and is dropped when no reconnect listener is set.
        switch (value.getCode()) {
            case 257: {
                if (onMeetEnded != null) {
                    onMeetEnded.onEvent(null);
                }
                // cleanup runs after the listener because it sets onMeetEnded to null; in the
                // reverse order the meet-ended event would never be delivered. After this the
                // instance no longer receives bus events until checkup runs.
                cleanup();
                break;
            }
            case 263: {
                if (onReconnectStateChanged != null)
                    onReconnectStateChanged.onEvent(ReconnectState.RECONNECT_FAILED);
                break;
            }
            case 266: {
                if (onReconnectStateChanged != null)
                    onReconnectStateChanged.onEvent(ReconnectState.RECONNECT_TIMEOUT);
                break;
            }
            case 264: {
                if (onReconnectStateChanged != null)
                    onReconnectStateChanged.onEvent(ReconnectState.RECONNECTED);
                break;
            }
            case 265: {
                if (onReconnectStateChanged != null)
                    onReconnectStateChanged.onEvent(ReconnectState.RECONNECTING);
                break;
            }
        }
    }

    /**
     * Receive the events of {@link MeetEventBus.MeetDataEvent}
     *
     * @param data {@link MeetEventBus.MeetDataEvent} object carrying the audio event code.
     */
    @Subscribe
    public void onAudioEvent(MeetEventBus.MeetDataEvent data) {
        // Only codes 1794 and 1795 map to VoIP states; any other code is ignored.
        switch (data.getCode()) {
            case 1794:
                if (onVoIPState != null) {
                    onVoIPState.onEvent(VoIPState.VoIP_JOINED);
                }
                break;
            case 1795:
                if (onVoIPState != null)
                    onVoIPState.onEvent(VoIPState.VoIP_LEFT);
                break;
        }
    }

    /**
     * Receive the events of {@link MeetEventBus.MeetQuadEvent}
     *
     * @param quad {@link MeetEventBus.MeetQuadEvent} object carrying the share event code.
     */
    @Subscribe
    public void onShareEvent(MeetEventBus.MeetQuadEvent quad) {
        // Only codes 519 and 520 map to screen-share states; any other code is ignored.
        switch (quad.getCode()) {
            case 519:
                if (onScreenShareState != null)
                    onScreenShareState.onEvent(ScreenShareState.SCREEN_SHARE_STARTED);
                break;
            case 520:
                if (onScreenShareState != null)
                    onScreenShareState.onEvent(ScreenShareState.SCREEN_SHARE_STOPPED);
                break;
        }
    }

    /**
     * Receive the events of {@link MeetEventBus.MeetSessionEvent}
     *
     * @param roster {@link MeetEventBus.MeetSessionEvent} object carrying the roster event code and data.
     */
    @Subscribe
    public void onRosterEvent(MeetEventBus.MeetSessionEvent roster) {
        // Codes other than the four below are ignored.
        switch (roster.getCode()) {
            case 1026:
                if (onParticipantUpdated != null) {
                    // The updated, joined and left handlers each wrap roster.roster in a new
                    // MeetParticipantImpl, so listeners get a fresh object per event.
                    SessionRoster sessionRoster = roster.roster;
                    onParticipantUpdated.onEvent(new MeetParticipantImpl(sessionRoster));
                }
                break;
            case 1025:
                // For this code roster.roster is read before the listener check, so it must be
                // non-null even when no join listener is set. A new roster entry is reported as
                // joined only when its invite response is already JOINED.
                SessionRoster newRoster = roster.roster;
                if (newRoster.getInviteResponse() == SessionRoster.InviteResponse.JOINED && onParticipantJoined != null) {
                    onParticipantJoined.onEvent(new MeetParticipantImpl(newRoster));
                }
                break;
            case 1027:
                if (onParticipantLeft != null) {
                    SessionRoster leftRoster = roster.roster;
                    onParticipantLeft.onEvent(new MeetParticipantImpl(leftRoster));
                }
                break;
            case 1033: {
                if (onVideoState != null)
                    onVideoState.onEvent(roster.payload == Boolean.TRUE ? VideoState.VIDEO_STARTED : VideoState.VIDEO_STOPPED);
                break;
            }
        }
    }

    /**
     * Returns null for a null board. The lookup key is the board's meet session key, and when
     * nothing is registered under it the new MeetSessionImpl registers itself through its
     * constructor.
     */
    private static MeetSessionImpl getOrCreateSession(UserBoard userBoard) {
        if (null == userBoard) {
            return null;
        }
        MeetSessionImpl session = (MeetSessionImpl) ActionListenerManager.getInstance().getObject(userBoard.getMeetSessionKey(), "MeetSession");
        if (session != null) {
            return session;
        } else {
            return new MeetSessionImpl(userBoard);
        }
    }
}
