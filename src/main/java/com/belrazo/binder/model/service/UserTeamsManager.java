/*
 * Serves the current user's teams, and lookups of their members, from one shared map of UserTeam
 * objects. subscribe empties the map and opens a subscription whose detailed reply loads the map
 * and answers the caller, while later pushes add, update or remove teams and notify the
 * BinderListener. retrieveTeams performs the same load once without subscribing, and createTeam
 * adds the newly created team. The member lookups and the reply handlers synchronize on the map,
 * and the lookups only see teams already stored in it. close cancels the subscription.
 */
package com.belrazo.binder.model.service;

import android.telephony.PhoneNumberUtils;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.EntityState;
import com.belrazo.isdk.SdkApi;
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

/**
 * Keeps UserTeam objects keyed by team id. A list request fills the map, and a subscription then
 * keeps it current. Every member lookup below walks all teams in this map.
 */
public class UserTeamsManager implements UserTeamsInteractor {

    private static final String TAG = "bw";
    private BinderListener listener;
    private SdkApi binderSdk;
    /**
     * Keyed by team id, holding one UserTeam per id. createTeam, the list callbacks and the
     * listener all hand out these same instances.
     */
    private final Map<String, UserTeam> teams = new HashMap<>();
    private String subscriptionId;

    public UserTeamsManager() {
        binderSdk = BinderSdk.getSdk();
    }

    @Override
    public void setListener(BinderListener listener) {
        this.listener = listener;
    }

    @Override
    public void subscribe(final AsyncCallbacks.Callback<Collection<UserTeam>> callback) {
        // Throws instead of sending when the constructor found no SDK instance.
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }
        // Cancels any earlier subscription and empties the map, so the new reply replaces old
        // teams instead of merging with them.
        unsubscribe();
        teams.clear();
        subscriptionId = UUID.randomUUID().toString();
        // Detailed responses carry the full group list and answer the caller through
        // handleRetrieveTeamsResponse. Plain responses carry ADD, UPDATE and DELETE changes for
        // handleTeamsUpdate, which tells the listener.
        binderSdk.sendRequestWithCallback(subscriptionId, new SdkApi.DetailedResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleTeamsUpdate(response);
            }

            @Override
            public void onDetailedResponse(JsonResponse response, String requestId) {
                handleRetrieveTeamsResponse(response, callback);
            }
        });
        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(subscriptionId);
        request.setSubscribe(true);
        // This object id is the same value that every UserTeam is constructed with.
        request.setObjectId(binderSdk.getUserId());
        request.addParam("property", "groups");
        Log.v(TAG, "subscribe(), request={}", request);
        // No listener is passed; the handlers registered under subscriptionId are the ones
        // attached in this method.
        binderSdk.sendRequest(request, null);

    }

    @Override
    public void retrieveTeams(final AsyncCallbacks.Callback<Collection<UserTeam>> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }
        // A one-off load with a fresh id and no subscribe flag. The map is not cleared first, so
        // teams already stored stay even if the reply omits them.
        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.addParam("property", "groups");
        Log.v(TAG, "retrieveTeams(), request={}", request);
        binderSdk.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleRetrieveTeamsResponse(response, callback);
            }
        });
    }

    @Override
    public void createTeam(String name, final AsyncCallbacks.Callback<UserTeam> callback) {
        Request request = new Request("CREATE_TEAM");
        // Unlike the list requests, no object id is set; only the team name is sent.
        request.setRequestId(UUID.randomUUID().toString());
        request.addParam("name", name);
        Log.v(TAG, "createTeam(), request={}", request);
        binderSdk.sendRequest(request, new SdkApi.CallbackListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();
                    if (data != null) {
                        String id = data.getString("team_id");
                        // An empty team_id on a successful reply calls neither callback method.
                        if (!StringUtils.isEmpty(id)) {
                            UserTeam team = teams.get(id);
                            // Reuses an entry already in the map, for example one added by a
                            // subscription ADD, so there is never a second UserTeam for the same id.
                            if (team == null) {
                                // New teams are built from the current user id and the returned
                                // team id, the same pair the list handlers use.
                                team = new UserTeam(binderSdk.getUserId(), id);
                                teams.put(id, team);
                            }
                            if (callback != null) {
                                callback.onCompleted(team);
                            }
                        }
                    }
                } else {
                    if (callback != null) {
                        // Failures report code 0 and a null message, not the response's own error
                        // fields.
                        callback.onError(0, null);
                    }
                }
            }
        });
    }

    @Override
    public Member findMemberByPhone(String number) {
        // An empty or null number returns null without scanning.
        if (StringUtils.isEmpty(number)) {
            return null;
        }

        synchronized (teams) {
            if (teams != null) {
                Collection<UserTeam> tms = teams.values();
                if (tms != null) {
                    // Checks each member's mobile, then work, then extension number with Android's
                    // PhoneNumberUtils.compare, and returns the first hit. HashMap iteration order
                    // is unspecified, so when several members match, which one is returned is not
                    // fixed.
                    for (UserTeam team : tms) {
                        List<TeamMember> members = team.getMembers();
                        if (members != null) {
                            for (TeamMember m : members) {
                                if (PhoneNumberUtils.compare(number, m.getPhoneNumber())
                                        || PhoneNumberUtils.compare(number,
                                                                    m.getWorkPhoneNumber())
                                        || PhoneNumberUtils.compare(number,
                                                                    m.getExtensionPhoneNumber())) {
                                    return m;
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }
    }

    @Override
    public Member findMemberById(String uid) {

        if (StringUtils.isEmpty(uid)) {
            return null;
        }

        synchronized (teams) {
            if (teams != null) {
                Collection<UserTeam> tms = teams.values();
                if (tms != null) {
                    for (UserTeam team : tms) {
                        List<TeamMember> members = team.getMembers();
                        if (members != null) {
                            for (TeamMember m : members) {
                                // The comparison is null-safe, and uid is non-empty here, so a
                                // member with a null user id never matches. The first match in map
                                // order is returned.
                                if (StringUtils.equals(m.getUserId(), uid)) {
                                    return m;
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Substring match on each number field. One member can be added up to three times, once per
     * matching field, and the flag set on each entry tells which field it was: visible for
     * extension, itemPinned for work, enabled for mobile. Example: "12" against extension "1234" and
     * mobile "5512" gives two entries for that member.
     */
    @Override
    public void searchMembers(String number, AsyncCallbacks.Callback<List<EntityState>> callback) {

        synchronized (teams) {
            // number must not be null once any member has a non-empty number field, since
            // String.indexOf throws NullPointerException on null. An empty number matches every
            // non-empty field, so each member gets one entry per filled field.
            List<EntityState> filtered = new ArrayList<>();
            if (teams != null) {
                Collection<UserTeam> tms = teams.values();
                if (tms != null) {
                    for (UserTeam team : tms) {
                        List<TeamMember> members = team.getMembers();
                        if (members != null) {
                            for (TeamMember m : members) {
                                String phone = m.getPhoneNumber();
                                String inPhone = m.getExtensionPhoneNumber();
                                String drPhone = m.getWorkPhoneNumber();
                                if (!StringUtils.isEmpty(inPhone)) {
                                    if (inPhone.indexOf(number) != -1) {
                                        EntityState es = new EntityState(m);
                                        es.setVisible(true);
                                        filtered.add(es);
                                    }
                                }
                                if (!StringUtils.isEmpty(drPhone)) {
                                    if (drPhone.indexOf(number) != -1) {
                                        EntityState es = new EntityState(m);
                                        es.setItemPinned(true);
                                        filtered.add(es);
                                    }
                                }
                                if (!StringUtils.isEmpty(phone)) {
                                    if (phone.indexOf(number) != -1) {
                                        EntityState es = new EntityState(m);
                                        es.setEnabled(true);
                                        filtered.add(es);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The callback runs inside the synchronized block, so the lock on teams is held until
            // it returns.
            if (callback != null) {
                callback.onCompleted(filtered);
            }
        }
    }

    @Override
    public void close() {
        unsubscribe();
    }

    private void unsubscribe() {
        // Does nothing without an active id; clearing the id keeps close and a later subscribe
        // from cancelling it twice.
        if (!StringUtils.isEmpty(subscriptionId)) {
            binderSdk.cancelRequest(subscriptionId);
            subscriptionId = null;
        }
    }

    private void handleRetrieveTeamsResponse(JsonResponse response,
                                             AsyncCallbacks.Callback<Collection<UserTeam>> callback) {
        Log.i(TAG, "handelRetrieveTeamsResponse(), response={}", response);
        // A null response calls neither callback method.
        if (response == null) {
            return;
        }
        if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            ResponseData resData = response.getData();
            if (resData != null) {
                List<ResponseData> list = resData.getList("groups");
                if (list != null) {
                    // Only ids missing from the map get a new UserTeam. Existing instances are
                    // kept, and ids absent from the reply are not removed.
                    synchronized (teams) {
                        for (ResponseData map : list) {
                            String id = map.getString("id");
                            UserTeam team = teams.get(id);
                            if (team == null) {
                                team = new UserTeam(binderSdk.getUserId(), id);
                                // A new team is stored only when getType() returns 10; any other
                                // new team is discarded and does not appear in the callback's
                                // collection.
                                if (team.getType() == 10) {
                                    teams.put(id, team);
                                }
                            }
                        }
                    }
                }
            }
            if (callback != null) {
                // Passes the map's values view, not a copy, so it reflects later changes to the
                // map. It is called on success even when the reply has no groups list.
                callback.onCompleted(teams.values());
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    private void handleTeamsUpdate(JsonResponse response) {

        Log.i(TAG, "handleTeamsUpdate(), response={}", response);
        if (response == null) {
            return;
        }
        if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            ResponseData data = response.getData();
            if (data != null) {
                List<ResponseData> list = data.getList("groups");
                if (list != null) {
                    List<UserTeam> removed = null;
                    List<UserTeam> added = null;
                    List<UserTeam> updated = null;
                    // Changes are applied under the lock, but the listener is called after the
                    // lock is released.
                    synchronized (teams) {
                    for (ResponseData rd : list) {
                        String uid = rd.getString("id");
                        String operation = rd.getString("operation");
                        // ADD reuses a stored team, UPDATE reports only stored ids and changes
                        // nothing, DELETE removes and reports stored ids, and other operations are
                        // ignored. Example: new ADD t1, unknown UPDATE t2, DELETE of stored t3
                        // gives onTeamsAdded([t1]) and onTeamsRemoved([t3]).
                        if ("ADD".equals(operation)) {
                            UserTeam team = teams.get(uid);
                            if (team == null) {
                                team = new UserTeam(binderSdk.getUserId(), uid);
                                teams.put(uid, team);
                            }
                            if (added == null) {
                                added = new ArrayList<>();
                            }
                            added.add(team);
                        } else if ("UPDATE".equals(operation)) {
                            UserTeam team = teams.get(uid);
                            if (team != null) {
                                if (updated == null) {
                                    updated = new ArrayList<>();
                                }
                                updated.add(team);
                            }
                        } else if ("DELETE".equals(operation)) {
                            UserTeam team = teams.remove(uid);
                            if (team != null) {
                                if (removed == null) {
                                    removed = new ArrayList<>();
                                }
                                removed.add(team);
                            }
                        }
                    }
                    }
                    // The batch lists stay null until something is collected; calls come in the
                    // order added, updated, removed.
                    if (listener != null) {
                        if (added != null && !added.isEmpty()) {
                            listener.onTeamsAdded(added);
                        }
                        if (updated != null && !updated.isEmpty()) {
                            listener.onTeamsUpdated(updated);
                        }
                        if (removed != null && !removed.isEmpty()) {
                            listener.onTeamsRemoved(removed);
                        }
                    }
                }
            }
        }
    }
}
