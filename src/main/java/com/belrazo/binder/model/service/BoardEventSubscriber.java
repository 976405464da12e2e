/*
 * Subscribes to live events of one board through the SDK session and passes them on to whichever
 * listener interfaces are set. subscribeEvents registers a callback under a fresh request id and
 * then sends the subscribe request. Successful responses that carry data go through
 * handleSubscribedData, which either records the board state or dispatches each named event to the
 * matching listeners. Failed responses are reported as the meeting ending. Listeners are plain
 * fields that may be set at any time and are checked for null before each call, so any subset may
 * be registered. cleanup cancels an active subscription, asks the server to unsubscribe, and drops
 * all listeners and the last known state.
 */
package com.belrazo.binder.model.service;

import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.Log;

import java.util.List;
import java.util.UUID;

public class BoardEventSubscriber {

    private static String TAG = "ag";

    private SdkApi session;

    private String boardId;

    /**
     * Id of the current subscribe request. It is set by subscribeEvents and cleared by
     * unsubscribeEvents, and cleanup uses it to tell whether there is a subscription to cancel.
     */
    private String subscribeRequestId;

    /**
     * Last value of the "state" field from a subscription response. It is null before the first
     * one and after cleanup, and the null-data success path reads it to avoid repeating an
     * up-to-date notice.
     */
    private String boardState;

    /**
     * Any listener may be null; each dispatch checks its listener first, so an event with no
     * listener set is dropped.
     */
    private MeetListener meetListener;
    private AudioListener audioListener;
    private VideoListener videoListener;
    private DocShareListener docShareListener;
    private PageShareListener pageShareListener;
    private RecordingListener recordingListener;
    private ConnectionListener connectionListener;

    /**
     * Only stores the session and board id; nothing is sent until subscribeEvents is called.
     */
    public BoardEventSubscriber(SdkApi apiImpl, String boardId) {
        Log.w(TAG, "binderId = " + boardId + " this=" + this);
        this.session = apiImpl;
        this.boardId = boardId;
    }

    /**
     * When no subscription is active only the fields are reset. Because the listeners are nulled
     * here, a response handled afterwards notifies no one.
     */
    public void cleanup() {
        Log.w(TAG, "cleanup mReqIdSubscribed=" + subscribeRequestId);
        if (subscribeRequestId != null) {
            unsubscribeEvents();
        }
        audioListener = null;
        docShareListener = null;
        meetListener = null;
        connectionListener = null;
        pageShareListener = null;
        recordingListener = null;
        videoListener = null;
        boardState = null;
    }

    public void setMeetListener(MeetListener listener) {
        meetListener = listener;
    }

    public void setAudioListener(AudioListener listener) {
        audioListener = listener;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setDocShareListener(DocShareListener listener) {
        docShareListener = listener;
    }

    public void setPageShareListener(PageShareListener listener) {
        Log.d(TAG, "setOnDocumentShareEventCallback listener=" + listener);
        pageShareListener = listener;
    }

    public void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void setRecordingListener(RecordingListener listener) {
        this.recordingListener = listener;
    }

    /**
     * Each call makes a new request id and overwrites subscribeRequestId, so only the latest
     * subscription can later be cancelled by unsubscribeEvents.
     */
    public void subscribeEvents() {
        Log.d(TAG, "subscribeEvents this=" + this);

        Request req = new Request("SUBSCRIBE_BOARD");
        subscribeRequestId = UUID.randomUUID().toString();
        req.setRequestId(subscribeRequestId);
        req.setTargetId(boardId);

        // The callback is registered under the id before the request is sent, so a response that
        // arrives right after sendRequest already has a handler.
        session.sendRequestWithCallback(subscribeRequestId, new SdkApi.DetailedResponseListener() {
            @Override
            public void onDetailedResponse(JsonResponse response, String requestId) {
                // A non-success response that is still pending is ignored; any other non-success
                // response is taken as the meeting having ended.
                if (response.isSuccess()) {
                    if (response.getData() == null) {
                        Log.i(TAG, "onExecute response.getDatas() IS NULL!");
                        // Success with no data is reported as up to date, unless the last state
                        // was already MEET_STATE_UPTODATE, which was reported when that state
                        // arrived. For example, that state followed by an empty response yields
                        // one onMeetUpToDate, not two.
                        if (meetListener != null && !"MEET_STATE_UPTODATE".equals(boardState)) {
                            meetListener.onMeetUpToDate();
                        }
                    } else {
                        handleSubscribedData(response.getData());
                    }
                } else if (!response.isPending()) {
                    Log.e(TAG, "onExecute response=" + response + " requestId=" + requestId);
                    if (meetListener != null) {
                        Log.e(TAG, "onExecute think it is session ended!");
                        meetListener.onMeetEnded();
                    }
                }
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "onResponse response=" + response + " requestId=" + requestId);
                // On this path, any response that is not finished, including a pending one, is
                // treated as the meeting ending.
                if (response.isFinished()) {
                    handleSubscribedData(response.getData());
                } else {
                    Log.e(TAG, "onResponse response=" + response);
                    if (meetListener != null) {
                        Log.e(TAG, "onResponse think it is session ended!");
                        meetListener.onMeetEnded();
                    }
                }
            }
        });
        session.sendRequest(req);
    }

    /**
     * Cancels the local callback and clears the id first, then sends the unsubscribe request; the
     * reply to that request is only logged.
     */
    public void unsubscribeEvents() {
        Log.w(TAG, "unsubscribeEvents");
        session.cancelRequest(subscribeRequestId);
        subscribeRequestId = null;

        Request req = new Request("UNSUBSCRIBE_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(boardId);
        session.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isFinished()) {
                    Log.d(TAG, "unsubscribeEvents onReponse response=" + response);
                } else {
                    Log.e(TAG, "unsubscribeEvents onResponse response=" + response);
                }
            }
        });
    }

    /**
     * A response is read either as a "state" value or as an "event" list. State wins if both are
     * present, and a response with neither changes nothing.
     */
    private void handleSubscribedData(ResponseData respData) {
        Log.d(TAG, "onSubscribed dataResp = " + respData + " this=" + this);
        if (respData == null) {
            Log.e(TAG, "onSubscribed dataResp IS NULL!");
            return;
        }
        if (respData.has("state")) {
            boardState = respData.getString("state");
            Log.i(TAG, "onSubscribed: mBoardState= " + boardState);
            // Ready and board up-to-date states are only stored, and any other unrecognised state
            // is stored too; only MEET_STATE_UPTODATE also notifies the meet listener.
            if ("BOARD_STATE_READY".equals(boardState)
                    || "BOARD_STATE_UPTODATE".equals(boardState)) {
                // board ready or up to date: nothing to report
            } else if ("MEET_STATE_UPTODATE".equals(boardState)) {
                if(meetListener != null) {
                    meetListener.onMeetUpToDate();
                }
            }
        } else if (respData.has("event")) {
            // Events are handled in list order, and names not listed in the switch are skipped.
            List<ResponseData> eventDatas = respData.getList("event");
            for (final ResponseData eventData : eventDatas) {
                String eventName = eventData.getString("name");
                Log.d(TAG, "onSubscribed eventName= " + eventName + " this=" + this);
                switch (eventName) {
                    case "MEET_TELEPHONY_CONF_READY":
                        if(meetListener != null) {
                            meetListener.onConfReady();
                        }
                        break;
                    // Starting audio, video or document sharing also counts as the conference
                    // being ready, so the meet listener gets onConfReady alongside the specific
                    // listener.
                    case "MEET_AUDIO_CONF_STARTED":
                        if(audioListener != null) {
                            audioListener.onAudioStarted();
                        }
                        if(meetListener != null) {
                            meetListener.onConfReady();
                        }
                        break;
                    case "MEET_AUDIO_CONF_UPDATED":
                        if(audioListener != null) {
                            audioListener.onAudioUpdated();
                        }
                        break;
                    case "MEET_AUDIO_CONF_ENDED":
                        if(audioListener != null) {
                            audioListener.onAudioEnded();
                        }
                        break;
                    case "MEET_AUDIO_MUTED_BY_HOST":
                        if(audioListener != null) {
                            audioListener.onAudioMutedByHost();
                        }
                        break;
                    case "MEET_AUDIO_UNMUTED_BY_HOST":
                        if(audioListener != null) {
                            audioListener.onAudioUnmutedByHost();
                        }
                        break;
                    case "MEET_VIDEO_CONF_STARTED":
                        if(videoListener != null) {
                            videoListener.onVideoStarted();
                        }
                        if(meetListener != null) {
                            meetListener.onConfReady();
                        }
                        break;
                    case "MEET_VIDEO_CONF_UPDATED":
                        break;
                    case "MEET_VIDEO_CONF_ENDED":
                        break;
                    case "MEET_DS_CONF_STARTED":
                        if(docShareListener != null) {
                            docShareListener.onDocShareStarted();
                        }
                        if(meetListener != null) {
                            meetListener.onConfReady();
                        }
                        break;
                    case "MEET_DS_CONF_UPDATED":
                        if(docShareListener != null) {
                            docShareListener.onDocShareUpdated();
                        }
                        break;
                    case "MEET_DS_CONF_ENDED":
                        if(docShareListener != null) {
                            docShareListener.onDocShareEnded();
                        }
                        break;
                    case "MEET_DS_STATUS_UPDATED":
                        if(docShareListener != null) {
                            // The status is read as a long and narrowed to int. The values 0, 10,
                            // 20 and 25 select page changed, page shown, suspended and resumed,
                            // and any other value does nothing. The page id is passed only for 0
                            // and 10.
                            int status = (int) eventData.getLong("status");
                            String docId = eventData.getString("page_id");
                            switch (status) {
                                case 0:
                                    docShareListener.onDocSharePageChanged(docId);
                                    break;
                                case 10:
                                    docShareListener.onDocSharePageShown(docId);
                                    break;
                                case 25:
                                    docShareListener.onDocShareResumed();
                                    break;
                                case 20:
                                    docShareListener.onDocShareSuspended();
                                    break;
                            }
                        }
                        break;
                    case "MEET_PAGE_SHARING_SWITCHED":
                        if(pageShareListener != null) {
                            pageShareListener.onPageSharingSwitched();
                        }
                        break;
                    // Stopping page sharing also clears the document share page by passing null as
                    // the page id.
                    case "MEET_PAGE_SHARING_STOPPED":
                        if(pageShareListener != null) {
                            pageShareListener.onPageSharingStopped();
                        }
                        if(docShareListener != null) {
                            docShareListener.onDocSharePageChanged(null);
                        }
                        break;
                    case "MEET_VIDEO_STATUS_UPDATE":
                        if(pageShareListener != null) {
                            String videoId = eventData.getString("page_id");
                            int videoStatus = eventData.getInt("status");
                            long timestamp = eventData.getLong("timestamp");
                            pageShareListener.onVideoStatusUpdated(videoId, videoStatus, timestamp);
                        }
                        break;
                    case "MEET_ANNOTATION_ENABLED":
                        break;
                    case "MEET_ANNOTATION_DISABLED":
                        break;
                    case "MEET_LASER_POINT_MOVED":
                        if(pageShareListener != null) {
                            String pageId = eventData.getString("page_id");
                            long x = eventData.getLong("laser_px");
                            long y = eventData.getLong("laser_py");
                            pageShareListener.onLaserPointMoved(pageId, x, y);
                        }
                        break;
                    case "MEET_LASER_POINT_CLEARED":
                        if(pageShareListener != null) {
                            String pageId = eventData.getString("page_id");
                            pageShareListener.onLaserPointCleared(pageId);
                        }
                        break;
                    case "MEET_RECORDING_UPDATE":
                        // The status is read before the listener check, so it is read even when no
                        // recording listener is set.
                        int status = eventData.getInt("status");
                        if (recordingListener != null)
                            recordingListener.onRecordingStatusChanged(status);
                        break;
                    case "MEET_PRESENTER_CHANGED":
                        if (meetListener != null) {
                            meetListener.onPresenterChanged();
                        }
                        break;
                    case "MEET_HOST_CHANGED":
                        if (meetListener != null) {
                            meetListener.onHostChanged();
                        }
                        break;
                    case "MEET_LOCK_STATUS_CHANGED":
                        if (meetListener != null) {
                            meetListener.onLockStatusChanged();
                        }
                        break;
                    case "MEET_DISCONNECTED":
                        if(connectionListener != null) {
                            connectionListener.onDisconnected();
                        }
                        break;
                    case "MEET_RECONNECTED":
                        if(connectionListener != null) {
                            connectionListener.onReconnected();
                        }
                        break;
                    case "MEET_ELAPSED_TIME":
                        // The elapsed time is read with getInt and widened to long for the
                        // listener.
                        long elapsedTIme = eventData.getInt("elapsed_time");
                        if(meetListener != null) {
                            meetListener.onElapsedTimeChanged(elapsedTIme);
                        }
                        break;
                    case "MEET_TIMEOUT":
                        if(connectionListener != null) {
                            connectionListener.onTimeout();
                        }
                        // falls through: a timeout is also reported as expiry
                    case "MEET_EXPIRED":
                        if (meetListener != null) {
                            meetListener.onMeetExpired();
                        }
                        break;
                    case "MEET_ENDED":
                        if (meetListener != null) {
                            meetListener.onMeetEnded();
                        }
                        break;

                }
            }
        }
    }

    /**
     * Callbacks for meeting-wide changes. onMeetEnded is reached from the MEET_ENDED event and
     * also from a failed subscribe response.
     */
    public interface MeetListener {
        void onMeetUpToDate();
        void onElapsedTimeChanged(long elapsedTime);
        void onConfReady();
        void onMeetExpired();
        void onMeetEnded();
        void onPresenterChanged();
        void onHostChanged();
        void onLockStatusChanged();
    }
    public interface AudioListener {
        void onAudioStarted();
        void onAudioUpdated();
        void onAudioEnded();
        void onAudioMutedByHost();
        void onAudioUnmutedByHost();
    }
    public interface VideoListener {
        void onVideoStarted();
    }
    /**
     * onDocSharePageChanged receives null as the page id when page sharing stops.
     */
    public interface DocShareListener {
        void onDocShareStarted();
        void onDocSharePageShown(String pageId);
        void onDocShareUpdated();
        void onDocSharePageChanged(String pageId);
        void onDocShareEnded();
        void onDocShareSuspended();
        void onDocShareResumed();
    }
    public interface PageShareListener {
        void onPageSharingSwitched();
        void onLaserPointCleared(String pageId);
        void onVideoStatusUpdated(String pageId, int status, long timestamp);
        void onLaserPointMoved(String pageId, long x, long y);
        void onPageSharingStopped();
    }
    /**
     * Receives the raw status number from MEET_RECORDING_UPDATE.
     */
    public interface RecordingListener {
        void onRecordingStatusChanged(int recordingStatus);
    }
    /**
     * When a meet listener is also set, onTimeout is followed by that listener's onMeetExpired for
     * the same event.
     */
    public interface ConnectionListener {
        void onReconnected();
        void onDisconnected();
        void onTimeout();
    }
}
