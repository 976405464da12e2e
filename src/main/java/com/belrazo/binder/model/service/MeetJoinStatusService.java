/*
 * Keeps one push subscription to a meet's join status. bindMeet sets the meet and the listener.
 * subscribeJoinStatus registers a response handler under a new request id, then sends the
 * subscribe request. unsubscribeJoinStatus sends the matching unsubscribe under that id and
 * cancels it. Pushed data carries roster changes, turned into SessionRoster objects reported as
 * added or removed, and named events mapped to not-joined, declined and meet-ended calls.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.List;
import java.util.UUID;

public class MeetJoinStatusService implements MeetJoinStatusInteractor {
    private static final String TAG = "am";
    private SdkApi sdk = BinderSdk.getSdk();
    /**
     * Every dispatch checks listener, so with a null listener pushes are dropped. meet is read in
     * both subscribe and unsubscribe, so bindMeet must come first.
     */
    private JoinStatusListener listener;
    private UserBoard meet;
    /**
     * Id of the live subscription, or null when there is none. A second subscribeJoinStatus call
     * overwrites it, so unsubscribe then reaches only the latest subscription.
     */
    private String requestId;

    @Override
    public void bindMeet(UserBoard meet, JoinStatusListener listener) {
        this.meet = meet;
        this.listener = listener;
    }

    @Override
    public void subscribeJoinStatus() {
        Request request = new Request("SUBSCRIBE_MEET_JOIN_STATUS");
        requestId = UUID.randomUUID().toString();
        request.setRequestId(requestId);
        request.addParam("meet_key", meet.getMeetSessionKey());
        Log.i(TAG, "subscribe(), req={}", request);

        // The handler is registered under requestId before the request goes out, and the request
        // itself is sent with a null listener, so replies are handled here rather than by a
        // listener passed at send time.
        sdk.sendRequestWithCallback(requestId, new SdkApi.DetailedResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String jsonBody) {
                // Replies that are not SUCCESS are dropped without telling the listener.
                if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    ResponseData data = jsonResponse.getData();
                    if (data != null) {
                        List<ResponseData> list = data.getList("rosters");
                        if (list != null) {
                            for(ResponseData responseData : list) {
                                String id = responseData.getString("id");
                                String operation = responseData.getString("operation");
                                // A new SessionRoster is made per entry from the meet's board id
                                // and the entry id, so listeners get a fresh object even for a
                                // roster seen before. Operations other than ADD and DELETE are
                                // ignored.
                                SessionRoster roster = new SessionRoster(sdk, meet.getBoardId(), id);
                                if ("ADD".equals(operation)) {
                                    if (listener != null) {
                                        listener.onRosterAdded(roster);
                                    }
                                } else if ("DELETE".equals(operation)) {
                                    if (listener != null) {
                                        listener.onRosterRemoved(roster);
                                    }
                                }
                            }
                        }
                        List<ResponseData> events = data.getList("event");
                        if (events != null) {
                            for(ResponseData event : events) {
                                String name = event.getString("name");
                                // Only these three event names are acted on; any other name passes
                                // silently.
                                if ("MEET_STATUS_USER_NOT_JOINED".equals(name)) {
                                    if (listener != null) {
                                        listener.onUserNotJoined();
                                    }
                                } else if ("MEET_ENDED".equals(name)) {
                                    if (listener != null) {
                                        listener.onMeetEnded();
                                    }
                                } else if ("MEET_STATUS_USER_DID_DECLINED".equals(name)) {
                                    if (listener != null) {
                                        listener.onUserDeclined();
                                    }
                                }
                            }

                        }

                    }
                }
            }

            // Detailed responses are ignored; only onResponse drives the listener.
            @Override
            public void onDetailedResponse(JsonResponse jsonResponse, String jsonBody) {
            }
        });
        sdk.sendRequest(request, null);
    }

    @Override
    public void unsubscribeJoinStatus() {
        // A null or empty requestId means nothing is subscribed, so repeat calls do nothing.
        if (!StringUtils.isEmpty(requestId)) {
            Request request = new Request("UNSUBSCRIBE_MEET_JOIN_STATUS");
            request.setRequestId(requestId);
            request.addParam("meet_key", meet.getMeetSessionKey());
            sdk.sendRequest(request, null);
            // cancelRequest gets the same id that the handler was registered under in
            // subscribeJoinStatus.
            sdk.cancelRequest(requestId);
            requestId = null;
        }
    }
}
