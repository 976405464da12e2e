/*
 * Loads an organization's structure from the SDK: org units, public teams and unit members, each
 * built as an entity keyed by the id in the response. Each request targets the org id from
 * MyProfileInteractorImpl, and each one fails with 404 through its callback when that id is empty.
 * Org units and public teams are cached in maps and reused by id. retrieveAll opens a
 * subscription: its detailed response fills publicTeams and goes to the caller's callback, and
 * later pushed responses apply ADD, UPDATE and DELETE changes to the map and report them to the
 * listener set by bind. subscribe and retrieveAll both cancel the previous subscription first.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.OrgUnit;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.SdkApi.CallbackListener;
import com.belrazo.isdk.SdkApi.DetailedResponseListener;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OrgUnitRepository implements FolderManager {

    private static final String TAG = "v";

    /**
     * Receives incremental public-team changes; while null, changes are still applied to
     * publicTeams but not reported.
     */
    private FolderManager.FolderListener listener;

    private SdkApi sdk;

    /**
     * Nothing in this class removes entries, so units from earlier retrieveOrgUnits calls stay in
     * the map.
     */
    private Map<String, OrgUnit> groupUnits = new HashMap<>();
    /**
     * Cleared at the start of each retrieveAll and then kept in step with pushed changes.
     */
    private Map<String, UserTeam> publicTeams = new HashMap<>();

    /**
     * Request id of the active public-team subscription, or null when there is none.
     */
    private String subscriptionId;

    public OrgUnitRepository() {
        sdk = BinderSdk.getSdk();
    }

    @Override
    public void bind(FolderListener listener) {
        this.listener = listener;
    }

    // Cancels the public team subscription, if any.
    @Override
    public void subscribe() {
        unsubscribePublicTeams();
    }

    @Override
    public void retrieveOrgUnits(final AsyncCallbacks.Callback<Collection<OrgUnit>> callback) {
        String orgId = MyProfileInteractorImpl.getInstance().getUrl();
        if (StringUtils.isEmpty((CharSequence) orgId)) {
            Log.w(TAG, "retrieveRootGroupUnits(), no org id!");
            if (callback != null) {
                callback.onError(404, "No org id");
            }
            return;
        }
        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(MyProfileInteractorImpl.getInstance().getUrl());
        request.addDataItem("property", "org_units");
        Log.d(TAG, "retrieveRootGroupUnits(), req={}", request);
        sdk.sendRequest(request, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse rsp, String errorMsg) {
                // On success the map is updated and passed on, even when the response has no unit
                // list.
                if (rsp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    ResponseData respData = rsp.getData();
                    if (respData != null) {
                        List<ResponseData> unitDataList = respData.getList("org_units");
                        if (unitDataList != null) {
                            for (ResponseData unitData : unitDataList) {
                                String key = unitData.getString("id");
                                OrgUnit unit = groupUnits.get(key);
                                // Existing units are reused by id, so repeated calls hand out the
                                // same instances.
                                if (unit == null) {
                                    unit = new OrgUnit();
                                    unit.setObjectId(MyProfileInteractorImpl.getInstance().getUrl());
                                    unit.setId(key);
                                    groupUnits.put(key, unit);
                                }
                            }
                        }
                    }
                    if (callback != null) {
                        // values() is a live view of the map, so later calls that add units also
                        // change what this caller holds.
                        callback.onCompleted(groupUnits.values());
                    }
                } else {
                    if (callback != null) {
                        callback.onError(rsp.getErrorCode(), rsp.getErrorDescription());
                    }
                }
            }
        });
    }

    private void unsubscribePublicTeams() {
        // The id is cleared after cancelling, so a second call does nothing.
        if (!StringUtils.isEmpty((CharSequence) subscriptionId)) {
            sdk.cancelRequest(subscriptionId);
            subscriptionId = null;
        }
    }

    @Override
    public void retrieveAll(final AsyncCallbacks.Callback<Collection<UserTeam>> callback) {
        if (sdk == null) {
            // Unlike the other requests, a missing SDK throws here instead of reporting through
            // the callback.
            throw new IllegalStateException("mBinderSdk must not be null");
        }
        // The order matters: the old subscription is cancelled and the cache cleared before a new
        // id is made, and the listener is registered under that id before the request goes out, so
        // the first response has somewhere to go.
        unsubscribePublicTeams();
        publicTeams.clear();
        subscriptionId = UUID.randomUUID().toString();
        sdk.sendRequestWithCallback(subscriptionId, new DetailedResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String resId) {
                // Pushed responses are treated as change sets; the detailed response below carries
                // the initial list.
                handleTeamsUpdate(response);
            }

            @Override
            public void onDetailedResponse(JsonResponse response, String resId) {
                handleRetrieveTeamsResponse(response, callback);
            }
        });

        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(subscriptionId);
        request.setSubscribe(true);
        request.setObjectId(MyProfileInteractorImpl.getInstance().getUrl());
        request.addDataItem("property", "org_public_teams");
        Log.v(TAG, "subscribePublicTeam(), request={}", request);
        // Sends the subscription request; responses arrive through the listener above.
        sdk.sendRequest(request);
    }

    /**
     * Builds the initial team set, reusing any UserTeam already stored under the same id, then
     * passes the live map view to the callback.
     */
    private void handleRetrieveTeamsResponse(JsonResponse response, AsyncCallbacks.Callback<Collection<UserTeam>> callback) {
        Log.d(TAG, "handleRetrieveTeamsResponse(), response={}", response);
        if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            ResponseData respData = response.getData();
            if (respData != null) {
                List<ResponseData> teamDataList = respData.getList("org_public_teams");
                if (teamDataList != null) {
                    for (ResponseData teamData : teamDataList) {
                        String key = teamData.getString("id");
                        UserTeam team = publicTeams.get(key);
                        if (team == null) {
                            team = new UserTeam();
                            team.setObjectId(MyProfileInteractorImpl.getInstance().getUrl());
                            team.setId(key);
                            publicTeams.put(key, team);
                        }
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(publicTeams.values());
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Applies one pushed change set. For example, entries {a, ADD}, {b, UPDATE}, {a, DELETE} with
     * b already cached: a is stored and listed as added, b is listed as updated, and then a is
     * removed and listed as deleted. The listener then receives onAdded([a]), onUpdated([b]) and
     * onRemoved([a]).
     */
    private void handleTeamsUpdate(JsonResponse response) {
        Log.d(TAG, "handleTeamsUpdate(), response={}", response);
        if (response == null) return;
        List<UserTeam> added = null;
        List<UserTeam> updated = null;
        List<UserTeam> deleted = null;
        if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            ResponseData respData = response.getData();
            if (respData != null) {
                List<ResponseData> teamDataList = respData.getList("org_public_teams");
                // A null or empty list, or a failed status, produces no calls to the listener.
                if (teamDataList != null && !teamDataList.isEmpty()) {
                    for (ResponseData teamData : teamDataList) {
                        String key = teamData.getString("id");
                        String operation = teamData.getString("operation");
                        if ("ADD".equals(operation)) {
                            UserTeam team = publicTeams.get(key);
                            // An ADD for an id that is already cached reuses that instance but
                            // still reports it as added.
                            if (team == null) {
                                team = new UserTeam(MyProfileInteractorImpl.getInstance().getUrl(), key);
                                publicTeams.put(key, team);
                            }
                            if (added == null) {
                                added = new ArrayList<>();
                            }
                            added.add(team);
                        } else if ("UPDATE".equals(operation)) {
                            UserTeam team = publicTeams.get(key);
                            // An UPDATE for an unknown id is dropped and not reported.
                            if (team != null) {
                                if (updated == null) {
                                    updated = new ArrayList<>();
                                }
                                updated.add(team);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // remove returns null for an unknown id, so a DELETE for a team that
                            // was never cached is not reported; operations other than the three
                            // named are ignored.
                            UserTeam team = publicTeams.remove(key);
                            if (team != null) {
                                if (deleted == null) {
                                    deleted = new ArrayList<>();
                                }
                                deleted.add(team);
                            }
                        }
                    }
                    // Notifications go out in a fixed order (added, updated, removed), and only
                    // for non-empty lists.
                    if (listener != null) {
                        if (added != null && !added.isEmpty()) {
                            listener.onAdded(added);
                        }
                        if (updated != null && !updated.isEmpty()) {
                            listener.onUpdated(updated);
                        }
                        if (deleted != null && !deleted.isEmpty()) {
                            listener.onRemoved(deleted);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void retrieveChildren(OrgUnit orgUnit, int offset, int limit, final AsyncCallbacks.Callback<List<OrderedItem>> callback) {
        if (StringUtils.isEmpty((CharSequence) MyProfileInteractorImpl.getInstance().getUrl())) {
            Log.w(TAG, "retrieveGroupMembers(), no org id!");
            if (callback != null) {
                callback.onError(404, "No org id");
            }
            return;
        }

        Request request = new Request("SEARCH_ORG_MEMBER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(MyProfileInteractorImpl.getInstance().getUrl());
        // With no unit the item id is left unset on the request.
        if (orgUnit != null) {
            request.setItemId(orgUnit.getId());
        }
        request.addDataItem("start", offset);
        request.addDataItem("limit", limit);
        // Unlike searchChildren, this request never asks for recursion.
        request.addDataItem("recursively", Boolean.FALSE);
        Log.d(TAG, "retrieveGroupMembers(), req={}", request);

        sdk.sendRequest(request, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse rsp, String errorMsg) {
                handleMembersResponse(rsp, callback);
            }
        });
    }

    @Override
    public void findFolder(OrgUnit orgUnit, String pattern, final AsyncCallbacks.Callback<List<OrgUnit>> callback) {
        if (StringUtils.isEmpty((CharSequence) MyProfileInteractorImpl.getInstance().getUrl())) {
            Log.w(TAG, "searchGroupUnits(), no org id!");
            if (callback != null) {
                callback.onError(404, "No org id");
            }
            return;
        }
        Request request = new Request("SEARCH_ORG_UNIT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(MyProfileInteractorImpl.getInstance().getUrl());
        // A null unit sends an empty item id, whereas the member requests leave it unset.
        request.setItemId(orgUnit == null ? "" : orgUnit.getId());
        request.addDataItem("keyword", pattern == null ? "" : pattern);
        Log.d(TAG, "searchGroupUnits(), req={}", request);
        sdk.sendRequest(request, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse rsp, String errorMsg) {
                if (rsp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    // Search results are new OrgUnit objects for each call and are not added to
                    // groupUnits.
                    List<OrgUnit> results = new ArrayList<>();
                    ResponseData respData = rsp.getData();
                    if (respData != null) {
                        List<ResponseData> unitDataList = respData.getList("org_units");
                        if (unitDataList != null) {
                            for (ResponseData unitData : unitDataList) {
                                OrgUnit unit = new OrgUnit();
                                unit.setObjectId(MyProfileInteractorImpl.getInstance().getUrl());
                                unit.setId(unitData.getString("id"));
                                results.add(unit);
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(results);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(rsp.getErrorCode(), rsp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void searchChildren(OrgUnit orgUnit, String pattern, int offset, int limit, final AsyncCallbacks.Callback<List<OrderedItem>> callback) {
        if (StringUtils.isEmpty((CharSequence) MyProfileInteractorImpl.getInstance().getUrl())) {
            Log.w(TAG, "searchGroupMembers(), no org id!");
            if (callback != null) {
                callback.onError(404, "No org id");
            }
            return;
        }
        Request request = new Request("SEARCH_ORG_MEMBER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(MyProfileInteractorImpl.getInstance().getUrl());
        if (orgUnit != null) {
            request.setItemId(orgUnit.getId());
        }
        request.addDataItem("keyword", pattern == null ? "" : pattern);
        request.addDataItem("start", offset);
        request.addDataItem("limit", limit);
        // Recursion is requested only when no unit is given; for example, a null unit sends true,
        // and a concrete unit sends false.
        request.addDataItem("recursively", orgUnit == null);
        Log.d(TAG, "searchGroupMembers(), req={}", request);

        sdk.sendRequest(request, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse rsp, String errorMsg) {
                handleMembersResponse(rsp, callback);
            }
        });
    }

    /**
     * Shared by retrieveChildren and searchChildren: each id in "group_users" becomes a new
     * OrderedItem, excluded ones are dropped, and results keep the response order.
     */
    private void handleMembersResponse(JsonResponse rsp, AsyncCallbacks.Callback<List<OrderedItem>> callback) {
        if (rsp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<OrderedItem> results = new ArrayList<>();
            ResponseData respData = rsp.getData();
            if (respData != null) {
                List<ResponseData> unitDataList = respData.getList("group_users");
                if (unitDataList != null) {
                    for (ResponseData unitData : unitDataList) {
                        String id = unitData.getString("id");
                        OrderedItem member = new OrderedItem();
                        member.setObjectId(MyProfileInteractorImpl.getInstance().getUrl());
                        member.setId(id);
                        // Exclusion is checked only after the object id and id are set on the
                        // member.
                        if (member.isExcluded()) continue;
                        results.add(member);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(results);
            }
        } else {
            if (callback != null) {
                callback.onError(rsp.getErrorCode(), rsp.getErrorDescription());
            }
        }
    }
}
