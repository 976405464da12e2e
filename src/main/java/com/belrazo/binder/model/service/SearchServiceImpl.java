/*
 * Answers four kinds of search. Binder search goes to the server, contacts and teams are filtered
 * locally from stores created in the constructor, and member search is handed to a new org unit
 * repository on each call. The constructor takes the SDK session and starts both stores loading,
 * logging only the outcome. Binder results go through boardCache, so repeated searches return the
 * same UserBoard object for the same board id. Contacts and teams are matched with matchesQuery, a
 * case-insensitive substring test.
 */
package com.belrazo.binder.model.service;

import android.text.TextUtils;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.DefaultMember;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Search Service Implementation.
 */
public class SearchServiceImpl implements FeedListService {

    private static final String TAG = "ac";

    private SdkApi session;

    /**
     * Lives as long as this service and is never cleared, so each board id seen in any search maps
     * to one UserBoard.
     */
    private Map<String, UserBoard> boardCache;

    private ContactManager contactStore;

    private UserTeamsInteractor teamStore;

    /**
     * Ctor.
     */
    public SearchServiceImpl() {
        session = BinderSdk.getSdk();
        boardCache = new HashMap<>();
        // The stores start loading at construction, and their callbacks only log, so a failed load
        // shows up only in the log.
        initStores();
    }

    private void initStores() {
        contactStore = new ContactManagerImpl();
        contactStore.init(BinderSdk.getSdk(),null);
        contactStore.loadContacts(new AsyncCallbacks.Callback<Collection<DefaultMember>>() {

            @Override
            public void onCompleted(Collection<DefaultMember> result) {
                Log.i(TAG, "retrieveContacts(), completed.");
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "retrieveContacts(), errorCode={}, message={}", errCode, errMsg);
            }
        });

        teamStore = new UserTeamsManager();
        teamStore.subscribe(new AsyncCallbacks.Callback<Collection<UserTeam>>() {

            @Override
            public void onCompleted(Collection<UserTeam> result) {
                Log.i(TAG, "retrieveTeams: completed");
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "retrieveTeams(), errorCode={}, message={}", errCode, errMsg);
            }
        });
    }
    /**
     * Searches binders by keyword.
     */
    @Override
    public void fetchPagedEntries(String keyword, int fromIndex, int size, boolean include,
                                  final AsyncCallbacks.Callback<List<UserBoard>> callback) {
        // Searches within the current user's scope. The include flag is sent as "old_boards", and
        // the paging values are sent unchanged as from_index and size.
        Request req = new Request("SEARCH_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(session.getUserId());
        req.addParam("keyword", keyword);
        req.addParam("from_index", fromIndex);
        req.addParam("size", size);
        req.addParam("old_boards", include);

        Log.i(TAG, "searchBinders(), req={}", req);
        session.sendRequest(req, new SdkApi.CallbackListener() {

            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                handleSearchResponse(resp, callback);
            }
        });
    }

    /**
     * Filters the locally loaded contacts by the query.
     */
    @Override
    public void fetchTopics(final String query,
                            final AsyncCallbacks.Callback<List<DefaultMember>> callback) {
        // Each call refreshes the contacts before filtering; a refresh error is passed to the
        // caller and no filtering happens.
        contactStore.refreshContacts(new AsyncCallbacks.Callback<Collection<DefaultMember>>() {
            @Override
            public void onCompleted(Collection<DefaultMember> result) {
                filterContacts(result);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if(callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }

            void filterContacts(Collection<DefaultMember> members) {
                List<DefaultMember> matchedMembers = new ArrayList<>();
                if(members != null) {
                    for (DefaultMember member : members) {
                        // A member matches if any of seven fields contains the query. For example,
                        // the query "ann" matches a first name "Joanna" or an email containing
                        // "ann".
                        if(matchesQuery(member.getLastName(), query)
                                || matchesQuery(member.getFirstName(), query)
                                || matchesQuery(member.getFullName(), query)
                                || matchesQuery(member.getEmail(), query)
                                || matchesQuery(member.getDepartment(), query)
                                || matchesQuery(member.getDivision(), query)
                                || matchesQuery(member.getPhoneNumber(), query)) {
                            matchedMembers.add(member);
                        }
                    }
                }
                // When nothing matches or no members come back, the callback receives an empty
                // list rather than an error.
                if(callback != null) {
                    callback.onCompleted(matchedMembers);
                }
            }
        });
    }

    @Override
    public void fetchGroups(final String query,
                            final AsyncCallbacks.Callback<List<UserTeam>> callback) {
        teamStore.retrieveTeams(new AsyncCallbacks.Callback<Collection<UserTeam>>() {
            @Override
            public void onCompleted(Collection<UserTeam> result) {
                filterTeams(result);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if(callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }

            void filterTeams(Collection<UserTeam> teams) {
                List<UserTeam> matchedTeams = new ArrayList<>();
                if(teams != null) {
                    for(UserTeam team: teams) {
                        // Only teams whose type equals 10 are considered, and their name must also
                        // contain the query.
                        if(team.getType() == 10 && matchesQuery(team.getName(), query)) {
                            matchedTeams.add(team);
                        }
                    }
                }
                if(callback != null) {
                    callback.onCompleted(matchedTeams);
                }
            }
        });
    }

    @Override
    public void fetchMembers(final String query,
                             final AsyncCallbacks.Callback<List<OrderedItem>> callback) {
        // A fresh repository is created per call, and retrieveAll is given no callback.
        // searchChildren receives 0, 200 and the caller's callback directly, so its result goes
        // back to the caller unchanged.
        OrgUnitRepository repository = new OrgUnitRepository();
        repository.retrieveAll(null);
        repository.searchChildren(null, query, 0, 200, callback);
    }

    private void handleSearchResponse(JsonResponse response,
                                      AsyncCallbacks.Callback<List<UserBoard>> callback) {
        // A successful response with no data or no boards list still completes with an empty list.
        if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<UserBoard> entries = new ArrayList<>();
            ResponseData data = response.getData();
            if (data != null) {
                final List<ResponseData> boardDatas = data.getList("boards");
                if (boardDatas != null) {
                    for (final ResponseData boardData : boardDatas) {
                        final String boardId = boardData.getString("id");
                        // Cached entries are reused. A new entry gets the board id and the current
                        // user id as its object id before it is cached.
                        UserBoard entry = boardCache.get(boardId);
                        if (entry == null) {
                            entry = new UserBoard();
                            entry.setId(boardId);
                            entry.setObjectId(session.getUserId());
                            boardCache.put(boardId, entry);
                        }
                        entries.add(entry);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(entries);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Null or empty text on either side never matches, so an empty query returns no contacts or
     * teams rather than all of them. For example, "Smith" with the query "MIT" matches, because
     * both are lowercased before the substring test.
     */
    private boolean matchesQuery(String param, String query) {
        if (TextUtils.isEmpty(param) || TextUtils.isEmpty(query))
            return false;

        if (param.toLowerCase().indexOf(query.toLowerCase()) != -1)
            return true;

        return false;
    }
}
