/*
 * Drives one team on the SDK client. subscribeTeam stores the UserTeam and the change listener
 * that every later call reads, so it must come before any request method. reset replaces any open
 * SUBSCRIBE_GROUP subscription and routes its pushes to handleTeamUpdate, while refresh closes it.
 * loadFolderItems opens a realtime member list: its first full answer fills memberCache and goes
 * to the caller, and its later pushes are compared against that cache and sent to the listener as
 * added, updated and removed batches. The other request methods each send one request under a
 * fresh UUID and map a SUCCESS status to onCompleted and any other status to onError.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TeamManager implements BinderManager {
    private final static String TAG = "bc";

    /**
     * Request id of the open member-list retrieve; it is null when none is open, so cancelRetrieve
     * can tell whether there is one to cancel.
     */
    private String retrieveId;
    /**
     * Request id of the open team subscription; it is null when none is open, which makes refresh
     * do nothing and keeps it from unsubscribing twice.
     */
    private String subscriptionId;

    private SdkApi client;
    /**
     * Set only by subscribeTeam; every request method reads its team id, so it stays null, and
     * those calls fail, until subscribeTeam has run.
     */
    private UserTeam team;
    /**
     * Keyed by member id and shared by the full list and the pushed changes, so both hand out the
     * same TeamMember instance for an id; an entry is removed only by a DELETE push.
     */
    private Map<String,TeamMember> memberCache;
    /**
     * Receives team events and member batches; it may be null, in which case pushes still update
     * memberCache but no one is told.
     */
    private BinderChangeListener listener;

    public TeamManager() {
        this.client = BinderSdk.getSdk();
        this.memberCache = new HashMap<String, TeamMember>();
    }

    @Override
    public void subscribeTeam(UserTeam binder, BinderChangeListener listener) {
        // Only stores the references; no request is sent until reset or loadFolderItems.
        this.team = binder;
        this.listener = listener;
    }

    @Override
    public void reset() {
        // Closing the previous subscription first leaves at most one SUBSCRIBE_GROUP open per
        // manager.
        refresh();

        subscriptionId = UUID.randomUUID().toString();
        // The handler is registered under the new id before the request goes out, so pushes for
        // this subscription find it; only onResponse is handled, and the detailed answer is
        // ignored.
        client.sendRequestWithCallback(subscriptionId, new SdkApi.DetailedResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                handleTeamUpdate(response);
            }

            @Override
            public void onDetailedResponse(JsonResponse response, String id) {
            }
        });

        Request req = new Request("SUBSCRIBE_GROUP");
        req.setRequestId(subscriptionId);
        req.setObjectId(team.getTeamId());
        // Realtime keeps the subscription open, so later team events keep arriving on the handler
        // above.
        req.setRealtime(true);

        Log.i(TAG, "subscribe(), request={}", req);
        // No per-request listener is given, so results arrive only through the handler registered
        // by id.
        client.sendRequest(req, null);
    }

    @Override
    public void refresh() {
        if (!StringUtils.isEmpty(subscriptionId)) {
            Request req = new Request("UNSUBSCRIBE_GROUP");
            req.setRequestId(subscriptionId);
            req.setObjectId(team.getTeamId());

            Log.i(TAG, "unsubscribe(), request={}", req);
            client.sendRequest(req, null);
            // cancelRequest drops the handler that reset registered under this id, and clearing
            // the id makes a second refresh do nothing.
            client.cancelRequest(subscriptionId);
            subscriptionId = null;
        }
    }

    @Override
    public void loadBinder(String second, AsyncCallbacks.Callback<UserTeam> callback) {
        // A null or empty name throws at once instead of reaching the server, because
        // StringUtils.isEmpty treats null as empty.
        if (StringUtils.isEmpty(second)) {
            throw new IllegalArgumentException("name must not be empty");
        }
        // An unchanged name skips the request and still reports success with the current team, so
        // callers get onCompleted either way.
        if (StringUtils.equals(second, team.getName())) {
            Log.w(TAG, "updateTeamName(), the name is not changed, do nothing");
            if (callback != null) {
                callback.onCompleted(team);
            }
            return;
        }

        Request req = new Request("UPDATE_TEAM");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(team.getTeamId());
        // The body carries team.getId() as team_id, while the object id is team.getTeamId(); both
        // come from the same stored team.
        req.addParam("team_id", team.getId());
        req.addParam("name", second);

        Log.i(TAG, "updateTeamName(), request={}", req);
        client.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        // Returns the stored team object as it is; its name field is not changed
                        // here.
                        callback.onCompleted(team);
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
    public void loadBinders(AsyncCallbacks.Callback<UserTeam> callback) {
        // Sends DELETE_TEAM with the team id as an object_id parameter rather than through
        // setObjectId, and on success returns the stored team.
        Request req = new Request("DELETE_TEAM");
        req.setRequestId(UUID.randomUUID().toString());
        req.addParam("object_id", team.getTeamId());

        Log.i(TAG, "deleteTeam(), request={}", req);
        client.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(team);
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
    public void inviteMembers(InviteesVO vo, AsyncCallbacks.Callback<Void> callback) {
        Request req = new Request("GROUP_ADD_MEMBER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(team.getTeamId());
        List<String> emails = vo.getEmails();
        // Each list is added only when it has entries; if both are null or empty, the request
        // still goes out with neither parameter.
        if (emails != null && !emails.isEmpty()) {
            req.addParam("emails", emails);
        }

        List<String> ids = vo.getUserIds();
        if (ids != null && !ids.isEmpty()) {
            req.addParam("user_ids", ids);
        }

        Log.i(TAG, "addMembers(), request={}", req);
        client.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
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
    public void updateBinder(TeamMember member, AsyncCallbacks.Callback<TeamMember> callback) {
        // A null member logs and returns without calling the callback, so a caller waiting on it
        // gets no answer.
        if (member == null) {
            Log.w(TAG, "removeMember(), <member> cannot be null!");
            return;
        }
        Request req = new Request("GROUP_REMOVE_MEMBER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(team.getTeamId());
        req.addParam("member_id", member.getId());

        Log.i(TAG, "removeMember(), request={}", req);
        client.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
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
    public void createBinder(TeamMember member, AsyncCallbacks.Callback<TeamMember> callback) {
        Request req = new Request("GROUP_ASSIGN_OWNER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(team.getTeamId());
        // The new owner goes in as the request's owner id, not as a parameter, and success passes
        // null to onCompleted.
        req.setOwnerId(member.getId());

        Log.i(TAG, "setAsTeamOwner(), request={}", req);
        client.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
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
    public void deleteBinder(AsyncCallbacks.Callback<Void> callback) {
        // Sends LEAVE_TEAM for the stored team and, like DELETE_TEAM, passes the team id as an
        // object_id parameter.
        Request req = new Request("LEAVE_TEAM");
        req.setRequestId(UUID.randomUUID().toString());
        req.addParam("object_id", team.getTeamId());

        Log.i(TAG, "leaveTeam(), request={}", req);
        client.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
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
    public void loadFolderItems(final AsyncCallbacks.Callback<List<TeamMember>> callback) {
        // Keeps only one retrieve id: any earlier retrieve is cancelled and its id cleared before
        // the new id is made.
        cancelRetrieve();

        Request req = new Request("RETRIEVE_LIST");
        retrieveId = UUID.randomUUID().toString();
        req.setRequestId(retrieveId);
        req.setObjectId(team.getTeamId());
        // The first full answer goes to the callback, later pushes are member changes
        client.sendRequestWithCallback(retrieveId, new SdkApi.DetailedResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                handleTeamMemberUpdate(response);
            }

            @Override
            public void onDetailedResponse(JsonResponse response, String id) {
                handleTeamMemberResponse(response, callback);
            }
        });
        // The parameters are set after the handler is registered but before the send, so the
        // handler is already in place when the first answer comes back; group_users is also the
        // key both handlers read.
        req.addParam("property", "group_users");
        req.setRealtime(true);

        client.sendRequest(req, null);
    }

    /**
     * Maps the name field of a pushed event to the listener, sending GROUP_OWNER_CHANGED to
     * onItemChanged and GROUP_UPDATED to onReset; any other name, a null response or missing data
     * is only logged.
     */
    private void handleTeamUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleTeamUpdate(), no response content");
            return;
        }
        ResponseData data = response.getData();
        if (data != null) {
            String eventName = data.getString("name");
            Log.i(TAG, "handleTeamUpdate(), eventName={}", eventName);

            // An owner change reports a null member, so listeners must accept null. The cast picks
            // the TeamMember signature for the null argument.
            if ("GROUP_OWNER_CHANGED".equals(eventName)) {
                if (listener != null) {
                    listener.onItemChanged((TeamMember)null);
                }
            } else if ("GROUP_UPDATED".equals(eventName)) {
                if (listener != null) {
                    listener.onReset();
                }
            }
        } else {
            Log.w(TAG, "handleTeamUpdate(), no response data");
        }
    }

    private void cancelRetrieve() {
        if (!StringUtils.isEmpty(retrieveId)) {
            client.cancelRequest(retrieveId);
            retrieveId = null;
        }
    }

    /**
     * Builds the full member list from the group_users entries, reusing the cached TeamMember for
     * a known id and otherwise caching a new one stamped with the team id. Missing data or an
     * absent list gives an empty list, which still goes to onCompleted, and a failed response goes
     * to onError. Ids that are cached but absent from the answer stay cached, and an id listed
     * twice appears twice in the result as the same instance.
     */
    private void handleTeamMemberResponse(JsonResponse response,
                                           AsyncCallbacks.Callback<List<TeamMember>> callback) {
        if (response == null) {
            Log.w(TAG, "handleTeamMemberResponse(), no response content!");
            return;
        }
        if (response.isSuccess()) {
            List<TeamMember> memberList = new ArrayList<>();
            ResponseData data = response.getData();
            if (data != null) {
                List<ResponseData> members = data.getList("group_users");
                if (members != null) {
                    for (ResponseData member : members) {
                        String id = member.getString("id");
                        TeamMember each = memberCache.get(id);
                        if (each == null) {
                            each = new TeamMember();
                            each.setId(id);
                            each.setObjectId(team.getTeamId());

                            memberCache.put(id, each);
                        }
                        memberList.add(each);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(memberList);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Turns a pushed change batch into listener calls based on each entry's operation. For
     * example, with b already cached and c not, the entries {a, ADD}, {b, DELETE} and {c, UPDATE}
     * give addeds [a] and removes [b], and c is dropped. The listener then gets onItemsLoaded([a])
     * and onItemsRemoved([b]), in that order. A failure, a null response or missing data produces
     * no calls.
     */
    private void handleTeamMemberUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleTeamMemberUpdate(), no response content!");
            return;
        }
        if (response.isSuccess()) {
            ResponseData data = response.getData();
            if (data != null) {
                List<ResponseData> members = data.getList("group_users");

                List<TeamMember> addeds = null;
                List<TeamMember> updates = null;
                List<TeamMember> removes = null;

                if (members != null) {
                    for (ResponseData member : members) {
                        String id = member.getString("id");
                        String oper = member.getString("operation");
                        TeamMember each;
                        if ("ADD".equals(oper)) {
                            each = memberCache.get(id);
                            // An ADD for an id already cached reuses that instance, so a repeated
                            // ADD is reported again but never adds a second cache entry.
                            if (each == null) {
                                each = new TeamMember();
                                each.setId(id);
                                each.setObjectId(team.getTeamId());
                                memberCache.put(id, each);
                            }
                            if (addeds == null) {
                                addeds = new ArrayList<>();
                            }
                            addeds.add(each);
                        } else if ("UPDATE".equals(oper)) {
                            each = memberCache.get(id);
                            // UPDATE and DELETE apply only to cached ids; unknown ids and any
                            // other operation values are skipped.
                            if (each != null) {
                                if (updates == null) {
                                    updates = new ArrayList<>();
                                }
                                updates.add(each);
                            }
                        } else if ("DELETE".equals(oper)) {
                            each = memberCache.remove(id);
                            if (each != null) {
                                if (removes == null) {
                                    removes = new ArrayList<>();
                                }
                                removes.add(each);
                            }
                        }
                    }
                }
                // Batches go out in the fixed order added, updated, removed, and a kind with no
                // entries is not sent at all, since its list is created only on its first entry.
                if (listener != null) {
                    if (addeds != null && !addeds.isEmpty()) {
                        listener.onItemsLoaded(addeds);
                    }
                    if (updates != null && !updates.isEmpty()) {
                        listener.onItemsUpdated(updates);
                    }
                    if (removes != null && !removes.isEmpty()) {
                        listener.onItemsRemoved(removes);
                    }
                }
            }
        }
    }
}
