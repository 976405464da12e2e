/*
 * Drives one board through an SDK client: each operation builds a named Request with a fresh UUID
 * request id, usually targets the held Binder's object id, adds parameters, and sends it through
 * SdkApi. Most one-shot operations answer the caller's callback through an anonymous listener,
 * mapping SUCCESS to onCompleted and any other status to onError. Long-lived subscriptions for the
 * board, members, waiting users and transactions first register a listener under a stored request
 * id and then send a request with that same id. Their first full responses fill the members,
 * waitingUsers and transactions maps, and later ADD/UPDATE/DELETE lists patch those maps and
 * notify the matching listener. Listeners should be set before switchBinder or a subscribe call so
 * that early responses reach them, and release() cancels every stored subscription id.
 */
package com.belrazo.binder.model.service;

import android.os.Build;
import android.text.TextUtils;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.ParticipantEnums;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Tag;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.Workflow;
import com.belrazo.binder.model.factory.TodoFactory;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.model.vo.PermissionFlags;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.JsonHelper;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are not tied to one board for life. switchBinder and switchBinderById overwrite the
 * held Binder's object id, and every later request reads that id at the moment it is built, so
 * requests issued after a switch go to the new board.
 */
public class BinderModelImpl implements BinderInteractor {
    private static final String TAG = "m";
    /**
     * Never null once the constructor has run, because a null argument is replaced with a fresh
     * Binder. Its object id is read anew by each request rather than cached.
     */
    private Binder binder;
    /**
     * Fetched once from BinderSdk.getSdk() at construction. Every request, cancellation and
     * property read in this class goes through this instance.
     */
    private SdkApi client;

    /**
     * Receives loading state, up-to-date notices, board events and member add/update/remove
     * batches. Every call site checks it for null first, and release() sets it back to null.
     */
    private BinderListener eventListener;
    /**
     * Board subscription state. It is null before the first subscribe response and after
     * release(), NONE after an ERROR response without data, and READY, UPTODATE or MEET_UPTODATE
     * as success states arrive. onSubscribeResponse reads it to choose between setLoading(true)
     * and onUpToDate().
     */
    private ParticipantEnums.BinderDetail binderState;
    /**
     * Non-empty only while a board subscription listener is registered with the client.
     * subscribe() sets it once and reuses it, and unsubscribe() cancels it and sets it to null.
     */
    private String binderSubscribeRequestId;
    private static int subscribeCount = 0;

    private BinderErrorListener errorListener;
    /**
     * Board members keyed by board-user id. Full member responses clear and refill it, incremental
     * updates patch it, and typing or enter events add placeholder members for ids not yet seen.
     */
    private Map<String, BoardMember> members;
    /**
     * Waiting-room users keyed by id. Entries are created with the client and the board id so that
     * each SessionRoster can be resolved against this board.
     */
    private Map<String, SessionRoster> waitingUsers;
    /**
     * Transactions keyed by id. ADD and DELETE updates keep it in step with the server, and the
     * initial response overwrites any entry whose id it lists.
     */
    private Map<String, Workflow> transactions;
    private RoomUsersListener waitingUserListener;
    private BinderLoadListener transactionListener;
    /**
     * Each of these four ids is non-null only while its list subscription is registered. The
     * matching unsubscribe method cancels it and sets it to null, and the subscribe methods call
     * that method first so that at most one listener per list is active.
     */
    private String membersRequestId;
    private String roomUsersRequestId;
    private String transactionsRequestId;
    private String resourcesRequestId;
    private Map<String, Tag> entityCache;

    /**
     * A null binder is replaced with an empty Binder. Because of this, methods that read
     * binder.getObjectId() do not have to guard against a null binder themselves.
     */
    public BinderModelImpl(Binder binder) {
        this.entityCache = new HashMap<String, Tag>();
        this.client = BinderSdk.getSdk();

        this.binder = binder;
        if (this.binder == null) {
            this.binder = new Binder();
        }
        this.members = new HashMap<String, BoardMember>();
        this.waitingUsers = new HashMap<String, SessionRoster>();
        this.transactions = new HashMap<String, Workflow>();
    }

    /**
     * Starts with an empty Binder whose object id is expected to be set later through switchBinder
     * or switchBinderById.
     */
    public BinderModelImpl() {
        this(new Binder());
    }

    @Override
    public void setListeners(BinderListener listener) {
        // Delegates with a null error listener, which replaces any error listener set earlier.
        setListeners(listener, null);
    }

    @Override
    public void setListeners(BinderListener eventListener,
                             BinderErrorListener errorListener) {
        // Both fields are overwritten on every call, so passing null for either one removes that
        // listener.
        this.eventListener = eventListener;
        this.errorListener = errorListener;
    }

    public void setWaitingUserListener(RoomUsersListener listener) {
        this.waitingUserListener = listener;
    }

    @Override
    public void setTransactionListener(BinderLoadListener txListener) {
        this.transactionListener = txListener;
    }

    @Override
    public Binder getBinder() {
        return binder;
    }

    @Override
    public UserBoard getBoard() {
        // Returns the UserBoard held by the Binder. The null check only matters if the binder
        // field were null, which the constructor prevents.
        return binder == null ? null : binder.getUserBoard();
    }

    @Override
    public void switchBinder(UserBoard board, ApiCallbacks.Callback<ParticipantEnums.BinderDetail> callback) {
        // A null board is reported to the callback as code 404. The current binder id and any
        // existing subscription are left unchanged.
        if (board == null) {
            if (callback != null) {
                callback.onError(404, "No binder object");
            }
            return;
        }

        // The id is overwritten in place and unsubscribe() is not called first. If a subscription
        // id is already held, subscribe() reuses it and its earlier listener with the earlier
        // callback, as described on subscribe().
        binder.setObjectId(board.getBoardId());
        subscribe(callback);
    }

    @Override
    public void switchBinderById(String binderId, ApiCallbacks.Callback<ParticipantEnums.BinderDetail> callback) {
        // A null or empty id is reported to the callback as code 404, and nothing else changes.
        if (StringUtils.isEmpty((CharSequence) binderId)) {
            if (callback != null) {
                callback.onError(404, "No binder id");
            }
            return;
        }

        // Same flow as switchBinder: set the id, then subscribe so that SUBSCRIBE_BOARD targets
        // the new id.
        this.binder.setObjectId(binderId);
        subscribe(callback);
    }

    @Override
    public void release() {
        // The board subscription goes first, because unsubscribe() sends UNSUBSCRIBE_BOARD to the
        // server. The four list unsubscribes only cancel local listeners. The member, waiting-user
        // and transaction maps and transactionListener keep their contents.
        unsubscribe();
        unsubscribeMembers();
        unsubscribeResources();
        unsubscribeRoomUsers();
        unsubscribeTransactions();

        // Resetting the state to null means that, after a later subscribe, the first
        // BOARD_STATE_UPTODATE response calls setLoading(true) instead of onUpToDate().
        this.binderState = null;
        this.eventListener = null;
        this.waitingUserListener = null;
    }

    @Override
    public void setAutoRecording(boolean enabled) {
        // Passes the board id and the flag straight to the client. No request id or callback is
        // involved, so there is no success or failure report.
        client.setOption(binder.getObjectId(), enabled);
    }

    @Override
    public boolean isBinderActive() {
        // True only when the binder's access type is at least 200. For example, 200 gives true and
        // 199 gives false.
        return binder.getAccessType() >= 200;
    }

    @Override
    public String getBinderName() {
        return binder.getName();
    }

    @Override
    public void updateDescription(String description, final ApiCallbacks.Callback<Void> callback) {
        // A null description is sent as an empty string, so the server always receives a
        // "description" parameter.
        if (description == null) {
            description = "";
        }

        String reqId = UUID.randomUUID().toString();
        Request request = new Request("UPDATE_BOARD");
        request.setTargetId(binder.getObjectId());
        request.setRequestId(reqId);
        request.addParam("description", description);

        Log.i(TAG, "updateDescription(), request={}", request);

        // A null callback silences the result. The error log and the onError call happen only when
        // a callback is present, so failures without a callback leave no trace here.
        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        Log.e(TAG, "Error when delete binder: {}",
                                response.getErrorDescription());
                        callback.onError(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void deleteBinder(final ApiCallbacks.Callback<Void> callback) {
        // DELETE_BOARD sets no target id. The board id travels only in the "object_id" parameter,
        // which differs from most requests in this class.
        String reqId = UUID.randomUUID().toString();
        Request request = new Request("DELETE_BOARD");
        request.setRequestId(reqId);
        request.addParam("object_id", binder.getObjectId());

        Log.i(TAG, "deleteBinder(), request={}", request);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Success calls onCompleted(null). This class does not release subscriptions or
                // clear state after a deletion; a BOARD_DELETED event from the board subscription
                // reaches eventListener separately.
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        Log.e(TAG, "Error when delete binder: {}",
                                response.getErrorDescription());
                        callback.onError(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void inviteInvitees(InviteesVO invitees,
                               int accessType,
                               String message,
                               boolean emailOff,
                               final ApiCallbacks.Callback<Void> callback) {
        // Convenience form of inviteWithOptions with inviteDirectly fixed to false.
        inviteWithOptions(invitees, accessType, message, emailOff, false, callback);
    }

    @Override
    public void inviteWithOptions(final InviteesVO invitees,
                                  final int accessType,
                                  final String message,
                                  final boolean emailOff,
                                  final boolean inviteDirectly,
                                  final ApiCallbacks.Callback<Void> callback) {

        // Only a regular member (neither limited-access nor owner delegate) looks up the owner's
        // group capabilities to choose between per-invitee and batched requests. Anyone else sends
        // a single batched request straight away.
        if (isRegularMember()) {
            fetchOwnerCap(new ApiCallbacks.Callback() {
                @Override
                public void onCompleted(Object t) {
                    // The callback is raw-typed, so its result is cast to the map built by
                    // fetchOwnerCap, whose values are Booleans, PermissionFlags or a tag map.
                    onOwnerCap((Map<String, Object>) t);
                }

                public void onOwnerCap(Map<String, Object> caps) {
                    Log.i(TAG, "fetchOwnerCap: completed");
                    // When caps is null or lacks the key, the code falls back to one batched
                    // request. If the key is present, its value decides which of the two paths
                    // runs.
                    if (caps != null && caps.containsKey("has_board_owner_delegate")) {
                        boolean value = (boolean) caps.get("has_board_owner_delegate");
                        Log.i(TAG, "fetchOwnerCap: value={}", value);
                        if (value) { // owner delegate enabled, invite one by one
                            // With the delegate capability on, every invitee gets a separate
                            // request, and the caller's callback fires once per request.
                            sendSeparatedInvites(invitees, accessType, message, emailOff, inviteDirectly, callback);
                        } else { // owner delegate disabled, invite all at once
                            sendInvites(invitees, accessType, message, emailOff, inviteDirectly, callback);
                        }
                    } else {
                        sendInvites(invitees, accessType, message, emailOff, inviteDirectly, callback);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "fetchOwnerCap: errorCode={}, message={}", errorCode, errorMessage);
                    // Any capability lookup failure, including the 404 cases from fetchOwnerCap,
                    // still ends in one batched invite. The caller's callback therefore receives
                    // the invite result and never the lookup error.
                    sendInvites(invitees, accessType, message, emailOff, inviteDirectly, callback);
                }
            });
        } else {
            sendInvites(invitees, accessType, message, emailOff, inviteDirectly, callback);
        }
    }

    /**
     * Builds one BOARD_INVITE request from explicit lists, omitting each null or empty list.
     * sendSeparatedInvites calls this form with exactly one non-null single-element list per call.
     */
    public void sendInvite(
            List<String> emails,
            List<String> userIds,
            List<String> uniqueIds,
            List<String> teams,
            List<Map<String, Object>> orgUniqueIds,
            int accessType,
            String message,
            boolean emailOff,
            boolean inviteDirectly,
            final ApiCallbacks.Callback<Void> callback) {
        Log.i(TAG, "sendInvite()");

        Request request = new Request("BOARD_INVITE");

        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(binder.getObjectId());

        // The notify-owner flag is set only when client.removeKeyChainPass returns true for this
        // board. The call is made on every invite regardless of the outcome.
        if (client.removeKeyChainPass(binder.getObjectId())) {
            request.setNotifyOwner(true);
        }
        // access_type is always sent. Only the invitee lists and the message are optional.
        request.addParam("access_type", accessType);
        if (emails != null && !emails.isEmpty()) {
            request.addParam("emails", emails);
        }
        if (userIds != null && !userIds.isEmpty()) {
            request.addParam("user_ids", userIds);
        }
        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            request.addParam("unique_ids", uniqueIds);
        }

        if (teams != null && !teams.isEmpty()) {
            request.addParam("team_ids", teams);
        }

        // A null or empty message is left out entirely rather than sent as an empty string.
        if (!StringUtils.isEmpty((CharSequence) message)) {
            request.addParam("message", message);
        }

        if (orgUniqueIds != null && !orgUniqueIds.isEmpty()) {
            // Below Android KitKat the cross-org list is sent as the JSON text produced by
            // JsonHelper.stringify. From KitKat on, the list of maps is passed as it is.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                request.addParam("cross_org_unique_ids", JsonHelper.stringify(orgUniqueIds));
            } else {
                request.addParam("cross_org_unique_ids", orgUniqueIds);
            }
        }

        // Both flags are always sent, so false is sent explicitly rather than omitted.
        request.addParam("email_off", emailOff);
        request.addParam("invite_directly", inviteDirectly);

        Log.i(TAG, "sendInvite(), request={}", request);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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
     * Same request as the ten-argument overload, plus an is_meet flag that is always sent.
     */
    @Override
    public void sendInvite(
            List<String> emails,
            List<String> userIds,
            List<String> uniqueIds,
            List<String> teams,
            List<Map<String, Object>> orgUniqueIds,
            int accessType,
            String message,
            boolean emailOff,
            boolean inviteDirectly,
            boolean isMeet,
            final ApiCallbacks.Callback<Void> callback) {
        Log.i(TAG, "sendInvite()");

        Request request = new Request("BOARD_INVITE");

        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(binder.getObjectId());

        if (client.removeKeyChainPass(binder.getObjectId())) {
            request.setNotifyOwner(true);
        }
        request.addParam("access_type", accessType);
        if (emails != null && !emails.isEmpty()) {
            request.addParam("emails", emails);
        }
        if (userIds != null && !userIds.isEmpty()) {
            request.addParam("user_ids", userIds);
        }
        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            request.addParam("unique_ids", uniqueIds);
        }

        if (teams != null && !teams.isEmpty()) {
            request.addParam("team_ids", teams);

        }
        if (!StringUtils.isEmpty((CharSequence) message)) {
            request.addParam("message", message);
        }

        if (orgUniqueIds != null && !orgUniqueIds.isEmpty()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                request.addParam("cross_org_unique_ids", JsonHelper.stringify(orgUniqueIds));
            } else {
                request.addParam("cross_org_unique_ids", orgUniqueIds);
            }
        }

        request.addParam("email_off", emailOff);
        request.addParam("invite_directly", inviteDirectly);
        // The only difference from the other sendInvite overload is this extra parameter.
        request.addParam("is_meet", isMeet);


        Log.i(TAG, "sendInvite(), request={}", request);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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
     * Sends a single BOARD_INVITE covering every kind of invitee in the value object, so the
     * callback fires once. invitees must not be null, since its getters are called without a
     * check.
     */
    private void sendInvites(InviteesVO invitees,
                              int accessType,
                              String message,
                              boolean emailOff,
                              boolean inviteDirectly,
                              final ApiCallbacks.Callback<Void> callback) {
        Log.i(TAG, "sendInvites()");

        Request request = new Request("BOARD_INVITE");

        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(binder.getObjectId());

        if (client.removeKeyChainPass(binder.getObjectId())) {
            request.setNotifyOwner(true);
        }
        request.addParam("access_type", accessType);
        // Each list from the value object is added only when non-null and non-empty. An InviteesVO
        // with nothing set still sends a request carrying only access_type, email_off and
        // invite_directly.
        List<String> emails = invitees.getEmails();
        if (emails != null && !emails.isEmpty()) {
            request.addParam("emails", emails);
        }
        List<String> contacts = invitees.getUserIds();
        if (contacts != null && !contacts.isEmpty()) {
            request.addParam("user_ids", contacts);
        }

        List<String> uniqueIds = invitees.getUniqueIds();
        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            request.addParam("unique_ids", uniqueIds);
        }

        List<String> teams = invitees.getTeamIds();
        if (teams != null && !teams.isEmpty()) {
            request.addParam("team_ids", teams);
        }

        if (!StringUtils.isEmpty((CharSequence) message)) {
            request.addParam("message", message);
        }

        Map<String, List<String>> orgUniqueIds = invitees.getOrgMap();
        if (orgUniqueIds != null && !orgUniqueIds.isEmpty()) {
            // Converts the org-to-ids map into a list of {org_id, unique_ids} objects. For
            // example, {"o1":["a","b"], "o2":["c"]} becomes two items: o1 with [a, b] and o2 with
            // [c], in the map's key iteration order.
            List<Map<String, Object>> orgItems = new ArrayList();
            for (String orgId : orgUniqueIds.keySet()) {
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("org_id", orgId);
                itemMap.put("unique_ids", orgUniqueIds.get(orgId));
                orgItems.add(itemMap);
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                request.addParam("cross_org_unique_ids", JsonHelper.stringify(orgItems));
            } else {
                request.addParam("cross_org_unique_ids", orgItems);
            }
        }

        request.addParam("email_off", emailOff);
        request.addParam("invite_directly", inviteDirectly);

        Log.i(TAG, "sendInvites(), request={}", request);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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
     * Sends one request per invitee in the order emails, user ids, unique ids, teams, then
     * cross-org ids, all without waiting for earlier replies. The same callback receives every
     * result. For example, two emails and one team give three requests and three callback calls,
     * in whatever order the responses arrive. An empty InviteesVO sends nothing and never calls
     * the callback.
     */
    private void sendSeparatedInvites(final InviteesVO invitees,
                                       final int accessType,
                                       final String message,
                                       final boolean emailOff,
                                       final boolean inviteDirectly,
                                       final ApiCallbacks.Callback<Void> callback) {
        Log.i(TAG, "sendSeparatedInvites()");

        List<String> emails = invitees.getEmails();
        if (emails != null && !emails.isEmpty()) {
            for (String email : emails) {
                // Arrays.asList yields a one-element list, so each request carries exactly one
                // email and leaves every other list null.
                sendInvite(Arrays.asList(email), null, null, null, null, accessType, message, emailOff, inviteDirectly, callback);
            }
        }

        List<String> contacts = invitees.getUserIds();
        if (contacts != null && !contacts.isEmpty()) {
            for (String contact : contacts) {
                sendInvite(null, Arrays.asList(contact), null, null, null, accessType, message, emailOff, inviteDirectly, callback);
            }
        }

        List<String> uniqueIds = invitees.getUniqueIds();
        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            for (String uniqueId : uniqueIds) {
                sendInvite(null, null, Arrays.asList(uniqueId), null, null, accessType, message, emailOff, inviteDirectly, callback);
            }
        }

        List<String> teams = invitees.getTeamIds();
        if (teams != null && !teams.isEmpty()) {
            for (String teamId : teams) {
                sendInvite(null, null, null, Arrays.asList(teamId), null, accessType, message, emailOff, inviteDirectly, callback);
            }
        }

        Map<String, List<String>> orgUniqueIds = invitees.getOrgMap();
        if (orgUniqueIds != null && !orgUniqueIds.isEmpty()) {
            for (String orgId : orgUniqueIds.keySet()) {
                // Orgs whose id list is null or empty are skipped, so they produce no request.
                List<String> orgItem = orgUniqueIds.get(orgId);
                if (orgItem != null && !orgItem.isEmpty()) {
                    for (String uniqueId : orgItem) {
                        // Each cross-org unique id gets its own one-item list holding a single
                        // {org_id, unique_ids:[id]} map. For example, o1 with [a, b] gives two
                        // requests.
                        List<Map<String, Object>> orgItems = new ArrayList();
                        Map<String, Object> itemMap = new HashMap<>();
                        itemMap.put("org_id", orgId);
                        itemMap.put("unique_ids", Arrays.asList(uniqueId));
                        orgItems.add(itemMap);
                        sendInvite(null, null, null, null, orgItems, accessType, message, emailOff, inviteDirectly, callback);
                    }
                }
            }
        }
    }

    @Override
    public boolean isAutoRecordingEnabled() {
        // Read synchronously from the client's property store using the board id and an empty
        // second argument. No network request is made here.
        return client.getPropertyBoolValue(binder.getObjectId(), "", "auto_recording");
    }

    @Override
    public void fetchMembers(final ApiCallbacks.Callback<List<BoardMember>> callback) {
        // Full member subscription without filtering out members whose user type is 100.
        subscribeMembers(false, callback);
    }

    @Override
    public void subscribeMembers(final boolean skipLimited, final ApiCallbacks.Callback<List<BoardMember>> callback) {
        // Cancels any earlier member listener first, so repeated calls leave exactly one active
        // listener, tied to the newest callback.
        unsubscribeMembers();
        Request request = new Request("RETRIEVE_LIST");
        membersRequestId = UUID.randomUUID().toString();

        // The listener is registered under the new id before the request is sent, so no response
        // can arrive unhandled. Responses delivered through onDetailedResponse go to the full-list
        // handler, which clears and rebuilds the map. Those delivered through onResponse are
        // treated as incremental updates.
        client.sendRequestWithCallback(membersRequestId, new SdkApi.DetailedResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleMembersUpdate(response, skipLimited);
            }

            @Override
            public void onDetailedResponse(JsonResponse response, String requestId) {
                handleMembersResponse(response, callback, skipLimited);
            }
        });

        request.setRequestId(membersRequestId);
        request.setTargetId(binder.getObjectId());
        // The subscribe flag makes this a standing request. Updates keep arriving under
        // membersRequestId until unsubscribeMembers cancels it.
        request.setSubscribe(true);
        request.addParam("property", "users");

        Log.i(TAG, "subscribeMembers(), req={}", request);

        // The callback argument is null because replies are routed through the listener registered
        // above, keyed by the same request id.
        client.sendRequest(request, null);
    }

    /**
     * Mirrors subscribeMembers for the "waiting_users" property. Incremental changes go to
     * waitingUserListener, and the full list goes to the supplied callback.
     */
    public void subscribeRoomUsers(final ApiCallbacks.Callback<List<SessionRoster>> callback) {
        unsubscribeRoomUsers();
        Request request = new Request("RETRIEVE_LIST");
        roomUsersRequestId = UUID.randomUUID().toString();

        client.sendRequestWithCallback(roomUsersRequestId, new SdkApi.DetailedResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleWaitingUsersUpdate(response);
            }

            @Override
            public void onDetailedResponse(JsonResponse response, String requestId) {
                handleWaitingUsersResponse(response, callback);
            }
        });

        request.setRequestId(roomUsersRequestId);
        request.setTargetId(binder.getObjectId());
        request.setSubscribe(true);
        request.addParam("property", "waiting_users");

        Log.i(TAG, "subscribeRoomUsers(), req={}", request);

        client.sendRequest(request, null);
    }

    @Override
    public void subscribeTransactions(final ApiCallbacks.Callback<List<Workflow>> callback) {
        // Same pattern as subscribeMembers for the "transactions" property. Incremental changes
        // reach transactionListener, and the full list reaches the callback.
        unsubscribeTransactions();
        Request request = new Request("RETRIEVE_LIST");
        transactionsRequestId = UUID.randomUUID().toString();

        client.sendRequestWithCallback(transactionsRequestId, new SdkApi.DetailedResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleTransUpdates(response);
            }

            @Override
            public void onDetailedResponse(JsonResponse response, String requestId) {
                handleTransResponse(response, callback);
            }
        });

        request.setRequestId(transactionsRequestId);
        request.setTargetId(binder.getObjectId());
        request.setSubscribe(true);
        request.addParam("property", "transactions");

        Log.i(TAG, "subscribeTransactions(), req={}", request);

        client.sendRequest(request, null);
    }

    /**
     * Applies one incremental batch to the transactions map and reports the changes. Non-success
     * responses are ignored without notifying anyone.
     */
    private void handleTransUpdates(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleTransUpdates(), no response");
            return;
        }

        if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<Workflow> changedTxs = new ArrayList<Workflow>();
            List<Workflow> addedTxs = new ArrayList<Workflow>();
            List<Workflow> deletedTxs = new ArrayList<Workflow>();

            // On success, getData() is used without a null check, so a success response is
            // expected to carry data.
            List<ResponseData> txList = response.getData().getList("transactions");
            if (txList != null) {
                for (ResponseData txItem : txList) {
                    String id = txItem.getString("id");
                    String action = txItem.getString("operation");
                    // ADD reuses an existing Workflow for a known id but still reports it as
                    // added. An id the map already holds therefore appears in the added list
                    // without creating a duplicate entry.
                    if ("ADD".equals(action)) {
                        Workflow tx = transactions.get(id);
                        if (tx == null) {
                            tx = new Workflow();
                            tx.setId(id);
                            tx.setObjectId(binder.getObjectId());

                            transactions.put(id, tx);
                        }
                        addedTxs.add(tx);
                    } else if ("UPDATE".equals(action)) {
                        Workflow tx = transactions.get(id);
                        if (tx != null) {
                            changedTxs.add(tx);
                        }
                    } else if ("DELETE".equals(action)) {
                        Workflow tx = transactions.remove(id);
                        if (tx != null) {
                            deletedTxs.add(tx);
                        }
                    }
                }
            }

            // Listener calls always come in the order added, updated, deleted, and empty lists are
            // skipped. When transactionListener is null, the map is still updated and nothing is
            // reported.
            if (transactionListener != null) {
                if (!addedTxs.isEmpty()) {
                    transactionListener.onTransactionsAdded(addedTxs);
                }
                if (!changedTxs.isEmpty()) {
                    transactionListener.onTransactionsUpdated(changedTxs);
                }
                if (!deletedTxs.isEmpty()) {
                    transactionListener.onTransactionsDeleted(deletedTxs);
                }
            }
        }
    }

    /**
     * Handles the full transaction list. It does not clear the map first, so ids missing from this
     * list but stored earlier survive and are included in the callback's list.
     */
    private void handleTransResponse(JsonResponse jsonResponse,
                                      final ApiCallbacks.Callback<List<Workflow>> callback) {
        if (jsonResponse == null) {
            Log.w(TAG, "handleTransResponse(), no response");
            return;
        }

        if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<ResponseData> txList = jsonResponse.getData().getList("transactions");
            if (txList != null) {
                for (ResponseData txItem : txList) {
                    String id = txItem.getString("id");

                    // A new Workflow replaces any stored one with the same id. Objects held by
                    // listeners from earlier ADD events are therefore no longer the ones in the
                    // map.
                    Workflow tx = new Workflow();
                    tx.setId(id);
                    tx.setObjectId(binder.getObjectId());
                    transactions.put(id, tx);
                }
            }

            if (callback != null) {
                // The callback gets a fresh copy of all stored values, so changes the caller makes
                // to that list do not affect the map.
                callback.onCompleted(new ArrayList(transactions.values()));
            }
        } else {
            if (callback != null) {
                callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
            }
        }
    }

    /**
     * Adds a waiting-room user to this board. The "name" parameter is sent only when the remark is
     * non-empty.
     */
    public void createRoomUser(String remark, final ApiCallbacks.Callback<Void> callback) {
        Request request = new Request("CREATE_WAITING_USER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(binder.getObjectId());
        if (!StringUtils.isEmpty((CharSequence) remark)) {
            request.addParam("name", remark);
        }

        Log.i(TAG, "createRoomUser: req={}", request);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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

    public void setRoomUserStatus(SessionRoster user,
                                  ParticipantEnums.ApprovalState status,
                                  final ApiCallbacks.Callback<Void> callback) {
        // A null status logs a warning and returns without calling the callback, so the caller
        // gets no result. user must not be null, since its id is read without a check.
        if (status == null) {
            Log.w(TAG, "setRoomUserStatus: <status> cannot be null!");
            return;
        }

        Request request = new Request("UPDATE_WAITING_USER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(user.getId());
        request.setTargetId(binder.getObjectId());
        // The enum constant's name() is the value sent to the server.
        request.addParam("waiting_user_status", status.name());

        Log.i(TAG, "setRoomUserStatus: req={}", request);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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
     * member must not be null. Its id is sent as a single string under the "waiting_users"
     * parameter.
     */
    public void leaveWaitingRoom(SessionRoster member, final ApiCallbacks.Callback<Void> callback) {
        Request request = new Request("DELETE_WAITING_USER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(binder.getObjectId());
        request.addParam("waiting_users", member.getId());

        Log.i(TAG, "leaveWaitingRoom: req={}", request);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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
     * Same add/update/delete bookkeeping as handleTransUpdates, applied to waitingUsers. Batches
     * are reported to waitingUserListener in the order added, updated, removed.
     */
    private void handleWaitingUsersUpdate(JsonResponse jsonResponse) {
        if (jsonResponse == null) {
            Log.w(TAG, "handleWaitingUsersUpdate(), no response");
            return;
        }

        if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<SessionRoster> changedMembers = new ArrayList<SessionRoster>();
            List<SessionRoster> addedMembers = new ArrayList<SessionRoster>();
            List<SessionRoster> deletedMembers = new ArrayList<SessionRoster>();

            List<ResponseData> userList = jsonResponse.getData().getList("waiting_users");
            if (userList != null) {
                for (ResponseData userItem : userList) {
                    String id = userItem.getString("id");
                    String action = userItem.getString("operation");
                    if ("ADD".equals(action)) {
                        SessionRoster member = waitingUsers.get(id);
                        if (member == null) {
                            // New rosters get the client and the board id so they are bound to
                            // this board when created.
                            member = new SessionRoster(client, binder.getObjectId(), id);
                            waitingUsers.put(id, member);
                        }
                        addedMembers.add(member);
                    } else if ("UPDATE".equals(action)) {
                        SessionRoster member = waitingUsers.get(id);
                        if (member != null) {
                            changedMembers.add(member);
                        }
                    } else if ("DELETE".equals(action)) {
                        SessionRoster member = waitingUsers.remove(id);
                        if (member != null) {
                            deletedMembers.add(member);
                        }
                    }
                }
            }

            if (waitingUserListener != null) {
                if (!addedMembers.isEmpty()) {
                    waitingUserListener.onUsersAdded(addedMembers);
                }
                if (!changedMembers.isEmpty()) {
                    waitingUserListener.onUsersUpdated(changedMembers);
                }
                if (!deletedMembers.isEmpty()) {
                    waitingUserListener.onUsersRemoved(deletedMembers);
                }
            }
        }
    }

    /**
     * Unlike handleTransResponse, existing SessionRoster objects are kept and only unknown ids are
     * added. Earlier references stay valid, and ids absent from this list are not removed.
     */
    private void handleWaitingUsersResponse(JsonResponse jsonResponse, ApiCallbacks.Callback<List<SessionRoster>> callback) {
        if (jsonResponse == null) {
            Log.w(TAG, "handleWaitingUsersResponse(), no response");
            return;
        }

        if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<ResponseData> userList = jsonResponse.getData().getList("waiting_users");
            if (userList != null) {
                for (ResponseData userItem : userList) {
                    String id = userItem.getString("id");

                    SessionRoster member = waitingUsers.get(id);
                    if (member == null) {
                        member = new SessionRoster(client, binder.getObjectId(), id);
                        waitingUsers.put(id, member);
                    }
                }
            }

            if (callback != null) {
                // Returns a copy of every stored roster, including entries that were present
                // before this response.
                callback.onCompleted(new ArrayList<SessionRoster>(waitingUsers.values()));
            }
        } else {
            if (callback != null) {
                callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
            }
        }
    }

    @Override
    public void loadMembers(ApiCallbacks.Callback<List<BoardMember>> callback) {
        // Loads members once with limited members (user type 100) filtered out.
        loadMembersList(true, callback);
    }

    /**
     * One-shot retrieval with no subscription. It shares handleMembersResponse, so it also
     * replaces the contents of the members map.
     */
    @Override
    public void loadMembersList(final boolean skipLimited, final ApiCallbacks.Callback<List<BoardMember>> callback) {
        // Because the constructor never leaves binder null, this guard does not trigger for
        // objects built through it.
        if (binder == null) {
            Log.w(TAG, "retrieveMembers(), <mBinder> cannot be null!");
            return;
        }

        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(binder.getObjectId());
        request.addParam("property", "users");

        Log.i(TAG, "retrieveMembers(), req={}", request);

        // A one-shot request: no listener is registered, so the server sends no later updates for
        // it.
        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleMembersResponse(response, callback, skipLimited);
            }
        });
    }

    @Override
    public void copyResource(Attachment resource,
                              UserBoard dstBoard,
                              BinderFolder folder,
                              final ApiCallbacks.Callback<Void> callback) {
        // A null resource or destination board logs a warning and returns without calling the
        // callback.
        if (resource == null || dstBoard == null) {
            Log.w(TAG, "copyResource(), <resource> or <binder> cannot be null");
            return;
        }

        Request request = new Request("BOARD_COPY_RESOURCE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(binder.getObjectId());
        request.addParam("resource_id", resource.getId());
        request.addParam("to_board_id", dstBoard.getBoardId());
        // Without a folder the "to_folder_id" parameter is omitted.
        if (folder != null) {
            request.addParam("to_folder_id", folder.getId());
        }

        Log.i(TAG, "copyResource(), req={}", request);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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
    public void fetchPublicViewUrl(Attachment resource,
                                    final UrlCallback callback) {
        // A null resource returns without calling the callback.
        if (resource == null) {
            Log.w(TAG, "fetchPublicViewUrl(), <resource> is null");
            return;
        }

        Request request = new Request("GET_RESOURCE_PUBLIC_URL");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(binder.getObjectId());
        request.addParam("resource_id", resource.getId());

        Log.i(TAG, "fetchPublicViewUrl(), req={}", request);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();
                    // The three URLs default to null. If a success response has no data,
                    // onUrlReady still fires with all three null.
                    String url = null;
                    String thumbUrl = null;
                    String fileUrl = null;
                    if (data != null) {
                        url = data.getString("url");
                        thumbUrl = data.getString("picture_url");
                        fileUrl = data.getString("download_url");
                    }
                    if (callback != null) {
                        callback.onUrlReady(url, thumbUrl, fileUrl);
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
     * True when there is no self board user, or when the self user is neither limited-access nor
     * an owner delegate. For example, an owner delegate gives false, which makes inviteWithOptions
     * skip the capability lookup.
     */
    private boolean isRegularMember() {
        boolean isLimitedAcc = false;
        boolean isBoardDelegate = false;
        if (binder != null) {
            BoardMember self = binder.getSelfBoardUser();
            isLimitedAcc = (self != null && self.isLimitedAccess());
            isBoardDelegate = (self != null && self.isOwnerDelegate());
        }
        return !isLimitedAcc && !isBoardDelegate;
    }


    /**
     * A null member throws IllegalArgumentException here, whereas setMemberAsDelegate only logs
     * and returns.
     */
    @Override
    public void changeMemberRole(BoardMember user,
                                  int accessType,
                                  final ApiCallbacks.Callback<Void> callback) {
        if (user == null) {
            throw new IllegalArgumentException("<member> must not be null!");
        }

        Request request = new Request("BOARD_UPDATE_USER");
        request.setRequestId(UUID.randomUUID().toString());
        // The member id goes in the object id and the board id in the target id. The new role
        // travels as access_type.
        request.setObjectId(user.getId());
        request.setTargetId(binder.getObjectId());
        request.addParam("access_type", accessType);

        Log.i(TAG, "changeMemberRole(), req={}", request);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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
    public void setMemberAsOwner(BoardMember member,
                                  final ApiCallbacks.Callback<Void> callback) {
        // Throws like changeMemberRole. The member id is sent as the "boarduser_id" parameter
        // rather than as the object id.
        if (member == null) {
            throw new IllegalArgumentException("<member> must not be null!");
        }

        Request request = new Request("BOARD_SET_OWNER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(binder.getObjectId());
        request.addParam("boarduser_id", member.getId());

        Log.i(TAG, "setMemberAsOwner(), req={}", request);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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
    public void setMemberAsDelegate(BoardMember user,
                                     boolean toBeDelegate,
                                     final ApiCallbacks.Callback<Void> callback) {
        if (user == null) {
            Log.w(TAG, "setMemberAsDelegate(), <member> must not be null!");
            return;
        }

        Request request = new Request("BOARD_SET_OWNER_DELEGATE");
        request.setRequestId(UUID.randomUUID().toString());
        // The member id is the object id. The flag is sent as is, so false removes delegate status
        // and true grants it.
        request.setObjectId(user.getId());
        request.setTargetId(binder.getObjectId());
        request.addParam("is_owner_delegate", toBeDelegate);

        Log.i(TAG, "setMemberAsDelegate(), req={}", request);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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
    public void removeMember(BoardMember user,
                              final ApiCallbacks.Callback<Void> callback) {
        // No null check: a null user makes user.getId() throw a NullPointerException before any
        // request is built.
        Request request = new Request("BOARD_EXPEL_USER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(binder.getObjectId());
        request.addParam("user_id", user.getId());

        Log.i(TAG, "removeMember(), req={}", request);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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
    public void renameBinder(String name, final ApiCallbacks.Callback<Void> callback) {
        Request request = new Request("UPDATE_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(binder.getObjectId());
        // A null name is sent as an empty string.
        request.addParam("name", name == null ? "" : name);

        Log.i(TAG, "renameBinder(), req={}", request);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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
    public void uploadBoardCover(final String filePath, final String fileName, final ApiCallbacks.Callback<Void> callback) {
        Request request = new Request("UPLOAD_BOARD_COVER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(binder.getObjectId());
        // Uses the same removeKeyChainPass check as the invite requests to decide whether to set
        // the notify-owner flag.
        if (client.removeKeyChainPass(binder.getObjectId())) {
            request.setNotifyOwner(true);
        }
        // cover_path is always sent, even when null. cover_name is sent only when non-empty.
        request.addParam("cover_path", filePath);
        if (!StringUtils.isEmpty((CharSequence) fileName)) {
            request.addParam("cover_name", fileName);
        }

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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
     * A name failing the check returns without calling the callback. The request is addressed with
     * client.getUserId() instead of this binder's id, and the source binder id goes in "id".
     * On success without data the callback receives null.
     */
    @Override
    public void duplicateBinder(String newName, final ApiCallbacks.Callback<UserBoard> callback) {
        if (binder == null) {
            Log.w(TAG, "duplicateBinder(), no binder object!");
            return;
        }

        if (StringUtils.isEmpty((CharSequence) newName)) {
            Log.w(TAG, "duplicateBinder(), <newName> cannot be empty!");
            return;
        }

        Request request = new Request("DUPLICATE_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(client.getUserId());
        request.addParam("name", newName);
        // The new board's name and the source board id are both request parameters.
        request.addParam("id", binder.getObjectId());

        Log.i(TAG, "duplicateBinder(), req={}", request);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    UserBoard board = null;
                    ResponseData data = response.getData();
                    if (data != null) {
                        String objectId = data.getString("id");

                        board = new UserBoard();
                        board.setId(objectId);
                        // The new board takes its id from the response and its object id from
                        // getUserId(), matching how the request was addressed.
                        board.setObjectId(client.getUserId());
                    }
                    if (callback != null) {
                        callback.onCompleted(board);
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
    public void emailPublicViewUrl(Attachment resource,
                                    List<String> emails,
                                    String message,
                                    final ApiCallbacks.Callback<Void> callback) {
        // A null resource, or a null or empty email list, returns without calling the callback.
        if (resource == null) {
            Log.w(TAG, "emailPublicViewUrl(), no resource!");
            return;
        }

        if (emails == null || emails.isEmpty()) {
            Log.w(TAG, "emailPublicViewUrl(), <emails> cannot be empty!");
            return;
        }

        Request request = new Request("EMAIL_RESOURCE_PUBLIC_URL");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(binder.getObjectId());
        request.addParam("resource_id", resource.getId());
        request.addParam("emails", emails);
        // The message is optional and is left out when null or empty.
        if (StringUtils.isNotEmpty((CharSequence) message)) {
            request.addParam("message", message);
        }

        Log.i(TAG, "emailPublicViewUrl(), req={}", request);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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
    public void sendTypingIndication(final ApiCallbacks.Callback<Void> callback) {
        // Carries only the board id. Other members see the result as BOARD_USER_IS_TYPING events,
        // which handleEvents turns into onUserTyping calls.
        Request request = new Request("BOARD_SEND_TYPING_INDICATION");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(binder.getObjectId());

        Log.i(TAG, "sendTypingIndication(), req={}", request);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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
    public void createTags(Map<String, String> tags, final ApiCallbacks.Callback<Void> callback) {
        Request request = new Request("BOARD_CREATE_TAG");
        request.setRequestId(UUID.randomUUID().toString());

        // Only entries whose key and value are both non-empty become tags. For example, {"a":"1",
        // "b":"", "":"x"} yields the single tag {key:"a", value:"1"}.
        if (tags != null) {
            List<JSONObject> tagList = new ArrayList<>();
            Set<Map.Entry<String, String>> tagSet = tags.entrySet();

            try {
                for (Map.Entry<String, String> entry : tagSet) {
                    if (entry == null) continue;
                    String key = entry.getKey();
                    String value = entry.getValue();

                    if (StringUtils.isNotEmpty((CharSequence) key) && StringUtils.isNotEmpty((CharSequence) value)) {
                        JSONObject item = new JSONObject();
                        item.put("key", key);
                        item.put("value", value);
                        tagList.add(item);
                    }
                }
            } catch(JSONException e) {
                e.printStackTrace();
            }

            // When every entry is filtered out, or the map is null, "tags" is omitted but the
            // request is still sent.
            if (!tagList.isEmpty()) {
                request.addParam("tags", tagList);
            }
        }

        request.setTargetId(binder.getObjectId());

        Log.i(TAG, "createTags(), req={}", request);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Success is tested with isSuccess() here, instead of comparing getStatus() with
                // SUCCESS as most other handlers do.
                if (response.isSuccess()) {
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
     * Same filtering as createTags, but uses the create-or-update command. With an empty or null
     * map the request is still sent without tags.
     */
    @Override
    public void createUniqueTags(Map<String, String> tags, final ApiCallbacks.Callback<Void> callback) {
        Request request = new Request("BOARD_CREATE_OR_UPDATE_TAG");
        request.setRequestId(UUID.randomUUID().toString());

        // The filtering and exception handling are the same as in createTags. Only the command
        // name differs.
        if (tags != null) {
            List<JSONObject> tagList = new ArrayList<>();
            Set<Map.Entry<String, String>> tagSet = tags.entrySet();

            try {
                for (Map.Entry<String, String> entry : tagSet) {
                    if (entry == null) continue;
                    String key = entry.getKey();
                    String value = entry.getValue();

                    if (StringUtils.isNotEmpty((CharSequence) key) && StringUtils.isNotEmpty((CharSequence) value)) {
                        JSONObject item = new JSONObject();
                        item.put("key", key);
                        item.put("value", value);
                        tagList.add(item);
                    }
                }
            } catch(JSONException e) {
                e.printStackTrace();
            }

            if (!tagList.isEmpty()) {
                request.addParam("tags", tagList);
            }
        }

        request.setTargetId(binder.getObjectId());

        Log.i(TAG, "createUniqueTags(), req={}", request);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isSuccess()) {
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
    public Attachment findResourceBySequence(long sequence) {
        // The id list comes from a local property read, not from a network request. Empty ids are
        // skipped, and Attachments are built only to compare their sequence.
        List<String> seqIdMap = client.getPropertyStringArrayValue(binder.getObjectId(), "", "meet_record_all_resources");
        if (seqIdMap != null) {
            for (String id : seqIdMap) {
                if (StringUtils.isEmpty((CharSequence) id)) continue;
                Attachment resource = new Attachment();
                resource.setId(id);
                resource.setObjectId(binder.getObjectId());
                // A linear scan that returns the first Attachment whose getSequence() matches. It
                // returns null when the property is missing or nothing matches.
                if (resource.getSequence() == sequence) {
                    return resource;
                }
            }
        }
        return null;
    }

    @Override
    public List<Attachment> getResources() {
        // Builds a new list on every call from the same local property. The list is empty rather
        // than null when the property is missing.
        List<Attachment> resources = new ArrayList<>();
        List<String> seqIdMap = client.getPropertyStringArrayValue(binder.getObjectId(), "", "meet_record_all_resources");
        if (seqIdMap != null) {
            for (String id : seqIdMap) {
                if (StringUtils.isEmpty((CharSequence) id)) continue;
                Attachment resource = new Attachment();
                resource.setId(id);
                resource.setObjectId(binder.getObjectId());
                resources.add(resource);
            }
        }
        return resources;
    }

    @Override
    public void createSignatureFile(BinderFile original, boolean copyAnnotations,
                                    final ApiCallbacks.Callback<SignatureFile> callback) {
        // A null source file returns without calling the callback.
        if (original == null) {
            Log.w(TAG, "createSignatureFile: no original file!");
            return;
        }

        Request request = new Request("CREATE_BOARD_SIGNATURE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(binder.getObjectId());
        request.addParam("original_file", original.getId());
        request.addParam("copy_annotations", copyAnnotations);

        Log.i(TAG, "createSignatureFile: req={}", request);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    // On success, the new SignatureFile takes its id from "signature_id" and
                    // belongs to this board. It is null when the response has no data.
                    SignatureFile sigFile = null;
                    ResponseData data = response.getData();
                    if (data != null) {
                        sigFile = new SignatureFile();
                        sigFile.setId(data.getString("signature_id"));
                        sigFile.setObjectId(binder.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(sigFile);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    public void updateSignatureFile(BinderFile file,
                                    String name,
                                    String orderNum,
                                    boolean signByOrder,
                                    final ApiCallbacks.Callback<Void> callback) {
        // file must not be null, since its id becomes the object id without a check. name and
        // order number are sent only when non-empty, while sign_by_order is always sent.
        Request request = new Request("UPDATE_BOARD_SIGNATURE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(binder.getObjectId());
        request.setObjectId(file.getId());
        if (!StringUtils.isEmpty((CharSequence) name)) {
            request.addParam("name", name);
        }
        if (!StringUtils.isEmpty((CharSequence) orderNum)) {
            request.addParam("order_number", orderNum);
        }
        request.addParam("sign_by_order", signByOrder);

        Log.i(TAG, "updateSignatureFile: req={}", request);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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
    public void deleteSignatureFile(BinderFile file,
                                    final ApiCallbacks.Callback<Void> callback) {
        // Null returns without calling the callback. Unlike decline, finalize and submit, the file
        // id goes in the "signature_id" parameter instead of the object id.
        if (file == null) {
            Log.w(TAG, "deleteSignatureFile: < file> cannot be null!");
            return;
        }

        Request request = new Request("DELETE_BOARD_SIGNATURE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(binder.getObjectId());
        request.addParam("signature_id", file.getId());

        Log.i(TAG, "deleteSignatureFile: req={}", request);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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
    public void declineSignatureFile(BinderFile file,
                                     String reason,
                                     final ApiCallbacks.Callback<Void> callback) {
        if (file == null) {
            Log.w(TAG, "declineSignatureFile: < file> cannot be null!");
            return;
        }

        // The file id is the object id. An optional non-empty reason is sent as "message".
        Request request = new Request("DECLINE_SIGNATURE_ELEMENTS");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(file.getId());
        request.setTargetId(binder.getObjectId());
        if (!StringUtils.isEmpty((CharSequence) reason)) {
            request.addParam("message", reason);
        }

        Log.i(TAG, "declineSignatureFile: req={}", request);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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
    public void finalizeSignatureFile(BinderFile file,
                                      final ApiCallbacks.Callback<Void> callback) {
        if (file == null) {
            Log.w(TAG, "finalizeSignatureFile: < file> cannot be null!");
            return;
        }

        // Same shape as submitSignatureFile: only the file id as object id and the board id as
        // target, with no parameters.
        Request request = new Request("START_SIGNATURE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(file.getId());
        request.setTargetId(binder.getObjectId());

        Log.i(TAG, "finalizeSignatureFile: req={}", request);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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
    public void submitSignatureFile(BinderFile file,
                                    final ApiCallbacks.Callback<Void> callback) {
        if (file == null) {
            Log.w(TAG, "submitSignatureFile: < file> cannot be null!");
            return;
        }

        Request request = new Request("SUBMIT_SIGNED_SIGNATURE_ELEMENTS");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(file.getId());
        request.setTargetId(binder.getObjectId());

        Log.i(TAG, "submitSignatureFile: req={}", request);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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
    public void fetchOwnerCap(final ApiCallbacks.Callback<Map<String, Object>> callback) {
        // Both guards report code 404 through the callback. The owner must exist and have a
        // non-empty group id, because that group id is the lookup key.
        if (binder == null) {
            Log.w(TAG, "fetchOwnerCap: no binder object");
            if (callback != null) {
                callback.onError(404, "No binder object");
            }
            return;
        }

        BoardMember owner = binder.getOwner();
        if (owner == null || StringUtils.isEmpty((CharSequence) owner.getGroupId())) {
            Log.w(TAG, "fetchOwnerCap: no binder owner");
            if (callback != null) {
                callback.onError(404, "No binder owner");
            }
            return;
        }

        // The map is created before the request and filled inside the response handler, which
        // captures it as a final variable.
        final Map<String, Object> caps = new HashMap<String, Object>();
        String reqId = UUID.randomUUID().toString();
        Request request = new Request("GET_ORG_GROUP_CAP");
        request.setRequestId(reqId);
        // Like duplicateBinder, this request is addressed with getUserId() rather than the
        // current binder id.
        request.setTargetId(client.getUserId());
        request.addParam("group_id", owner.getGroupId());

        Log.i(TAG, "fetchOrgCap: req={}", request);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                Log.i(TAG, "onResponse: response={}", jsonResponse);
                if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    ResponseData data = jsonResponse.getData();
                    if (data != null) {
                        ResponseData groupCap = data.getObject("group_cap");
                        if (groupCap != null) {
                            // Each flag is copied from group_cap under the same key. The three
                            // privilege values are read as longs and wrapped in PermissionFlags.
                            caps.put("has_branding", groupCap.getBoolean("has_branding"));
                            caps.put("has_board_owner_delegate", groupCap.getBoolean("has_board_owner_delegate"));
                            caps.put("is_board_delegate_option_enabled", groupCap.getBoolean("is_board_delegate_option_enabled"));
                            caps.put("hide_belrazo_logo", groupCap.getBoolean("hide_belrazo_logo"));
                            caps.put("has_sip", groupCap.getBoolean("has_sip"));
                            caps.put("board_owner_privileges", new PermissionFlags(groupCap.getLong("board_owner_privileges")));
                            caps.put("board_editor_privileges", new PermissionFlags(groupCap.getLong("board_editor_privileges")));
                            caps.put("board_viewer_privileges", new PermissionFlags(groupCap.getLong("board_viewer_privileges")));
                            // The tags field is JSON text, parsed into a String map with
                            // optString. For example, {"k":"v","n":1} gives {k:"v", n:"1"}. An
                            // empty object adds no "tags" entry, and a parse failure is printed
                            // and leaves the other keys in place.
                            String tagsJson = groupCap.getString("tags");
                            if (!StringUtils.isEmpty((CharSequence) tagsJson)) {
                                try {
                                    Map<String, String> tags = new HashMap<>();
                                    JSONObject json = new JSONObject(tagsJson);
                                    Iterator<String> keys = json.keys();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        tags.put(key, json.optString(key));
                                    }
                                    if (!tags.isEmpty()) {
                                        caps.put("tags", tags);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Success always reaches onCompleted. When data or group_cap is missing, the
                    // map is empty, and inviteWithOptions then falls back to batched invites.
                    if (callback != null) {
                        callback.onCompleted(caps);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void fetchBots(final ApiCallbacks.Callback<List<Bot>> callback) {
        // Because the constructor never leaves binder null, this 404 branch does not trigger for
        // objects built through it.
        if (binder == null) {
            Log.w(TAG, "fetchBots: no binder object");
            if (callback != null) {
                callback.onError(404, "No binder object");
            }
            return;
        }

        String reqId = UUID.randomUUID().toString();
        Request request = new Request("BOARD_GET_BOTS");
        request.setRequestId(reqId);
        request.setTargetId(binder.getObjectId());

        Log.i(TAG, "fetchBots: req={}", request);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                Log.i(TAG, "onResponse: response={}", jsonResponse);
                if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    // The list starts empty, so a success response with no data or no "bots" list
                    // yields an empty list, never null.
                    List<Bot> bots = new ArrayList<Bot>();
                    ResponseData data = jsonResponse.getData();
                    if (data != null) {
                        List<ResponseData> botList = data.getList("bots");
                        if (botList != null) {
                            for (ResponseData botItem : botList) {
                                Bot bot = new Bot();
                                bot.setName(botItem.getString("name"));
                                bot.setUrl(botItem.getString("url"));
                                bots.add(bot);
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(bots);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void fetchFeedStatus(Feed feed, final ApiCallbacks.Callback<List<BinderEvent>> callback) {
        // A null feed is reported as code 404 through the callback.
        if (feed == null) {
            Log.w(TAG, "fetchFeedStatus: no feed object");
            if (callback != null) {
                callback.onError(404, "no feed object");
            }
            return;
        }

        String reqId = UUID.randomUUID().toString();
        Request request = new Request("FEED_GET_READ_STATUS");
        request.setRequestId(reqId);
        request.setTargetId(binder.getObjectId());
        request.setObjectId(feed.getId());

        Log.i(TAG, "fetchFeedStatus: req={}", request);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    List<BinderEvent> events = new ArrayList<BinderEvent>();
                    ResponseData data = jsonResponse.getData();
                    if (data != null) {
                        List<ResponseData> members = data.getList("members");
                        if (members != null && members.size() > 0) {
                            for (int i = 0; i < members.size(); i++) {
                                // These members are built only for the event list and are not
                                // added to the members map.
                                BoardMember member = new BoardMember();
                                member.setId(members.get(i).getString("boarduser_id"));
                                member.setObjectId(binder.getObjectId());

                                BinderEvent event = new BinderEvent();
                                event.member = member;
                                // timestamp arrives as a decimal string and is parsed with
                                // Long.parseLong. handleEvents reads the same field with getLong.
                                event.readTime = Long.parseLong(members.get(i).getString("timestamp"));
                                event.showAbsoluteTime = members.get(i).getBoolean("is_exact_time");
                                events.add(event);
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(events);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void fetchEntityBySequence(final String type, long sequence, final ApiCallbacks.Callback<Entity> callback) {
        String reqId = UUID.randomUUID().toString();
        Request request = new Request("QUERY_OBJECT_BY_SEQUENCE");
        request.setRequestId(reqId);
        request.setTargetId(binder.getObjectId());
        request.addParam("type", type);
        request.addParam("sequence", sequence);

        Log.i(TAG, "fetchEntityBySequence: req={}", request);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    Entity entity = null;
                    ResponseData data = jsonResponse.getData();
                    if (data != null) {
                        String objId = data.getString("item_id");
                        if (!TextUtils.isEmpty(objId)) {
                            if ("feed".equals(type)) {
                                entity = new Feed();
                            } else if ("page".equals(type)) {
                                entity = new BinderPage();
                            } else if ("todo".equals(type)) {
                                String todoType = client.getPropertyStringValue(binder.getObjectId(), objId, "todo_type");
                                entity = TodoFactory.create(todoType);
                            } else if ("flow".equals(type)) {
                                entity = new BinderFlow();
                            }

                            if (entity != null) {
                                entity.setId(objId);
                                entity.setObjectId(binder.getObjectId());
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(entity);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void copyTodo(BinderFlow todo, UserBoard destBoard, final ApiCallbacks.Callback<Void> callback) {
        if (destBoard == null) {
            Log.w(TAG, "copyTodo(), <destBinder> cannot be null");
            return;
        }

        Request request = new Request("BOARD_REQUEST_COPY_FLOW");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(binder.getObjectId());
        request.addParam("flow_id", todo.getId());
        request.addParam("to_board_id", destBoard.getBoardId());

        Log.i(TAG, "copyTodo(), req={}", request);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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
    public void setOwnerDelegateEnabled(boolean enabled, final ApiCallbacks.Callback<Void> callback) {
        Request request = new Request("BOARD_SET_OWNER_DELEGATE_OPTION");
        request.setRequestId(UUID.randomUUID().toString());
        // The flag is always sent, so this call can both turn the option on and turn it off.
        request.addParam("is_owner_delegate_enabled", enabled);
        request.setTargetId(binder.getObjectId());

        Log.i(TAG, "setOwnerDelegateEnabled(), req={}", request);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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
    public void deleteTodo(BinderFlow todo, final ApiCallbacks.Callback<Void> callback) {
        // Unlike copyTodo, a null to-do is reported to the callback as code 404.
        if (todo == null) {
            Log.w(TAG, "deleteTodo: cannot delete null to-do!");
            if (callback != null) {
                callback.onError(404, "no to-do object");
            }
            return;
        }

        Request request = new Request("PURE_FLOW_REQUEST_DELETE");
        request.setRequestId(UUID.randomUUID().toString());
        request.addParam("item_id", todo.getId());
        request.setTargetId(binder.getObjectId());

        Log.i(TAG, "deleteTodo(), req={}", request);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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
    public void fetchFlow(final Entity entity, final ApiCallbacks.Callback<BinderFlow> callback) {
        Log.i(TAG, "fetchFlow: entity={}", entity);
        // A null entity is reported as code 404. Otherwise the entity's id is sent as "item_id".
        if (entity == null) {
            Log.w(TAG, "fetchFlow: no entity!");
            if (callback != null) {
                callback.onError(404, "no item object");
            }
            return;
        }

        Request request = new Request("GET_FLOW_FROM_ITEMOBJECT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(binder.getObjectId());
        request.addParam("item_id", entity.getId());

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "fetchFlow: response={}", response);
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();
                    // Stays null when the response has no data or an empty flow_id, so callers
                    // must handle onCompleted(null).
                    BinderFlow flow = null;
                    if (data != null) {
                        String flowId = data.getString("flow_id");
                        if (!StringUtils.isEmpty((CharSequence) flowId)) {
                            flow = new BinderFlow();
                            flow.setId(flowId);
                            flow.setObjectId(binder.getObjectId());
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(flow);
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
     * Handles every reply on the board subscription id, so it runs repeatedly and the same
     * callback can be called many times.
     */
    private void onSubscribeResponse(JsonResponse response, ApiCallbacks.Callback<ParticipantEnums.BinderDetail> callback) {
        JsonResponse.ResponseStatus status = response.getStatus();
        Log.i(TAG, "onSubscribeResponse(), code={}", status);
        ResponseData data = response.getData();

        // Only the ERROR status takes this branch. Every other status, not just SUCCESS, falls
        // into the else branch below.
        if (status == JsonResponse.ResponseStatus.ERROR) {
            if (data != null) {
                String state = data.getString("state");
                // An error response can still report READY. The state is then set to READY and
                // loading switched off, and the callback below still receives onError.
                if ("BOARD_STATE_READY".equals(state)) {
                    binderState = ParticipantEnums.BinderDetail.READY;
                    if (eventListener != null) {
                        eventListener.setLoading(false);
                    }
                }
            } else {
                // An error without data resets the state to NONE. The next BOARD_STATE_UPTODATE
                // therefore calls setLoading(true) instead of onUpToDate().
                binderState = ParticipantEnums.BinderDetail.NONE;
            }

            switch (response.getErrorCode()) {
                // Code 1001 goes to the listener's onError, and codes 1002 and 3000 go to
                // onFatalError. Other codes reach only the callback.
                case 1001:
                    if (eventListener != null) {
                        eventListener.onError(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                    break;
                case 1002:
                case 3000:
                    if (eventListener != null) {
                        eventListener.onFatalError(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                    break;
                default:
                    break;
            }

            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        } else {
            if (data != null) {
                String state = data.getString("state");
                // READY only switches loading off and does not call the callback. Callers learn of
                // readiness through a later UPTODATE.
                if ("BOARD_STATE_READY".equals(state)) {
                    binderState = ParticipantEnums.BinderDetail.READY;
                    if (eventListener != null) {
                        eventListener.setLoading(false);
                    }
                } else if ("BOARD_STATE_UPTODATE".equals(state)) {
                    Log.i(TAG, "onSubscribeResponse: mState={}", binderState);
                    if (eventListener != null) {
                        // Trace: when the first response is BOARD_STATE_UPTODATE, the state is
                        // null, so setLoading(true) is called. When READY came first, onUpToDate()
                        // is called instead. Either way the state becomes UPTODATE and the
                        // callback receives it.
                        if (binderState == null
                                || binderState == ParticipantEnums.BinderDetail.NONE) {
                            eventListener.setLoading(true);
                        } else {
                            eventListener.onUpToDate();
                        }
                    }
                    binderState = ParticipantEnums.BinderDetail.UPTODATE;
                    if (callback != null) {
                        callback.onCompleted(binderState);
                    }
                } else if ("MEET_STATE_UPTODATE".equals(state)) {
                    // MEET_STATE_UPTODATE completes the callback but calls no eventListener
                    // method.
                    binderState = ParticipantEnums.BinderDetail.MEET_UPTODATE;
                    if (callback != null) {
                        callback.onCompleted(binderState);
                    }
                }
                // Events are handled for any success response with data, whatever its state value,
                // including states not listed above.
                handleEvents(response);
            }
        }
    }

    /**
     * Routes board events to eventListener by name and ignores unknown names. Typing and enter
     * events are processed only when a listener is set, so without one the members map is not
     * touched.
     */
    private void handleEvents(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleEvents(), no response content!");
            return;
        }

        ResponseData data = response.getData();
        if (data != null) {
            if (data.has("event")) {
                List<ResponseData> eventList = data.getList("event");
                if (eventList != null) {
                    for (ResponseData eventData : eventList) {
                        String eventName = eventData.getString("name");
                        if ("BOARD_THUMBNAIL_UPDATED".equals(eventName)) {
                            if (eventListener != null) {
                                eventListener.onThumbnailUpdated();
                            }
                        } else if ("BOARD_NAME_UPDATED".equals(eventName)
                                || "BOARD_UPDATED".equals(eventName)) {
                            if (eventListener != null) {
                                eventListener.onBoardUpdated();
                            }
                        } else if ("BOARD_USER_IS_TYPING".equals(eventName)) {
                            if (eventListener != null) {
                                String memberId = eventData.getString("boarduser_id");
                                long timestamp = eventData.getLong("timestamp");

                                // An unknown board-user id gets a placeholder BoardMember stored
                                // in members. A later full member response clears and rebuilds the
                                // map, so these placeholders are not kept.
                                BoardMember member = members.get(memberId);
                                if (member == null) {
                                    member = new BoardMember();
                                    member.setId(memberId);
                                    member.setObjectId(binder.getObjectId());

                                    members.put(memberId, member);
                                }
                                eventListener.onUserTyping(member, timestamp);
                            }
                        } else if ("BOARD_DELETED".equals(eventName)) {
                            if (eventListener != null) {
                                eventListener.onBoardDeleted();
                            }
                        } else if ("BOARD_USER_ENTER_BOARD".equals(eventName)) {
                            if (eventListener != null) {
                                String memberId = eventData.getString("boarduser_id");

                                BoardMember member = members.get(memberId);
                                if (member == null) {
                                    member = new BoardMember();
                                    member.setId(memberId);
                                    member.setObjectId(binder.getObjectId());

                                    members.put(memberId, member);
                                }

                                BinderEvent event = new BinderEvent();
                                event.member = member;
                                // Only the member and readTime are set on this event.
                                // showAbsoluteTime keeps its default, unlike in fetchFeedStatus.
                                event.readTime = eventData.getLong("timestamp");

                                eventListener.onUserEntered(event);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the members map from a full list. The map is cleared only on success, so an error
     * response leaves the previous contents in place.
     */
    private void handleMembersResponse(JsonResponse jsonResponse,
                                        ApiCallbacks.Callback<List<BoardMember>> callback, boolean skipLimited) {
        if (jsonResponse == null) {
            Log.w(TAG, "handleMembersResponse(), no response");
            return;
        }

        if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<ResponseData> memberList = jsonResponse.getData().getList("users");
            // Clearing first means BoardMember objects handed out earlier are replaced by new
            // instances. Within one list, a repeated id keeps its first entry.
            members.clear();
            if (memberList != null) {
                for (ResponseData memberItem : memberList) {
                    String memberId = memberItem.getString("id");

                    BoardMember member = members.get(memberId);
                    if (member == null) {
                        member = new BoardMember();
                        member.setId(memberId);
                        member.setObjectId(binder.getObjectId());
                        // With skipLimited, members whose user type is 100 are neither stored nor
                        // returned.
                        if (skipLimited && member.getUserType() == 100) {
                            continue;
                        }
                        members.put(memberId, member);
                    }
                }
            }

            if (callback != null) {
                // The callback gets a copy of the rebuilt map's values, in the map's iteration
                // order.
                callback.onCompleted(new ArrayList(members.values()));
            }
        } else {
            if (callback != null) {
                callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
            }
        }
    }

    /**
     * Patches the members map with one incremental batch and reports it to eventListener, not to
     * the callback that started the subscription.
     */
    private void handleMembersUpdate(JsonResponse jsonResponse, boolean skipLimited) {
        if (jsonResponse == null) {
            Log.w(TAG, "handleMembersUpdate(), no response");
            return;
        }

        if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<BoardMember> changedMembers = new ArrayList<BoardMember>();
            List<BoardMember> addedMembers = new ArrayList<BoardMember>();
            List<BoardMember> deletedMembers = new ArrayList<BoardMember>();

            List<ResponseData> memberList = jsonResponse.getData().getList("users");
            if (memberList != null) {
                for (ResponseData memberItem : memberList) {
                    String id = memberItem.getString("id");
                    String action = memberItem.getString("operation");
                    if ("ADD".equals(action)) {
                        BoardMember member = members.get(id);
                        if (member == null) {
                            member = new BoardMember();
                            member.setId(id);
                            member.setObjectId(binder.getObjectId());
                            // With skipLimited, a new type-100 member is neither stored nor
                            // reported. A later UPDATE for that id then finds nothing and is
                            // dropped as well.
                            if (!skipLimited || member.getUserType() != 100) {
                                members.put(id, member);
                            }
                        }
                        if (skipLimited && member.getUserType() == 100) {
                            continue;
                        }
                        addedMembers.add(member);
                    } else if ("UPDATE".equals(action)) {
                        BoardMember member = members.get(id);
                        if (member != null) {
                            // Updates for stored members are filtered by the same type-100 rule
                            // before being reported.
                            if (!skipLimited || member.getUserType() != 100) {
                                changedMembers.add(member);
                            }
                        }
                    } else if ("DELETE".equals(action)) {
                        // DELETE removes and reports a stored member whatever its user type.
                        BoardMember member = members.remove(id);
                        if (member != null) {
                            deletedMembers.add(member);
                        }
                    }
                }
            }

            // The three member lists are reported in a fixed order: added, updated, removed. Empty
            // lists are skipped.
            if (eventListener != null) {
                if (!addedMembers.isEmpty()) {
                    eventListener.onMembersAdded(addedMembers);
                }
                if (!changedMembers.isEmpty()) {
                    eventListener.onMembersUpdated(changedMembers);
                }
                if (!deletedMembers.isEmpty()) {
                    eventListener.onMembersRemoved(deletedMembers);
                }
            }
        }
    }

    /**
     * Starts or refreshes the board subscription. A listener is registered only when no
     * subscription id is held yet. It captures the callback passed on that first call, so
     * callbacks given to later calls (for example a second switchBinder) are not attached until
     * unsubscribe clears the id. SUBSCRIBE_BOARD itself is sent on every call, always with the
     * same request id, so responses keep flowing to the one registered listener.
     */
    private void subscribe(final ApiCallbacks.Callback<ParticipantEnums.BinderDetail> callback) {
        if (StringUtils.isEmpty((CharSequence) binderSubscribeRequestId)) {
            binderSubscribeRequestId = UUID.randomUUID().toString();

            client.sendRequestWithCallback(binderSubscribeRequestId, new SdkApi.DetailedResponseListener() {

                @Override
                public void onResponse(JsonResponse jsonResponse, String requestId) {
                    onSubscribeResponse(jsonResponse, callback);
                }

                @Override
                public void onDetailedResponse(JsonResponse jsonResponse, String requestId) {
                    onSubscribeResponse(jsonResponse, callback);
                }
            });
        }

        Request request = new Request("SUBSCRIBE_BOARD");
        // The target is read at send time, so after switchBinder it is the newly set board id.
        request.setTargetId(binder.getObjectId());
        request.setRequestId(binderSubscribeRequestId);
        request.setSubscribe(true);

        Log.i(TAG, "subscribe(), req={}", request);

        client.sendRequest(request, null);

        // This is a static counter shared by all instances and used only for logging. Each call
        // adds one even when the listener was already registered, while unsubscribe subtracts one
        // per cleared id.
        subscribeCount++;
        Log.i(TAG, "subscribe(), mSubscribeCount={}", subscribeCount);
        Log.i(TAG, "!!!!!!! subscribe source: ");
        // dump the caller's stack trace for debugging
        new Exception().printStackTrace();
    }

    /**
     * Sends UNSUBSCRIBE_BOARD with a fresh request id and no callback, then cancels the listener
     * registered under the subscription id. Clearing that id is what lets the next subscribe
     * register a new listener with a new callback. Without an active id nothing is sent and the
     * counter is not changed.
     */
    private void unsubscribe() {
        if (!StringUtils.isEmpty((CharSequence) binderSubscribeRequestId)) {
            Request request = new Request("UNSUBSCRIBE_BOARD");
            // Targets the binder's current object id. When the id was changed without an
            // unsubscribe, this is the newest board, not the one originally subscribed.
            request.setTargetId(binder.getObjectId());
            request.setRequestId(UUID.randomUUID().toString());

            client.sendRequest(request, null);

            Log.i(TAG, "cleanup(), mBinderSubscribeRequestId={}", binderSubscribeRequestId);
            // The listener is cancelled after UNSUBSCRIBE_BOARD has been sent, and the id is
            // cleared so the next subscribe registers a fresh listener.
            client.cancelRequest(binderSubscribeRequestId);
            binderSubscribeRequestId = null;

            subscribeCount--;
            Log.i(TAG, "unsubscribe(), mSubscribeCount={}", subscribeCount);
        }
    }

    /**
     * Only cancels the local listener. No request is sent to the server, and the members map keeps
     * its contents.
     */
    private void unsubscribeMembers() {
        if (!StringUtils.isEmpty((CharSequence) membersRequestId)) {
            client.cancelRequest(membersRequestId);
            membersRequestId = null;
        }
    }

    /**
     * Same as unsubscribeMembers, for the waiting-user subscription.
     */
    private void unsubscribeRoomUsers() {
        if (!StringUtils.isEmpty((CharSequence) roomUsersRequestId)) {
            client.cancelRequest(roomUsersRequestId);
            roomUsersRequestId = null;
        }
    }

    /**
     * Same as unsubscribeMembers, for the transaction subscription.
     */
    private void unsubscribeTransactions() {
        if (!StringUtils.isEmpty((CharSequence) transactionsRequestId)) {
            client.cancelRequest(transactionsRequestId);
            transactionsRequestId = null;
        }
    }

    /**
     * Cancels the resource subscription id when one is held, following the same pattern as the
     * other list subscriptions.
     */
    private void unsubscribeResources() {
        if (!StringUtils.isEmpty((CharSequence) resourcesRequestId)) {
            client.cancelRequest(resourcesRequestId);
            resourcesRequestId = null;
        }
    }
}
