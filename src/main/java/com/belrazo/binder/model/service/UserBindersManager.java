/*
 * Manages the signed-in user's boards and an organization's public boards by building SdkApi
 * requests and turning their responses into UserBoard and PublicBoard objects. Most methods are
 * one-shot calls: they give a Request a random UUID request id, set target, object and params,
 * send it, and map SUCCESS to onCompleted and any other status to onError. Two methods open
 * long-lived subscriptions instead. listFilteredMembers fills the binders cache and streams
 * changes to the MemberListener until refresh cancels it. listGroups fills orgPublicBinders and
 * streams changes to the GroupListener until stop cancels it, and reset runs both teardowns.
 */
package com.belrazo.binder.model.service;

import android.os.Build;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.PublicBoard;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.SdkApi.CallbackListener;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.JsonHelper;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class UserBindersManager implements GroupMemberApi {
    private static final String TAG = "bg";
    /**
     * Cache of user boards keyed by the user-board id (the response's "id", not its board id).
     * handleRetrieveListResponse and handleTimelineUpdate write it, refresh clears it, and
     * handleCreateBinderResponse reads it to return an already known instance.
     */
    private Map<String, UserBoard> binders = new HashMap<>();

    /**
     * Non-empty while the timeline subscription is open. The same string is the subscription's
     * request id, the key its listener is registered under and the argument later given to
     * cancelRequest.
     */
    private String timelineSubscriptionId;
    /**
     * Receives the add, update and remove batches built by handleTimelineUpdate; refresh sets it
     * back to null, so a new subscriber has to register again.
     */
    private MemberListener binderListener;
    /**
     * Cache of one organization's public boards keyed by public board id; a detailed response
     * replaces it whole, and update batches patch it.
     */
    private Map<String, PublicBoard> orgPublicBinders = new HashMap<>();
    private GroupListener orgPublicListener;

    /**
     * Non-empty while the org public board subscription is open; it is the request id and the key
     * that stop passes to cancelRequest.
     */
    private String orgPublicSubscriptionId;

    /**
     * Taken once when the manager is built. listFilteredMembers, listActiveMembers and listGroups
     * throw IllegalStateException if it is null.
     */
    private SdkApi binderSdk = BinderSdk.getSdk();

    @Override
    public void addMemberListener(MemberListener listener) {
        // Only one listener is held; a second call replaces the first.
        binderListener = listener;
    }

    @Override
    public void markBinderAsFavorite(final UserBoard userBoard, boolean enabled,
                                   final ApiCallbacks.Callback<Void> callback) {
        Log.d(TAG, "markBinderAsFavorite, binder={}, isFavorite={}", userBoard, enabled);

        Request req;
        // Org public boards are flagged through UPDATE_ORG_PUBLIC_BOARD with is_favorite. Other
        // boards send FAVORITE_BOARD or UNFAVORITE_BOARD with the board's object id as target and
        // the user-board id as object id.
        if (userBoard.isOrgPublicBoard()) {
            req = buildUpdateFavoriteRequest(userBoard, enabled);

        } else {
            String requestId = UUID.randomUUID().toString();
            String type = enabled ? "FAVORITE_BOARD" : "UNFAVORITE_BOARD";
            req = new Request(type);
            req.setRequestId(requestId);
            req.setTargetId(userBoard.getObjectId());
            req.setObjectId(userBoard.getId());
        }

        Log.d(TAG, "markBinderAsFavorite(), request={}", req);
        binderSdk.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String errorReason) {
                Log.i(TAG, "markBinderAsFavorite(), response={}", response);
                // The callback type is Void, so success completes with null; any other status
                // passes the server's error code and description. A null callback makes the call
                // fire-and-forget.
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }

                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void markBinderAsRead(UserBoard userBoard, final ApiCallbacks.Callback<Void> callback) {
        Request req;
        // Org public boards are marked read through an UPDATE_ORG_PUBLIC_BOARD request; other
        // boards clear their unread badge with a request targeting the board's object id.
        if (userBoard.isOrgPublicBoard()) {
            req = buildAccessedTimeRequest(userBoard);
        } else {
            String requestId = UUID.randomUUID().toString();
            String type = "USER_CLEAR_USERBOARD_UNREAD_BADGE";
            req = new Request(type);
            req.setRequestId(requestId);
            req.setTargetId(userBoard.getObjectId());
            String id = userBoard.getId();
            // Here the user-board id travels as the userboard_id param rather than in the
            // request's object id field.
            req.addParam("userboard_id", id);
        }

        Log.d(TAG, "markBinderAsRead(), request={}", req);
        binderSdk.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String errorReason) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }

                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void mute(final UserBoard userBoard, boolean mute,
                                final ApiCallbacks.Callback<Void> callback) {
        Log.d(TAG, "mute(), userBinder={}, mute={}", userBoard, mute);
        int level;
        // A mute sends level 20 and an unmute sends level 0, both through setNotificationLevel.
        // That method reports 404 without sending anything when userBoard is null.
        if (mute) {
            level = 20;
        } else {
            level = 0;
        }
        setNotificationLevel(userBoard, level, callback);
    }

    /**
     * Sends ACCEPT_BOARD through sendRequest. The target is the board's object id, and "id" is
     * its board id.
     */
    @Override
    public void acceptBinder(final UserBoard userBoard, final ApiCallbacks.Callback<Void> callback) {
        Log.d(TAG, "acceptBinder()");

        // Success completes with null; any other status forwards the server's error code and
        // description.
        SdkApi.CallbackListener lst = new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String errorReason) {
                Log.d(TAG, "acceptBinder(), response={}", response);
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }

                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        };

        // For boards loaded through handleRetrieveListResponse, getBoardId() holds real_board_id,
        // so that is the id the server receives here.
        sendRequest(userBoard, "ACCEPT_BOARD", lst);
    }

    /**
     * Sends DECLINE_BOARD through sendRequest, with the same fields as deleteMember.
     */
    @Override
    public void declineBinder(final UserBoard userBoard,
                                  final ApiCallbacks.Callback<Void> callback) {
        Log.d(TAG, "declineBinder()");

        // Handles the response the same way as acceptBinder's listener, only with its own log
        // line.
        CallbackListener lst = new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String errorReason) {
                Log.d(TAG, "declineBinder(), response={}", response);
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }

                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        };

        sendRequest(userBoard, "DECLINE_BOARD", lst);
    }

    @Override
    public void deleteBinder(UserBoard userBoard, final ApiCallbacks.Callback<Void> callback) {
        final String requestId = UUID.randomUUID().toString();
        // Unlike accept and decline, this request sets no target id; the board id goes only in the
        // object_id param.
        Request req = new Request("DELETE_BOARD");
        req.setRequestId(requestId);
        req.addParam("object_id", userBoard.getBoardId());
        Log.d(TAG, "deleteBinder(), request={}", req);

        binderSdk.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String errorReason) {
                Log.d(TAG, "deleteBinder(), response={}", response);
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }

                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void listMembers(boolean exceptMeet,
                             ApiCallbacks.Callback<Collection<UserBoard>> callback) {
        // Same subscription without the org public board param or property.
        listFilteredMembers(exceptMeet, false, callback);
    }

    @Override
    public void listFilteredMembers(boolean exceptMeet, boolean showOrgPublicBoard,
                             final ApiCallbacks.Callback<Collection<UserBoard>> callback) {
        // The subscription branch needs the SDK both for registering the listener and for the user
        // id target.
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }

        if (StringUtils.isEmpty((CharSequence) timelineSubscriptionId)) {
            // Subscribe to the conversation list change updates
            timelineSubscriptionId = UUID.randomUUID().toString();
            // The listener is registered under the request id before the request goes to
            // sendRequest, so every response with that id reaches it. Detailed responses fill the
            // cache and go to this call's callback. Plain responses are applied as change batches
            // for binderListener.
            binderSdk.sendRequestWithCallback(timelineSubscriptionId,
                    new SdkApi.DetailedResponseListener() {

                        @Override
                        public void onResponse(JsonResponse response, String errorReason) {
                            handleTimelineUpdate(response);
                        }

                        @Override
                        public void onDetailedResponse(JsonResponse response,
                                                       String errorReason) {
                            handleRetrieveListResponse(response, callback);
                        }

                    });
            // The request carries the subscription id as its request id, so its first answer and
            // every later push go to the listener registered just above.
            Request req = new Request("RETRIEVE_TIMELINE_V1");
            req.setRequestId(timelineSubscriptionId);
            req.setTargetId(binderSdk.getUserId());
            req.setSubscribe(true);
            // Example: exceptMeet true and showOrgPublicBoard true give the flag except_meet, the
            // param show_org_public_board true and the properties is_meet, last_feed_timestamp and
            // is_org_public_board.
            if (exceptMeet) {
                req.addFlag("except_meet");
            }

            if (showOrgPublicBoard) {
                req.addParam("show_org_public_board", true);
            }

            List<String> properties = new ArrayList<>();
            properties.add("is_meet");
            properties.add("last_feed_timestamp");
            if (showOrgPublicBoard) {
                properties.add("is_org_public_board");
            }

            req.addParam("properties", properties);

            Log.d(TAG, "subscribe(), request={}", req);
            // No listener is passed here because it was already registered under the same id by
            // sendRequestWithCallback.
            binderSdk.sendRequest(req);

        } else {
            // While a subscription is open, no request is sent and this call's exceptMeet and
            // showOrgPublicBoard have no effect. The callback gets the current cache at once, as a
            // HashMap values view that reflects later changes.
            Log.w(TAG, "subscribe(), it is already subscribed, please call unsubscribe() first!");

            if (callback != null) {
                callback.onCompleted(binders.values());
            }
        }
    }

    @Override
    public void refresh() {
        // The cache is cleared even when no subscription is open. Cancelling needs the stored id,
        // so the id is cleared only after cancelRequest, and the listener is dropped with it.
        binders.clear();
        if (!StringUtils.isEmpty((CharSequence) timelineSubscriptionId)) {
            binderSdk.cancelRequest(timelineSubscriptionId);
            timelineSubscriptionId = null;
            binderListener = null;
        }
    }

    @Override
    public void listActiveMembers(boolean exceptMeet,
                                final ApiCallbacks.Callback<Collection<UserBoard>> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }

        // A one-shot fetch without subscribe or properties, so is_meet and last_feed_timestamp are
        // set only if the server includes them. Its response is merged into the shared cache, and
        // the callback receives the whole cache, not just this response.
        Request req = new Request("RETRIEVE_TIMELINE_V1");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(binderSdk.getUserId());
        if (exceptMeet) {
            req.addFlag("except_meet");
        }

        Log.d(TAG, "retrieveBinders(), request={}", req);
        binderSdk.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String errorReason) {
                handleRetrieveListResponse(response, callback);
            }
        });
    }

    @Override
    public void findMembers(InviteesVO invitees,
                            final ApiCallbacks.Callback<List<UserBoard>> callback) {
        if (invitees == null) {
            throw new IllegalArgumentException("<invitees> must not be null");
        }

        // GET_SIMILAR_BOARD targets the current user; the email list goes under the key "email",
        // and empty or null lists are left out.
        Request req = new Request("GET_SIMILAR_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(binderSdk.getUserId());

        List<String> emails = invitees.getEmails();
        if (emails != null && !emails.isEmpty()) {
            req.addParam("email", emails);
        }

        List<String> userIds = invitees.getUserIds();
        if (userIds != null && !userIds.isEmpty()) {
            req.addParam("user_ids", userIds);
        }

        List<String> teamIds = invitees.getTeamIds();
        if (teamIds != null && !teamIds.isEmpty()) {
            req.addParam("team_ids", teamIds);
        }

        Log.d(TAG, "retrieveSimilarBinders(), req={}", req);

        binderSdk.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String errorReason) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    // Each returned board becomes a UserBoard holding only its id and the user id
                    // as object id. These are not added to the cache, and an absent "boards" list
                    // gives an empty result.
                    List<UserBoard> boards = new ArrayList<>();
                    ResponseData data = response.getData();
                    List<ResponseData> boardList = data.getList("boards");
                    if (boardList != null) {
                        for (ResponseData boardData : boardList) {
                            String id = boardData.getString("id");
                            UserBoard binder = new UserBoard();
                            binder.setId(id);
                            binder.setObjectId(binderSdk.getUserId());

                            boards.add(binder);
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(boards);
                    }

                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void queryBinder(String binderId, final ApiCallbacks.Callback<UserBoard> callback) {
        // An empty or null id only logs and returns, so the callback is never called.
        if (StringUtils.isEmpty((CharSequence) binderId)) {
            Log.w(TAG, "queryBinder(), <binderId> cannot be empty!");
            return;
        }

        Request req = new Request("USER_QUERY_USERBOARD_BY_BOARD_ID");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(binderSdk.getUserId());
        req.addParam("id", binderId);
        Log.d(TAG, "queryBinder(), req={}", req);

        binderSdk.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String errorReason) {
                // The callback completes with null when the response has no data or an empty id;
                // otherwise it gets a new uncached UserBoard.
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    UserBoard binder = null;
                    ResponseData data = response.getData();
                    if (data != null) {
                        String id = data.getString("id");
                        if (!StringUtils.isEmpty((CharSequence) id)) {
                            binder = new UserBoard();
                            binder.setId(id);
                            binder.setObjectId(binderSdk.getUserId());
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(binder);
                    }

                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void queryMeet(String meetKey,
                                  final ApiCallbacks.Callback<UserBoard> callback) {
        // An empty or null key only logs and returns without calling the callback.
        if (StringUtils.isEmpty((CharSequence) meetKey)) {
            Log.w(TAG, "queryMeet(), <meetId> cannot be empty!");
            return;
        }

        Request req = new Request("USER_QUERY_USERBOARD_BY_MEET_KEY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(binderSdk.getUserId());
        req.addParam("meet_key", meetKey);
        Log.d(TAG, "queryMeet(), req={}", req);

        binderSdk.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String errorReason) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    UserBoard meet = null;
                    ResponseData data = response.getData();
                    // Unlike queryBinder, the id is not checked here: any present data yields a
                    // UserBoard, even one whose id is null or empty.
                    if (data != null) {
                        String id = data.getString("id");
                        meet = new UserBoard();
                        meet.setId(id);
                        meet.setObjectId(binderSdk.getUserId());
                    }

                    if (callback != null) {
                        callback.onCompleted(meet);
                    }

                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Creates an unrestricted board with the given name.
     */
    @Override
    public void createBinder(String name, final ApiCallbacks.Callback<UserBoard> callback) {
        createBinder(name, false, callback);
    }

    @Override
    public void createBinder(String name, boolean restricted,
                                        final ApiCallbacks.Callback<UserBoard> callback) {
        Request req = new Request("CREATE_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        // A null name is sent as an empty string, so the name param is always present.
        req.addParam("name", name != null ? name : "");
        // is_restricted is sent only when true; unrestricted boards leave it out.
        if (restricted) {
            req.addParam("is_restricted", true);
        }
        Log.d(TAG, "createBinder(), request={}", req);
        binderSdk.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String errorReason) {
                handleCreateBinderResponse(response, callback);
            }
        });
    }

    @Deprecated
    @Override
    public void inviteLegacy(InviteesVO invitees,
                             ApiCallbacks.Callback<UserBoard> callback) {
        // Same as inviteSingle with inviteDirectly false.
        inviteSingle(invitees, false, callback);
    }

    @Override
    public void inviteSingle(InviteesVO invitees, boolean inviteDirectly,
                             final ApiCallbacks.Callback<UserBoard> callback) {
        if (invitees == null) {
            throw new IllegalArgumentException("invitees must not be null");
        }

        // CREATE_CONVERSATION sets no target id; who is invited comes only from the params below,
        // and team ids are not sent.
        String type = "CREATE_CONVERSATION";
        Request req = new Request(type);
        req.setRequestId(UUID.randomUUID().toString());

        List<String> emails = invitees.getEmails();
        if (emails != null && !emails.isEmpty()) {
            req.addParam("emails", emails);
        }

        List<String> userIds = invitees.getUserIds();
        if (userIds != null && !userIds.isEmpty()) {
            req.addParam("user_ids", userIds);
        }


        List<String> uniqueIds = invitees.getUniqueIds();
        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            req.addParam("unique_ids", uniqueIds);
        }

        // Each org entry becomes its own map. Example: {o1=[u1, u2]} becomes a one-element list
        // [{org_id=o1, unique_ids=[u1, u2]}]. An empty org map leaves the param out.
        Map<String, List<String>> crossOrgUniqueIds = invitees.getOrgMap();
        if (crossOrgUniqueIds != null && !crossOrgUniqueIds.isEmpty()) {
            List<Object> objs = new ArrayList<>();
            Set<String> orgIds = crossOrgUniqueIds.keySet();
            for (String orgId : orgIds) {
                Map<String, Object> map = new HashMap<>();
                map.put("org_id", orgId);
                map.put("unique_ids", crossOrgUniqueIds.get(orgId));
                objs.add(map);
            }

            // Below KITKAT the list of maps is sent as a JSON string made by JsonHelper.stringify;
            // from KITKAT on it goes as the list itself.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                req.addParam("cross_org_unique_ids", JsonHelper.stringify(objs));

            } else {
                req.addParam("cross_org_unique_ids", objs);
            }
        }

        // invite_directly is sent whether true or false.
        req.addParam("invite_directly", inviteDirectly);

        Log.d(TAG, "startConversation(), request={}", req);
        binderSdk.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String errorReason) {
                // The result is resolved against the cache, so a conversation the timeline already
                // knows returns that same instance.
                handleCreateBinderResponse(response, callback);
            }
        });
    }

    @Override
    public void resendInvites(InviteesVO invitees,
                              final ApiCallbacks.Callback<List<UserBoard>> callback) {
        // A null argument only logs and returns; the callback is never called.
        if (invitees == null) {
            Log.w(TAG, "retrieveConversations(), <inviteesVO> cannot be null!!");
            return;
        }

        // GET_CONVERSATION takes the same emails, user ids, unique ids and cross-org ids as
        // inviteSingle, but targets the current user.
        String type = "GET_CONVERSATION";
        Request req = new Request(type);
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(binderSdk.getUserId());

        List<String> emails = invitees.getEmails();
        if (emails != null && !emails.isEmpty()) {
            req.addParam("emails", emails);
        }

        List<String> userIds = invitees.getUserIds();
        if (userIds != null && !userIds.isEmpty()) {
            req.addParam("user_ids", userIds);
        }

        List<String> uniqueIds = invitees.getUniqueIds();
        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            req.addParam("unique_ids", uniqueIds);
        }

        Map<String, List<String>> crossOrgUniqueIds = invitees.getOrgMap();
        if (crossOrgUniqueIds != null && !crossOrgUniqueIds.isEmpty()) {
            List<Object> objs = new ArrayList<>();
            Set<String> orgIds = crossOrgUniqueIds.keySet();
            for (String orgId : orgIds) {
                Map<String, Object> map = new HashMap<>();
                map.put("org_id", orgId);
                map.put("unique_ids", crossOrgUniqueIds.get(orgId));
                objs.add(map);
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                req.addParam("cross_org_unique_ids", JsonHelper.stringify(objs));

            } else {
                req.addParam("cross_org_unique_ids", objs);
            }
        }

        Log.d(TAG, "retrieveConversations(), req={}", req);

        binderSdk.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String errorReason) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    // Missing data or a missing "boards" list yields an empty list. Each entry
                    // becomes an uncached UserBoard with only id and object id.
                    List<UserBoard> boards = new ArrayList<>();
                    ResponseData data = response.getData();
                    if (data != null) {
                        List<ResponseData> boardList = data.getList("boards");
                        if (boardList != null) {
                            for (ResponseData boardData : boardList) {
                                String id = boardData.getString("id");
                                UserBoard binder = new UserBoard();
                                binder.setId(id);
                                binder.setObjectId(binderSdk.getUserId());

                                boards.add(binder);
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(boards);
                    }

                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void reset() {
        // Tears down both subscriptions: each cache is cleared, each open request is cancelled,
        // and each listener is dropped.
        refresh();
        stop();
    }

    @Override
    public void inviteMember(UserBoard userBoard, InviteesVO invitees, int level,
                               String message, boolean emailOff, boolean inviteDirectly,
                               final ApiCallbacks.Callback<Void> callback) {

        // Null arguments only log and return; the callback is never called.
        if (userBoard == null || invitees == null) {
            Log.w(TAG, "inviteMembers(), <binder> or <invitees> cannot be null!");
            return;
        }

        String type = "BOARD_INVITE";
        Request req = new Request(type);
        req.setRequestId(UUID.randomUUID().toString());
        // The target is the board id (getBoardId), not the board's object id used by accept and
        // decline.
        req.setTargetId(userBoard.getBoardId());

        // The SDK is asked about this board id, and the request is flagged only when it answers
        // true.
        if (binderSdk.removeKeyChainPass(userBoard.getBoardId())) {
            req.setRemoveKeyChainPass(true);
        }

        // level is passed through unchanged as access_type.
        req.addParam("access_type", level);

        List<String> emails = invitees.getEmails();
        if (emails != null && !emails.isEmpty()) {
            req.addParam("emails", emails);
        }

        List<String> userIds = invitees.getUserIds();
        if (userIds != null && !userIds.isEmpty()) {
            req.addParam("user_ids", userIds);
        }


        List<String> uniqueIds = invitees.getUniqueIds();
        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            req.addParam("unique_ids", uniqueIds);
        }

        List<String> teamIds = invitees.getTeamIds();
        if (teamIds != null && !teamIds.isEmpty()) {
            req.addParam("team_ids", teamIds);
        }

        Map<String, List<String>> crossOrgUniqueIds = invitees.getOrgMap();
        if (crossOrgUniqueIds != null && !crossOrgUniqueIds.isEmpty()) {
            List<Object> objs = new ArrayList<>();
            Set<String> orgIds = crossOrgUniqueIds.keySet();
            for (String orgId : orgIds) {
                Map<String, Object> map = new HashMap<>();
                map.put("org_id", orgId);
                map.put("unique_ids", crossOrgUniqueIds.get(orgId));
                objs.add(map);
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                req.addParam("cross_org_unique_ids", JsonHelper.stringify(objs));

            } else {
                req.addParam("cross_org_unique_ids", objs);
            }
        }

        // An empty or null message is left out, while email_off and invite_directly below are sent
        // in every case.
        if (!StringUtils.isEmpty((CharSequence) message)) {
            req.addParam("message", message);
        }

        req.addParam("email_off", emailOff);
        req.addParam("invite_directly", inviteDirectly);
        Log.d(TAG, "inviteMembers(), request={}", req);

        binderSdk.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String errorReason) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }

                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void sendInvites(InviteesVO invitees, final InviteListener listener) {
        if (invitees == null) {
            Log.w(TAG, "checkIfExistExternalMembers(), <inviteesVO> cannot be null");
            return;
        }

        // Only emails, user ids and unique ids are checked; team ids and the org map are not sent.
        List<String> emails = invitees.getEmails();
        List<String> userIds = invitees.getUserIds();
        List<String> uniqueIds = invitees.getUniqueIds();

        String type = "CONVERSATION_CHECK_USER_ISRESTRICT";
        Request req = new Request(type);
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(binderSdk.getUserId());

        // Each list counts only when it is non-null and has at least one entry.
        boolean hasEmails = emails != null && emails.size() > 0;
        if (hasEmails) {
            req.addParam("emails", emails);
        }

        boolean hasUserIds = userIds != null && userIds.size() > 0;
        if (hasUserIds) {
            req.addParam("user_ids", userIds);
        }

        boolean hasUniqueIds = uniqueIds != null && uniqueIds.size() > 0;
        if (hasUniqueIds) {
            req.addParam("unique_ids", uniqueIds);
        }

        Log.d(TAG, "checkIfExistExternalMembers(), request={}", req);

        // With nothing to check and a listener present, the result is reported at once as false
        // with no invitees. With a null listener this return is skipped and the request is still
        // sent.
        if (!hasEmails && !hasUserIds && !hasUniqueIds && listener != null) {
            listener.onInviteResult(false, null);
            return;
        }

        binderSdk.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String errorReason) {
                // Success reports true with no invitees. Any failure reports false with the
                // emails, user ids and unique ids found in the response data; that object is empty
                // when the data or lists are absent.
                if (response.isSuccess()) {
                    if (listener != null) {
                        listener.onInviteResult(true, null);
                    }

                } else {
                    InviteesVO vo = new InviteesVO();
                    ResponseData data = response.getData();
                    if (data != null) {
                        List<String> emails = data.getStringList("emails");
                        List<String> userIds = data.getStringList("user_ids");
                        List<String> uniqueIds = data.getStringList("unique_ids");
                        if (emails != null && emails.size() > 0) {
                            vo.setEmails(emails);
                        }
                        if (userIds != null && userIds.size() > 0) {
                            vo.setUserIds(userIds);
                        }
                        if (uniqueIds != null && uniqueIds.size() > 0) {
                            vo.setUniqueIds(uniqueIds);
                        }
                    }
                    if (listener != null) {
                        listener.onInviteResult(false, vo);
                    }
                }
            }
        });
    }

    @Override
    public void fetchUserBinder(String binderId, final ApiCallbacks.Callback<UserBoard> callback) {
        // An empty or null id returns without a request or callback.
        if (StringUtils.isEmpty((CharSequence) binderId)) {
            return;
        }

        Request req = new Request("GET_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(binderSdk.getUserId());
        req.addParam("id", binderId);
        Log.d(TAG, "fetchUserBinder: req={}", req);
        binderSdk.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String errorReason) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    UserBoard binder = null;
                    ResponseData result = response.getData();
                    // Only the first entry of "boards" is used; an absent or empty list completes
                    // with null.
                    List<ResponseData> boards = result.getList("boards");

                    if (boards != null && !boards.isEmpty()) {
                        ResponseData board = boards.get(0);
                        String id = board.getString("id");
                        binder = new UserBoard();
                        binder.setId(id);
                        binder.setObjectId(binderSdk.getUserId());
                    }

                    if (callback != null) {
                        callback.onCompleted(binder);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void setNotificationLevel(UserBoard userBoard, int level,
                            final ApiCallbacks.Callback<Void> callback) {
        // A null board fails synchronously with code 404 and sends no request.
        if (userBoard == null) {
            if (callback != null) {
                callback.onError(404, "no user board.");
            }

            return;
        }

        Request request = new Request("UPDATE_NOTIFICATION_LEVEL");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(binderSdk.getUserId());
        // The target is the current user and the object is the user-board id, the same pair used
        // by buildUpdateFavoriteRequest.
        request.setObjectId(userBoard.getId());
        request.addParam("push_notification_level", level);
        Log.d(TAG, "setNotificationLevel: req={}", request);
        binderSdk.sendRequest(request, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String errorReason) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }

                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void addGroupListener(GroupListener listener) {
        orgPublicListener = listener;
    }

    @Override
    public void listGroups(final String orgId,
                               final ApiCallbacks.Callback<Collection<PublicBoard>> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }

        // The listener captures this call's orgId, so every later update is filed under the org of
        // the first call. A repeated call with another orgId only logs and never calls its
        // callback.
        if (StringUtils.isEmpty((CharSequence) orgPublicSubscriptionId)) {
            orgPublicSubscriptionId = UUID.randomUUID().toString();
            binderSdk.sendRequestWithCallback(orgPublicSubscriptionId,
                    new SdkApi.DetailedResponseListener() {

                        @Override
                        public void onResponse(JsonResponse response, String errorReason) {
                            handleOrgPublicBindersUpdate(orgId, response);
                        }

                        @Override
                        public void onDetailedResponse(JsonResponse response,
                                                       String errorReason) {
                            handleRetrieveOrgPublicBinderListResponse(orgId, response, callback);
                        }

                    });
            // RETRIEVE_LIST targets the org itself and asks for its org_public_boards property,
            // subscribed so changes keep coming back to the listener above.
            Request req = new Request("RETRIEVE_LIST");
            req.setRequestId(orgPublicSubscriptionId);
            req.setTargetId(orgId);
            req.addParam("property", "org_public_boards");
            req.setSubscribe(true);

            Log.d(TAG, "subscribeOrgPublicBinders(), request={}", req);
            binderSdk.sendRequest(req);

        } else {
            Log.w(TAG, "subscribeOrgPublicBinders(), it is already subscribed, please call " +
                    "unsubscribe() first!");
        }
    }

    @Override
    public void stop() {
        // The cache is cleared even when no subscription is open; id and listener are dropped only
        // after cancelRequest.
        orgPublicBinders.clear();
        if (!StringUtils.isEmpty((CharSequence) orgPublicSubscriptionId)) {
            binderSdk.cancelRequest(orgPublicSubscriptionId);
            orgPublicSubscriptionId = null;
            orgPublicListener = null;
        }
    }

    @Override
    public void followOrgPublicBinder(final String orgId, final PublicBoard publicBoard,
                            final ApiCallbacks.Callback<Void> callback) {
        // The target is the orgId argument and the object is the public board id.
        Request req = new Request("FOLLOW_ORG_PUBLIC_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(orgId);
        req.setObjectId(publicBoard.getId());
        Log.d(TAG, "followOrgPublicBinder(), req={}", req);

        binderSdk.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String errorReason) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }

                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void unfollowOrgPublicBinder(PublicBoard publicBoard,
                                   final ApiCallbacks.Callback<Void> callback) {
        Request req = new Request("UNFOLLOW_ORG_PUBLIC_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        // Unlike follow, the target comes from the public board's own object id rather than an
        // orgId argument.
        req.setTargetId(publicBoard.getObjectId());
        req.setObjectId(publicBoard.getId());
        Log.d(TAG, "followOrgPublicBinder(), req={}", req);

        binderSdk.sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String errorReason) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }

                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Used for org public boards only: the target is the current user and the object is the
     * user-board id.
     */
    private Request buildUpdateFavoriteRequest(UserBoard board, boolean isFavorite) {
        // Update the basic properties for OrgPublicBoard
        Request request = new Request("UPDATE_ORG_PUBLIC_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(binderSdk.getUserId());
        request.setObjectId(board.getId());
        request.addParam("is_favorite", isFavorite);

        return request;
    }

    private Request buildAccessedTimeRequest(UserBoard board) {

        Request request = new Request("UPDATE_ORG_PUBLIC_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(binderSdk.getUserId());
        request.setObjectId(board.getId());
        // Sends accessed_time as 0; this is the whole read marker for org public boards.
        request.addParam("accessed_time", 0L);

        return request;
    }

    private void handleRetrieveListResponse(JsonResponse response,
                                            ApiCallbacks.Callback<Collection<UserBoard>> callback) {
        // Merges rather than replaces: cached boards missing from this response stay, and a board
        // with a known id is replaced by a new instance. Example: cache {a, b} and response [b, c]
        // leave {a, b', c}.
        if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            ResponseData data = response.getData();
            List<ResponseData> boardList = data.getList("boards");
            if (boardList != null) {
                for (ResponseData boardData : boardList) {
                    String id = boardData.getString("id");
                    String bid = boardData.getString("board_id");
                    String realBid = boardData.getString("real_board_id");
                    UserBoard binder = new UserBoard();
                    binder.setId(id);
                    binder.setObjectId(binderSdk.getUserId());
                    // The board id comes from real_board_id, and board_id is kept as the inner
                    // board id. sendRequest and deleteBinder send getBoardId(), so they use
                    // real_board_id.
                    binder.setBoardId(realBid);
                    binder.setInnerBoardId(bid);
                    // is_meet and last_feed_timestamp are set only when present, so a request
                    // without these properties leaves UserBoard's defaults.
                    if (boardData.has("is_meet")) {
                        binder.setMeet(boardData.getBoolean("is_meet"));
                    }
                    if (boardData.has("last_feed_timestamp")) {
                        binder.setLastFeedTimestamp(boardData.
                                getLong("last_feed_timestamp"));
                    }

                    binders.put(id, binder);
                }
            }

            for (UserBoard binder : binders.values()) {
                Log.d(TAG, "handleRetrieveListResponse, binder={}, name={}",
                        binder.toString(), binder.getDisplayName());
            }

            if (callback != null) {
                // The callback gets the whole cache, not just the boards in this response.
                callback.onCompleted(binders.values());
            }

        } else {
            if (callback != null) {
                // Failures here report code 0 and the response's string form instead of the
                // server's code and description.
                callback.onError(0, response.toString());
            }
        }
    }

    private void handleTimelineUpdate(JsonResponse response) {
        if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            ResponseData data = response.getData();
            List<ResponseData> boardList = data.getList("boards");
            if (boardList != null) {
                // A group stays null until its first entry, so empty groups are never reported.
                List<UserBoard> addedBinders = null;
                List<UserBoard> updatedBinders = null;
                List<UserBoard> deletedBinders = null;
                for (ResponseData boardData : boardList) {
                    String id = boardData.getString("id");
                    String operation = boardData.getString("operation");
                    // ADD reuses a cached instance when one exists, so listeners keep the same
                    // object; otherwise a new board is cached. Either way it is reported as added.
                    if ("ADD".equals(operation)) {
                        UserBoard binder = this.binders.get(id);
                        if (binder == null) {
                            binder = new UserBoard();
                            binder.setId(id);
                            binder.setObjectId(binderSdk.getUserId());
                            this.binders.put(id, binder);
                        }

                        if (addedBinders == null) {
                            addedBinders = new ArrayList<>();
                        }
                        addedBinders.add(binder);

                    } else if ("UPDATE".equals(operation)) {
                        // UPDATE ids not in the cache are dropped without a report; known boards
                        // are reported and their cache is cleared.
                        UserBoard binder = this.binders.get(id);
                        if (binder != null) {
                            if (updatedBinders == null) {
                                updatedBinders = new ArrayList<>();
                            }
                            updatedBinders.add(binder);

                            binder.clearCache();
                        }

                    } else if ("DELETE".equals(operation)) {
                        // DELETE is reported even for unknown ids, which get a placeholder board
                        // with just id and user id. Operations other than ADD, UPDATE and DELETE
                        // are ignored.
                        if (deletedBinders == null) {
                            deletedBinders = new ArrayList<>();
                        }

                        UserBoard binder = this.binders.remove(id);
                        if (binder == null) {
                            binder = new UserBoard();
                            binder.setId(id);
                            binder.setObjectId(binderSdk.getUserId());
                        }
                        deletedBinders.add(binder);
                    }
                }

                // Batches go out in the order added, updated, removed, and only non-empty ones.
                // Example: [ADD a, UPDATE x (uncached), DELETE b] calls onMembersAdded([a]) and
                // onMembersRemoved([b]). Without a listener the cache still changes.
                if (binderListener != null) {
                    if (addedBinders != null && !addedBinders.isEmpty()) {
                        binderListener.onMembersAdded(addedBinders);
                    }

                    if (updatedBinders != null && !updatedBinders.isEmpty()) {
                        binderListener.onMembersUpdated(updatedBinders);
                    }

                    if (deletedBinders != null && !deletedBinders.isEmpty()) {
                        binderListener.onMembersRemoved(deletedBinders);
                    }
                }
            }
        }
    }

    /**
     * Shared by accept and decline: an empty type throws before anything is sent. The target is
     * the board's object id and the "id" param its board id.
     */
    private <T> void sendRequest(UserBoard binder, String type,
                                  SdkApi.CallbackListener handler) {
        if (StringUtils.isEmpty((CharSequence) type)) {
            throw new IllegalArgumentException("<type> must not be empty");
        }

        String requestId = UUID.randomUUID().toString();
        Request req = new Request(type);
        req.setRequestId(requestId);
        req.setTargetId(binder.getObjectId());
        req.addParam("id", binder.getBoardId());

        Log.d(TAG, "sendRequest(), request={}", req);
        binderSdk.sendRequest(req, handler);
    }

    /**
     * Returns the cached instance when the new id is already known; otherwise it returns a new
     * board that is not put into the cache.
     */
    private void handleCreateBinderResponse(JsonResponse response,
                                            ApiCallbacks.Callback<UserBoard> callback) {
        Log.d(TAG, "handleCreateBinderResponse, " + response);
        if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            ResponseData data = response.getData();
            String boardId = data.getString("id");
            UserBoard binder = binders.get(boardId);
            if (binder == null) {
                binder = new UserBoard();
                binder.setId(boardId);
                binder.setObjectId(binderSdk.getUserId());
            }

            if (callback != null) {
                callback.onCompleted(binder);
            }

        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    private void handleRetrieveOrgPublicBinderListResponse(String orgId,
             JsonResponse response, ApiCallbacks.Callback<Collection<PublicBoard>> callback) {
        Log.d(TAG, "handleRetrieveOrgPublicBinderListResponse, response={}", response);

        // On success the callback runs even when data or the list is missing; it then gets
        // whatever the cache holds after the warning is logged.
        if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            ResponseData data = response.getData();
            if (data == null) {
                Log.w(TAG, "handleRetrieveOrgPublicBinderListResponse unexcpet result, data absent");
            } else {
                List<ResponseData> boards = data.getList("org_public_boards");
                if (boards == null) {
                    Log.w(TAG, "handleRetrieveOrgPublicBinderListResponse unexcpet result, " +
                            "boards absent");
                } else {
                    // A full list replaces the cache: it is cleared first, so public boards
                    // missing from this response are dropped.
                    orgPublicBinders.clear();
                    for (ResponseData boardData : boards) {
                        String id = boardData.getString("id");
                        String bid = boardData.getString("board_id");
                        PublicBoard binder = new PublicBoard(orgId, id);
                        binder.setBoardId(bid);
                        orgPublicBinders.put(id, binder);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(orgPublicBinders.values());
            }

        } else {
            // Failures report code 0 with the response's string form, matching
            // handleRetrieveListResponse.
            Log.w(TAG, "handleRetrieveOrgPublicBinderListResponse error, response={}", response);

            if (callback != null) {
                callback.onError(0, response.toString());
            }
        }
    }

    private void handleOrgPublicBindersUpdate(String orgId, JsonResponse response) {
        // A failed update is only logged; the cache and listener are left untouched.
        if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            ResponseData data = response.getData();
            if (data == null) {
                Log.w(TAG, "handleOrgPublicBindersUpdate unexcpet result, data absent");
            } else {
                List<ResponseData> boards = data.getList("org_public_boards");
                if (boards == null) {
                    Log.w(TAG, "handleOrgPublicBindersUpdate unexcpet result, boards absent");
                } else {
                    for (ResponseData boardData : boards) {
                        String id = boardData.getString("id");
                        PublicBoard binder = null;
                        boolean existed = false;
                        binder = orgPublicBinders.get(id);
                        // A new board is built for every unknown id, even for DELETE, where it is
                        // then discarded.
                        if (binder == null) {
                            binder = new PublicBoard(orgId, id);
                        } else {
                            existed = true;
                        }

                        String operation = boardData.getString("operation");
                        // ADD and UPDATE only insert boards not yet cached; a cached board is left
                        // as it is, with no fields refreshed.
                        if ("ADD".equals(operation)) {
                            if (!existed) {
                                orgPublicBinders.put(id, binder);
                            }

                        } else if ("UPDATE".equals(operation)) {
                            if (!existed) {
                                orgPublicBinders.put(id, binder);
                            }

                        } else if ("DELETE".equals(operation)) {
                            if (existed) {
                                orgPublicBinders.remove(id);
                            }
                        }
                    }

                    // The listener gets the full cached collection, not the changes, once per
                    // batch and even when nothing in it changed.
                    if (orgPublicListener != null) {
                        orgPublicListener.onGroupsLoaded(orgPublicBinders.values());
                    }
                }
            }

        } else {
            Log.i(TAG, "handleOrgPublicBindersUpdate error, response={}", response);
        }
    }

}
