/*
 * Starts outgoing calls and joins existing ones through MeetManager, handing the resulting
 * AudioCall to an ApiCallback. startCall builds a host-mode SessionConfig, finds the display name
 * from the options' binder or an existing private chat, then startMeetSession either starts a new
 * session or a scheduled meet on the peer board. Once audio is joined, queryMeet loads the
 * session's board and delivers a CallSession; joinCall joins a known meet by ID and delivers one
 * directly. Between asynchronous steps, tryCancelCall checks whether the callback is marked
 * canceled in canceledCallbacks; if so it leaves the meet and drops the mark instead of
 * delivering.
 */
package com.belrazo.binder.ui.call.impl;

import android.util.SparseBooleanArray;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.call.CallEntry;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.session.SessionHandle;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.AudioCall;
import com.belrazo.sdk2.meet.call.CallSession;
import com.belrazo.sdk2.meet.call.MeetCallController;
import com.belrazo.util.Log;

public class CallStarter implements CallEntry {

    private static final String TAG = "b";

    // hash codes of callbacks whose calls have been canceled
    private SparseBooleanArray canceledCallbacks = new SparseBooleanArray();

    @Override
    public void startCall(
            final UserBoard peerBoard,
            final User user, final String name, final CallOptions options, final ApiCallback<AudioCall> callback) {
        Log.d(TAG, "startCall() called with: user = {}, apiCallback = {}", user, callback);

        final SessionHandle.SessionConfig config = new SessionHandle.SessionConfig();
        // An empty name gives a topic built from the _Meet string and this user's own non-empty
        // profile name; a non-empty name is used as the topic unchanged.
        config.topic = StringUtils.isEmpty(name) ? SdkDelegate.getFormattedString(R.string._Meet,
                new Object[]{NameUtils.getNonEmptyName(MyProfileInteractorImpl.getInstance().getSettings())}) : name;
        config.hostMode = true;

        Log.d(TAG, "startCall: check existing 1 on 1 binder, user={}", user);
        // A binder supplied in the options skips the private chat lookup, and its board ID becomes
        // the display name.
        if (options != null && options.binder != null) {
            config.displayName = options.binder.getBoardId();
            startMeetSession(options, config, user, peerBoard, callback);
        } else {
            // The lookup is asynchronous; the session starts only from its completion handler, and
            // on error no session is started.
            MeetCallController.checkPrivateChatExisting(user, new ApiCallbacks.Callback() {
                @Override
                public void onCompleted(Object result) {
                    onPrivateChatChecked((UserBoard) result);
                }

                public void onPrivateChatChecked(UserBoard existingBoard) {
                    Log.d(TAG, "checkPrivateChatExisting: completed");
                    if (isCanceled(callback)) {
                        Log.w(TAG, "checkPrivateChatExisting: canceled");
                        // case: call has been canceled when getting the response
                        removeCanceledCallback(callback);
                        return;
                    }

                    // When no private chat exists, the display name stays unset from this step.
                    if (existingBoard != null) {
                        // overwrite the display name with an exist private binder id.
                        config.displayName = existingBoard.getBoardId();
                    }

                    // 2 - try to start a meet session.
                    startMeetSession(options, config, user, peerBoard, callback);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.w(TAG, "checkPrivateChatExisting: error, errorCode={}, message={}", errorCode, errorMessage);
                    // A lookup failure goes straight to the caller; since no session exists yet,
                    // nothing has to be left.
                    if (callback != null) {
                        callback.onError(errorCode, errorMessage);
                    }
                }
            });
        }
    }

    private void startMeetSession(final CallOptions options,
            final SessionHandle.SessionConfig config, final User user,
            final UserBoard peerBoard, final ApiCallback<AudioCall> callback) {
        // Success reaches the caller only on the audio-join path, after queryMeet; onStarted
        // reports nothing itself.
        MeetManager.StartCallback startCallback = new MeetManager.StartCallback() {
            @Override
            public void onStarted(final String sessionId) {
                Log.d(TAG, "onMeetStarted: completed");
                // A cancel that arrived while starting makes the session be left right away.
                tryCancelCall(callback);

                if (options != null) {
                    MeetManager.getInstance().getTagValue(options.key, options.value);
                }
            }

            @Override
            public void onStartFailed(int errCode, String errMsg) {
                Log.e(TAG, "onMeetStartFailed: errCode={}, errMsg={}", errCode, errMsg);
                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }
        };

        MeetManager.AudioJoinCallback audioJoinCallback = new MeetManager.AudioJoinCallback() {
            @Override
            public void onAudioJoined() {
                Log.d(TAG, "onAudioAutoJoined: completed");
                // Cancellation is checked again because it may arrive between session start and
                // audio join.
                if (tryCancelCall(callback)) {
                    return;
                }

                queryMeet(user, MeetManager.getInstance().getSessionId(), callback);
            }

            @Override
            public void onAudioJoinFailed(MeetError error) {
                Log.e(TAG, "onAudioAutoJoinFailed: err=", error);

                // confirm the result
                if (callback != null) {
                    callback.onError(error.getCode(), error.getMessage());
                }

                // Leaving after a failed audio join keeps the session from staying open with no
                // audio.
                MeetManager.getInstance().leaveMeet(null);
            }
        };

        // callType is copied only when options exist; otherwise the config keeps its own value.
        if (config != null && options != null) {
            config.callType = options.callType;
        }

        // No peer board starts a fresh session after fetching capabilities; a peer board starts a
        // scheduled meet for that board.
        if (peerBoard == null) {
            MeetManager.getInstance().fetchCapsAndStartSession(config, null, true, startCallback, audioJoinCallback);
        } else {
            MeetManager.getInstance().startScheduledMeet(peerBoard, config, startCallback, audioJoinCallback);
        }
    }

    /**
     * Returns true when the callback is marked canceled, after leaving the meet and clearing the
     * mark, so callers return without delivering a result.
     */
    private boolean tryCancelCall(final ApiCallback<AudioCall> callback) {
        if (isCanceled(callback)) {
            // case: call has been canceled when getting the response
            MeetManager.getInstance().leaveMeet(null);
            Log.d(TAG, "tryCancelCall: cancel -> apiCallback={}", callback);
            removeCanceledCallback(callback);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Loads the board for the session ID, wraps it as both meet and meet session, and delivers a
     * CallSession that keeps the called user as peer.
     */
    private void queryMeet(final User user, String sessionId, final ApiCallback<AudioCall> callback) {
        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(sessionId, new ApiCallbacks.Callback() {
            @Override
            public void onCompleted(Object result) {
                onBinderQueried((UserBoard) result);
            }

            public void onBinderQueried(UserBoard binder) {
                Log.d(TAG, "queryMeet: success.");

                // A third cancel check, since the board query is another asynchronous step.
                if (tryCancelCall(callback)) {
                    return;
                }

                MeetImpl meet = new MeetImpl(binder);
                MeetSessionImpl session = new MeetSessionImpl(binder);
                callback.onCompleted(new CallSession(user, meet, session));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.i(TAG, "queryMeet: error with errorCode = {}, errorMessage = {}.", errorCode, errorMessage);
                callback.onError(errorCode, errorMessage);

                // A failed query leaves the meet so the joined session is not kept without a
                // result.
                MeetManager.getInstance().leaveMeet(null);
            }
        });
    }

    /**
     * The meet must be a MeetImpl, since audio join casts it to get the user binder; the delivered
     * CallSession has a null peer.
     */
    @Override
    public void joinCall(final Meet meet, final ApiCallback<AudioCall> callback) {
        MeetManager.JoinCallback joinCallback = new MeetManager.JoinCallback() {
            @Override
            public void onSessionReady(final String sessionId) {
                Log.d(TAG, "joinCall() success.");
                // As with onStarted, a cancel found here leaves the meet.
                tryCancelCall(callback);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "joinCall: errCode={}, errMsg={}", errCode, errMsg);
                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }

            @Override
            public void onStatus(MeetManager.JoinStatus status) {
                // nothing to do here
            }
        };

        MeetManager.AudioJoinCallback audioJoinCallback = new MeetManager.AudioJoinCallback() {
            @Override
            public void onAudioJoined() {
                Log.d(TAG, "onAudioAutoJoined");
                if (tryCancelCall(callback)) {
                    return;
                }

                MeetSessionImpl session = new MeetSessionImpl(((MeetImpl)meet).getUserBinder());
                callback.onCompleted(new CallSession(null, meet, session));
            }

            @Override
            public void onAudioJoinFailed(MeetError error) {
                Log.e(TAG, "onAudioAutoJoinFailed: err", error);
                if (callback != null) {
                    callback.onError(error.getCode(), error.getMessage());
                }

                MeetManager.getInstance().leaveMeet(null);
            }
        };
        // Joins by meet ID after fetching the owner's capabilities; the boolean matches the one
        // passed to fetchCapsAndStartSession.
        MeetManager.getInstance().fetchOwnerCapsAndJoin(meet.getID(), true, joinCallback, audioJoinCallback);
    }

    private boolean isCanceled(final ApiCallback<AudioCall> callback) {
        // A null callback never counts as canceled; marks are keyed by hash code, and
        // SparseBooleanArray returns false for absent keys.
        return callback != null && canceledCallbacks.get(callback.hashCode());
    }

    private void removeCanceledCallback(final ApiCallback<AudioCall> callback) {
        // Deleting the mark lets the same callback object be used again for a later call.
        if (callback != null) {
            Log.d(TAG, "removeCanceledCallback: apiCallback={}", callback);
            canceledCallbacks.delete(callback.hashCode());
        }
    }
}
