/*
 * Manages the current user's meets through the SDK client and keeps a local map of known meets
 * keyed by meet id. subscribeMeets registers a listener under a fresh request id, then sends a
 * subscribing RETRIEVE_LIST request with that id. The listener's detailed responses go to
 * handleMeetsResponse, which fills meetsById and reports the whole map to the caller. Its other
 * responses go to handleMeetsUpdate, which adds or removes map entries and passes the changes to
 * the TaskListener. Schedule, update, delete, invite, accept and decline each send one request
 * with a new UUID and turn its status into onCompleted or onError on the caller's callback.
 * requestIds keeps the subscription ids so that unsubscribeAll can cancel them.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks.Callback;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.SdkApi.CallbackListener;
import com.belrazo.isdk.SdkApi.DetailedResponseListener;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.JsonResponse.ResponseStatus;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The basic implementation of meet management.
 *
 */
public class MeetManager implements TaskService {
    /**
     * Log tag for every log call in this class; the anonymous listeners read it through getTag.
     */
    private static final String tag = "bt";
    /**
     * Receives the added, updated and deleted batches from handleMeetsUpdate; while it is null the
     * map is still changed but nobody is notified.
     */
    private TaskListener listener;
    /**
     * Filled by handleMeetsResponse, by ADD entries in handleMeetsUpdate and by retrieveMeetList;
     * only DELETE entries remove from it, and UPDATE entries never insert into it.
     */
    private Map<String, UserBoard> meetsById = new HashMap<String, UserBoard>();

    /**
     * Holds the id of every subscription started by subscribeMeets, so unsubscribeAll can cancel
     * them all.
     */
    private List<String> requestIds = new ArrayList<String>();
    /**
     * Taken from BinderSdk once, when the instance is built; every request in this class goes
     * through it.
     */
    private SdkApi client = BinderSdk.getSdk();

    public MeetManager() {
    }

    /**
     * Package-private static access to the tag for the anonymous listener classes.
     */
    static String getTag() {
        return tag;
    }

    @Override
    public void setListener(TaskListener tListener) {
        listener = tListener;
    }

    @Override
    public void retrieveMeets(Callback<Collection<UserBoard>> mCallback) {
        // Passing 0 and 0 passes the range check and leaves out both timestamp params, so the
        // subscription covers every meet.
        subscribeMeets(0, 0, mCallback);
    }

    /**
     * Throws IllegalArgumentException when fromTime > toTime, before any id is recorded or
     * listener registered. Each call adds one more subscription, so calling it twice leaves two
     * open until unsubscribeAll. Example: (0, 500) passes the check, but no range is sent because
     * fromTime is not positive.
     */
    public void subscribeMeets(long fromTime, long toTime, Callback<Collection<UserBoard>> mCallback) {
        if (fromTime > toTime) {
            throw new IllegalArgumentException("subscribeMeets(), <startTime> is greater than <endTime>");
        }
        // The same id registers the listener, tags the request and is kept for cancelRequests,
        // which is how responses reach this listener.
        String requestId = UUID.randomUUID().toString();
        requestIds.add(requestId);

        // add listener to handle update
        client.sendRequestWithCallback(requestId, new DetailedResponseListener() {

            // Routed to handleMeetsUpdate, which changes the map and notifies the TaskListener,
            // not the caller's callback.
            @Override
            public void onResponse(JsonResponse jsonResp, String requestId) {
                handleMeetsUpdate(jsonResp);
            }

            // Routed to handleMeetsResponse, which reports to the caller's callback.
            @Override
            public void onDetailedResponse(JsonResponse jsonResp, String requestId) {
                handleMeetsResponse(jsonResp, mCallback);
            }
        });
        // build the subscription request for meets
        Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(requestId);
        // Marks the request as a subscription, so the id stays tied to the listener registered
        // above.
        req.setSubscribe(true);
        req.setTargetId(client.getUserId());
        req.addDataItem("property", "meets");
        // The range is sent only when both ends are positive; one positive end alone is dropped.
        if (fromTime > 0 && toTime > 0) {
            req.addParam("from_timestamp", fromTime);
            req.addParam("to_timestamp", toTime);
        }
        Log.d(tag, "subscribeMeets(), request={}", req);
        // Sent without a per-request callback; replies reach the listener registered under the
        // same request id.
        client.sendRequest(req);
    }

    /**
     * Input is checked in sendScheduleMeetRequest, so an empty topic or a zero time throws here,
     * before anything is sent.
     */
    @Override
    public void scheduleMeet(String topic, long fromTime, long toTime, String binderId,
                              String description, boolean autoRecord, String rrule,
                              final Callback<UserBoard> mCallback) {
        sendScheduleMeetRequest(topic, fromTime, toTime, binderId, description, autoRecord, rrule, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse jsonResp, String requestId) {
                handleScheduleResponse(jsonResp, mCallback);
            }
        });
    }

    /**
     * With a null meetContext, original_board_id goes out as an empty string.
     */
    @Override
    public void rescheduleMeet(final UserBoard meet, String topic, long from, long to, String description, boolean autoRecord, String rrule, final Callback<UserBoard> mCallback) {
        // Same as updateMeet with a null meetContext.
        updateMeet(meet, null, topic, from, to, description, autoRecord, rrule, mCallback);
    }

    /**
     * On success the callback gets the same meet object that was passed in; none of its fields are
     * changed locally from the new values.
     */
    @Override
    public void updateMeet(final UserBoard meet, String meetContext, String topic, long from, long to, String description, boolean autoRecord, String rrule, final Callback<UserBoard> mCallback) {
        sendUpdateMeetRequest(meet, meetContext, topic, from, to, description, autoRecord, rrule, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse jsonResp, String requestId) {
                Log.d(getTag(), "updateMeet(), response={}", jsonResp);
                if (jsonResp.getStatus() == ResponseStatus.SUCCESS) {
                    if (mCallback != null) {
                        mCallback.onCompleted(meet);
                    }
                } else {
                    if (mCallback != null) {
                        mCallback.onError(jsonResp.getErrorCode(), jsonResp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * original_board_id and agenda are always sent, as empty strings when blank; topic only when
     * non-empty; start and end times only when positive. auto_recording is sent as the string "1"
     * or "0".
     */
    private void sendUpdateMeetRequest(UserBoard meet, String meetContext, String topic, long from, long to,
                                        String description, boolean autoRecord, String rrule, CallbackListener callback) {
        Request req = new Request("UPDATE_MEET");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(meet.getBoardId());
        // Flags the request when the client already has this board loaded.
        if (client.isBoardLoaded(meet.getBoardId())) {
            req.setBoardLoaded(true);
        }
        req.addDataItem("original_board_id", StringUtils.isEmpty((CharSequence) meetContext) ? "" : meetContext);
        if (!StringUtils.isEmpty((CharSequence) topic)) {
            req.addDataItem("topic", topic);
        }
        req.addDataItem("agenda", StringUtils.isEmpty((CharSequence) description) ? "" : description);
        if (from > 0) {
            req.addDataItem("scheduled_start_time", from);
        }
        // only send the rrule when it differs from the current one
        if (!StringUtils.equals(meet.getRrule(), rrule)) {
            req.addDataItem("rrule", rrule);
        }
        if (to > 0) {
            req.addDataItem("scheduled_end_time", to);
        }
        req.addDataItem("auto_recording", autoRecord ? "1" : "0");
        Log.d(tag, "sendUpdateMeetRequest(), request={}", req);
        client.sendRequest(req, callback);
    }

    /**
     * Targets the meet's object id, which is the user id for meets built in this class, with the
     * meet id as userboard_id. The meet stays in meetsById here; this class removes entries only
     * when a DELETE update arrives.
     */
    @Override
    public void deleteMeet(final UserBoard meet, final Callback<UserBoard> mCallback) {
        Request req = new Request("DELETE_USERBOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(meet.getObjectId());
        req.addDataItem("userboard_id", meet.getId());
        Log.d(tag, "deleteMeet(), request={}", req);
        client.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse jsonResp, String requestId) {
                if (jsonResp.getStatus() == ResponseStatus.SUCCESS) {
                    if (mCallback != null) {
                        mCallback.onCompleted(meet);
                    }
                } else {
                    if (mCallback != null) {
                        mCallback.onError(jsonResp.getErrorCode(), jsonResp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Each invitee list is added as returned by inviteeVO, whether null or empty; success
     * completes the callback with null.
     */
    @Override
    public void inviteToMeet(final UserBoard meet, String s, InviteesVO inviteeVO, final Callback<Void> callback) {
        Request req = new Request("MEET_INVITE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(meet.getBoardId());
        if (client.isBoardLoaded(meet.getBoardId())) {
            req.setBoardLoaded(true);
        }
        List<String> emails = inviteeVO.getEmails();
        List<String> userIds = inviteeVO.getUserIds();
        List<String> teamIds = inviteeVO.getTeamIds();

        req.addDataItem("emails", emails);
        req.addDataItem("user_ids", userIds);
        req.addDataItem("team_ids", teamIds);

        // send request
        Log.d(tag, "inviteToMeet(), request={}", req);
        client.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse jsonResp, String requestId) {
                if (jsonResp.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResp.getErrorCode(), jsonResp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends ACCEPT_BOARD for the meet's board through sendRequest; success completes with null,
     * not with a board.
     */
    @Override
    public void acceptMeet(UserBoard board, final Callback<UserBoard> callback) {
        Log.d(tag, "acceptMeet()");

        sendRequest(board, "ACCEPT_BOARD", new CallbackListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                Log.d(getTag(), "acceptBinder(), response={}", resp);
                if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Mirrors acceptMeet with DECLINE_BOARD; success also completes with null.
     */
    @Override
    public void declineMeet(UserBoard board, final Callback<UserBoard> callback) {
        Log.d(tag, "declineMeet()");
        sendRequest(board, "DECLINE_BOARD", new CallbackListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                Log.d(getTag(), "declineBinder(), response={}", resp);
                if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Only subscriptions are cancelled; meetsById keeps its entries.
     */
    @Override
    public void unsubscribeAll() {
        cancelRequests();
    }


    /**
     * Cancels each recorded subscription id, then clears the list so the same ids are never
     * cancelled twice.
     */
    private void cancelRequests() {
        if (requestIds != null) {
            for (String id : requestIds) {
                client.cancelRequest(id);
            }
            requestIds.clear();
        }
    }

    /**
     * On success each listed meet is stored as a new UserBoard, replacing any cached object with
     * the same id. The callback then gets every cached meet, not only this response's. Example:
     * cache holds A, response lists B, callback gets A and B. values() is a live view of the map,
     * so later changes show through it. On failure the error code is 0 and the description is the
     * whole response string.
     */
    private void handleMeetsResponse(JsonResponse jsonResp, Callback<Collection<UserBoard>> mCallback) {
        if (jsonResp.getStatus() == ResponseStatus.SUCCESS) {
            ResponseData data = jsonResp.getData();
            // With no "meets" list, the callback still fires with the meets already cached.
            List<ResponseData> result = data.getList("meets");
            if (result != null) {
                for (ResponseData meetData : result) {
                    String meetId = meetData.getString("id");
                    UserBoard meet = new UserBoard();
                    meet.setId(meetId);
                    meet.setObjectId(client.getUserId());
                    meetsById.put(meetId, meet);
                }
            }
            // Now get all meets
            if (mCallback != null) {
                mCallback.onCompleted(meetsById.values());
            }
        } else {
            if (mCallback != null) {
                mCallback.onError(0, jsonResp.toString());
            }
        }
    }

    /**
     * Sorts the pushed entries by operation into three lists, then notifies the listener once per
     * non-empty list, in the order added, updated, deleted. A failed status or an unknown
     * operation is ignored without any notification.
     */
    private void handleMeetsUpdate(JsonResponse jsonResp) {
        Log.d(tag, "handleMeetsUpdate response = {}", jsonResp);
        if (jsonResp.getStatus() == ResponseStatus.SUCCESS) {
            ResponseData data = jsonResp.getData();
            List<ResponseData> result = data.getList("meets");

            if (result != null) {
                List<UserBoard> addedBoards = null, updatedBoards = null, deletedBoards = null;
                for (ResponseData boardData : result) {
                    String meetId = boardData.getString("id");
                    String operation = boardData.getString("operation");
                    if ("ADD".equals(operation)) {
                        // An ADD for a cached id reuses that object, so listeners get the instance
                        // already held in the map.
                        UserBoard meet = meetsById.get(meetId);
                        if (meet == null) {
                            meet = new UserBoard();
                            meet.setId(meetId);
                            meet.setObjectId(client.getUserId());
                            meetsById.put(meetId, meet);
                        }
                        if (addedBoards == null) {
                            addedBoards = new ArrayList<UserBoard>();
                        }
                        addedBoards.add(meet);
                    } else if ("UPDATE".equals(operation)) {
                        // An UPDATE for an unknown id builds a board only for the notification; it
                        // is not put into the map.
                        UserBoard meet = meetsById.get(meetId);
                        if (meet == null) {
                            meet = new UserBoard();
                            meet.setId(meetId);
                            meet.setObjectId(client.getUserId());
                        }
                        if (updatedBoards == null) {
                            updatedBoards = new ArrayList<UserBoard>();
                        }
                        // Called on every updated board, whether it came from the map or was just
                        // built.
                        meet.clearCache();
                        updatedBoards.add(meet);
                    } else if ("DELETE".equals(operation)) {
                        // remove the meet from local store
                        UserBoard meet = meetsById.remove(meetId);
                        // A DELETE for an unknown id is still reported, using a newly built board
                        // with that id.
                        if (meet == null) {
                            meet = new UserBoard();
                            meet.setId(meetId);
                            meet.setObjectId(client.getUserId());
                        }
                        if (deletedBoards == null) {
                            deletedBoards = new ArrayList<UserBoard>();
                        }
                        deletedBoards.add(meet);
                    }
                }
                // An empty or missing list is skipped, so each listener method is called at most
                // once per update.
                if (listener != null) {
                    if (addedBoards != null && !addedBoards.isEmpty()) {
                        listener.onMeetsAdded(addedBoards);
                    }
                    if (updatedBoards != null && !updatedBoards.isEmpty()) {
                        listener.onMeetsUpdated(updatedBoards);
                    }
                    if (deletedBoards != null && !deletedBoards.isEmpty()) {
                        listener.onMeetsDeleted(deletedBoards);
                    }
                }
            }
        }
    }


    /**
     * Throws IllegalArgumentException unless topic is non-empty and both times are non-zero. A
     * negative time passes this check but is then left out by the positive-only checks below.
     * Unlike the update path, rrule is added only when non-empty, and is_flexible is always true.
     */
    private void sendScheduleMeetRequest(String topic, long fromTime, long toTime, String binderId,
                                          String description, boolean autoRecord, String rrule, CallbackListener callback) {
        if (StringUtils.isEmpty((CharSequence) topic) || fromTime == 0 || toTime == 0) {
            throw new IllegalArgumentException("<topic>, <startTime> or <endTime> must be specified");
        }

        Request req = new Request("SCHEDULE_MEET");
        req.setRequestId(UUID.randomUUID().toString());

        // add required parameters
        req.addDataItem("topic", topic);
        // add optional parameters
        req.addDataItem("original_board_id", StringUtils.isEmpty((CharSequence) binderId)?"":binderId);
        req.addDataItem("agenda", StringUtils.isEmpty((CharSequence) description)?"":description);
        req.addDataItem("is_flexible", true);
        if (fromTime > 0) {
            req.addDataItem("scheduled_start_time", fromTime);
        }
        if (toTime > 0) {
            req.addDataItem("scheduled_end_time", toTime);
        }
        req.addDataItem("auto_recording", autoRecord ? "1" : "0");
        if (!StringUtils.isEmpty((CharSequence) rrule)) {
            req.addDataItem("rrule", rrule); // add rrule parameter to request
        }
        // add timezone to request
        if (Calendar.getInstance().getTimeZone() != null) {
            // Sends the JVM default time zone's ID taken from a new Calendar.
            req.addDataItem("timezone", Calendar.getInstance().getTimeZone().getID());
        }

        Log.d(tag, "sendScheduleMeetRequest(), request={}", req);
        client.sendRequest(req, callback);
    }

    /**
     * The new meet is built from the response's id and the current user id only, and is not stored
     * in meetsById here.
     */
    private void handleScheduleResponse(JsonResponse jsonResp, Callback<UserBoard> mCallback) {
        Log.d(tag, "scheduleMeet(), response={}", jsonResp);
        if (jsonResp.getStatus() == ResponseStatus.SUCCESS) {
            ResponseData userBoardData = jsonResp.getData();

            String userBoardId = userBoardData.getString("id");

            UserBoard meet = new UserBoard();
            meet.setId(userBoardId);
            meet.setObjectId(client.getUserId());
            if (mCallback != null) {
                mCallback.onCompleted(meet);
            }
        } else {
            if (mCallback != null) {
                mCallback.onError(jsonResp.getErrorCode(), jsonResp.getErrorDescription());
            }
        }
    }

    /**
     * Throws IllegalArgumentException on an empty type. The board id is both the target and the
     * "id" data item.
     */
    private <T> void sendRequest(UserBoard meet, String type, CallbackListener callback) {
        Log.d(tag, "sendRequest(), type={}", type);

        if (StringUtils.isEmpty((CharSequence) type)) {
            throw new IllegalArgumentException("<type> must not be empty");
        }

        String requestId = UUID.randomUUID().toString();
        Request req = new Request(type);
        req.setRequestId(requestId);
        req.setTargetId(meet.getBoardId());
        req.addDataItem("id", meet.getBoardId());
        Log.d(tag, "sendRequest(), request={}", req);
        client.sendRequest(req, callback);
    }

    /**
     * A one-time load: the request id is not recorded, so unsubscribeAll has nothing to cancel for
     * it. The callback gets only this response's meets, each of which is also written into
     * meetsById, replacing any cached object with the same id. The range is added only when both
     * ends are positive.
     */
    @Override
    public void retrieveMeetList(long begin, long end, final Callback<Collection<UserBoard>> callback) {
        Request req = new Request("USER_LOAD_DURATION_MEETINGS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(client.getUserId());
        if (begin > 0 && end > 0) {
            // add optional parameters
            req.addDataItem("from_timestamp", begin);
            req.addDataItem("to_timestamp", end);
        }
        Log.d(tag, "retrieveMeetList(), request={}", req);
        this.client.sendRequest(req, new CallbackListener() {

            @Override
            public void onResponse(JsonResponse jsonResp, String requestId) {
                if (jsonResp.getStatus() == ResponseStatus.SUCCESS) {
                    List<UserBoard> result = new ArrayList<UserBoard>();
                    ResponseData data = jsonResp.getData();
                    List<ResponseData> dl = data.getList("meets");
                    if (dl != null) {
                        for (ResponseData meetData : dl) {
                            String meetId = meetData.getString("id");
                            UserBoard meet = new UserBoard();
                            meet.setId(meetId);
                            meet.setObjectId(client.getUserId());
                            result.add(meet);
                            meetsById.put(meetId, meet);
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResp.getErrorCode(), jsonResp.getErrorDescription());
                    }
                }
            }
        });
    }

}
