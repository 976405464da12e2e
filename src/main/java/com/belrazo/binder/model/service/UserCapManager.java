/*
 * Fetches capability limits from the server and keeps them in two maps, one for the signed-in user
 * and one for the owner of a given meet session, for later synchronous lookup through getCap. Both
 * fetch methods send a request with a random id and pass the answer to handleCapResponse, which
 * copies a fixed set of fields from the user_cap object into the chosen map. Until a fetch has
 * filled a name, getCap returns the caller's default. A single shared instance is created lazily
 * by getInstance.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UserCapManager implements UserCapApi {
    private final static String TAG = "bk";
    /**
     * Volatile, so the double-checked locking in getInstance makes a fully built instance visible
     * to other threads.
     */
    private static volatile UserCapApi instance = null;

    /**
     * Cap values by name. A fetch for another session writes the same keys into the owner map, so
     * it holds the values of the last fetched session.
     */
    private Map<String, Long> userCaps = new HashMap<>();
    private Map<String, Long> sessionOwnerCaps = new HashMap<>();

    private SdkApi apiClient;

    private UserCapManager() {
        apiClient = BinderSdk.getSdk();
    }

    /**
     * The field is checked again inside the lock, so two threads racing on the first call create
     * only one instance.
     */
    public static UserCapApi getInstance() {
        if (instance == null) {
            synchronized (UserCapManager.class) {
                if (instance == null) {
                    instance = new UserCapManager();
                }
            }
        }

        return instance;
    }

    /**
     * Requests the signed-in user's caps, using the SDK's user id as the object id; the results
     * land in userCaps.
     */
    @Override
    public void fetchUserCap2(final AsyncCallbacks.Callback<Void> callback) {
        Request req = new Request("GET_USER_CAP");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(apiClient.getUserId());

        Log.i(TAG, "fetchUserCap(), req={}", req);

        apiClient.sendRequest(req, new SdkApi.CallbackListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleCapResponse(response, userCaps, callback);
            }
        });
    }

    /**
     * Requests the caps of the owner of the given session; an empty key returns without a request
     * and without calling the callback.
     */
    @Override
    public void fetchSessionOwnerCap2(String sessionKey,
                                      final AsyncCallbacks.Callback<Void> callback) {
        if (StringUtils.isEmpty(sessionKey)) {
            Log.w(TAG, "fetchSessionOwnerCap(), <sessionKey> cannot be empty!");
            return;
        }

        Request req = new Request("GET_MEET_OWNER_USER_CAP");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(apiClient.getUserId());
        req.addParam("session_key", sessionKey);

        Log.i(TAG, "fetchSessionOwnerCap(), req={}", req);

        apiClient.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleCapResponse(response, sessionOwnerCaps, callback);
            }

        });
    }

    /**
     * type:
     * 1: my caps;
     * any other value: session owner caps;
     */
    @Override
    public long getCap(int type, String capName, long defVal) {
        // Any type other than 1, including 0, reads the owner map. A name never filled gives
        // defVal: getCap(1, "user_boards_max", 5) returns 5 before any successful fetch.
        Map<String, Long> caps = (type == 1) ? userCaps : sessionOwnerCaps;

        Long value = caps.get(capName);
        return (value == null) ? defVal : value;
    }

    /**
     * Boolean caps are stored as 1 or 0 so every cap fits the Long map; allow_meet_voip true
     * becomes 1L. Keys are added or overwritten, never removed, and the callback still gets
     * onCompleted when the data or the user_cap object is missing.
     */
    protected void handleCapResponse(JsonResponse response,
                                     Map<String, Long> caps, final AsyncCallbacks.Callback<Void> callback) {
        if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            ResponseData result = response.getData();
            if (result != null) {
                ResponseData cap = result.getObject("user_cap");
                if (cap != null) {
                    caps.put("board_history_max", cap.getLong("board_history_max"));
                    caps.put("allow_meet_voip", cap.getBoolean("allow_meet_voip") ? 1L : 0L);
                    caps.put("allow_meet_telephony", cap.getBoolean("allow_meet_telephony") ? 1L : 0L);
                    caps.put("team_members_max", cap.getLong("team_members_max"));
                    caps.put("user_boards_max", cap.getLong("user_boards_max"));
                    caps.put("board_users_max", cap.getLong("board_users_max"));
                    caps.put("board_pages_max", cap.getLong("board_pages_max"));
                    caps.put("session_users_max", cap.getLong("session_users_max"));
                    caps.put("user_cloud_max", cap.getLong("user_cloud_max"));
                    caps.put("monthly_upload_max", cap.getLong("monthly_upload_max"));
                    caps.put("monthly_upload_current", cap.getLong("monthly_upload_current"));
                    caps.put("monthly_upload_time_left", cap.getLong("monthly_upload_time_left"));
                    caps.put("client_max_body_size", cap.getLong("client_max_body_size"));
                    caps.put("meet_duration_max", cap.getLong("meet_duration_max"));
                    caps.put("allow_meet_recording", cap.getBoolean("allow_meet_recording") ? 1L : 0L);
                    caps.put("user_agent_max", cap.getLong("user_agent_max"));
                    caps.put("require_domain_suffix", cap.getBoolean("require_domain_suffix") ? 1L : 0L);
                    caps.put("group_boards_max", cap.getLong("group_boards_max"));
                }
            }

            if (callback != null) {
                callback.onCompleted(null);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }
}
