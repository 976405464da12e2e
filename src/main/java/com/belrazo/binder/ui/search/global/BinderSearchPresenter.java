/*
 * Runs a two-phase paged binder search around one keyword and one offset. search() shows local
 * name matches at once, sorted by binderComparator, and then asks the server for 20 entries.
 * serverCallback adds each page to the offset. When the recent results run short, it restarts the
 * offset at 0 in old-data mode, so loadMore() pages on through older entries. loadBinder() opens a
 * binder through a new interactor and, once its listener's setLoading fires, searches that
 * binder's content with the current keyword. attachData() must run before any search, since it
 * creates the services and the pending list that release() tears down.
 */
package com.belrazo.binder.ui.search.global;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.service.ContentSearchApi;
import com.belrazo.binder.model.service.ContentSearcher;
import com.belrazo.binder.model.service.FeedListService;
import com.belrazo.binder.model.service.GroupMemberApi;
import com.belrazo.binder.model.service.UserBindersManager;
import com.belrazo.binder.model.service.SearchServiceImpl;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.SubscribeEvent;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Searches binders by keyword, locally and on the server, and searches the content of a
 * selected binder.
 */

public class BinderSearchPresenter implements GlobalSearchPresenter {
    private static final String TAG = "c";
    // Server side search will return old data after returned all the recent data.
    private boolean oldDataSearched = false;
    private BinderSearchView view;
    /**
     * Interactors started by loadBinder(); entries stay here until release() releases and clears
     * all of them.
     */
    private List<BinderInteractor> pendingRequests;

    private FeedListService searchService;
    /**
     * Searches inside one binder for the current keyword; set in attachData() and dropped in
     * release().
     */
    private ContentSearchApi binderRepository;

    /**
     * Source of locally known binders for the instant name match; reset and dropped in release().
     */
    private GroupMemberApi localStore;

    private String keyword;
    /**
     * Number of server entries received in the current phase, used as the next request's offset;
     * it is 0 after a new search and again when the phase switches to old data.
     */
    private int searchOffset;

    /**
     * Starts a fresh search: the local list is shown first with fromServer false, then the phase
     * goes back to recent data and the first server page is requested from offset 0. Requires
     * attachData() to have run.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        searchOffset = 0;
        if (view != null) {
            view.showBinders(getLocalMatchedBinders(keyword), keyword, false);
            view.showProgress();
        }
        oldDataSearched = false;
        // The page size 20 must match the short-page threshold in serverCallback.
        searchService.fetchPagedEntries(keyword, searchOffset, 20, false, serverCallback);
    }

    /**
     * Continues the current phase from searchOffset; after the recent phase has ended this passes
     * true, so old data is fetched from offset 0 onward.
     */
    @Override
    public void loadMore() {
        if (view != null) {
            view.showProgress();
        }
        searchService.fetchPagedEntries(keyword, searchOffset, 20, oldDataSearched, serverCallback);
    }

    /**
     * Orders binders by higher status first, then by newest sort time; e.g. status 2 precedes
     * status 1, and at equal status an entry with time 500 precedes one with 300.
     */
    private final Comparator<UserBoard> binderComparator = new Comparator<UserBoard>() {

        @Override
        public int compare(UserBoard lhs, UserBoard rhs) {
            int status1 = lhs.getStatus();
            int status2 = rhs.getStatus();
            if (status1 != status2) {
                return status2 - status1;
            }
            long time1 = getSortTime(lhs);
            long time2 = getSortTime(rhs);
            if (time1 < time2) {
                return 1;
            } else if (time1 > time2) {
                return -1;
            } else {
                return 0;
            }
        }

        // Uses the updated time, falling back to the inner board's created time when that is 0 or
        // negative.
        private long getSortTime(UserBoard binder) {
            long sortTime = binder.getUpdatedTime();
            if (sortTime <= 0) {
                sortTime = binder.getInnerBoard().getCreatedTime();
            }
            return sortTime;
        }
    };

    /**
     * Pages the server results. Example: a first page of 20 makes the offset 20 and keeps
     * load-more on. A next page of 7 makes it 27; being under 20 in the recent phase, it resets
     * the offset to 0, switches to old data and keeps load-more on. An old-data page of 5 then
     * turns load-more off.
     */
    private final ApiCallbacks.Callback<List<UserBoard>> serverCallback = new ApiCallbacks.Callback<List<UserBoard>>() {
        @Override
        public void onCompleted(List<UserBoard> binders) {
            if (view != null) {
                view.hideProgress();
                view.showBinders(binders, keyword, true);
            }
            int size = binders.size();
            searchOffset += size;
            Log.d(TAG, "Total {} UserBinder searched by server from " + (oldDataSearched ? " old data." : "recent data"), searchOffset);
            if (size < 20) {
                if (oldDataSearched) {
                    Log.d(TAG, "All UserBinder searched by server from old data.");
                    if (view != null) {
                        view.disableLoadMore();
                    }
                } else {
                    Log.d(TAG, "All recent UserBinder searched by server from recent data.");
                    searchOffset = 0;
                    oldDataSearched = true;
                    if (view != null) {
                        view.enableLoadMore();
                    }
                }
            } else {
                if (view != null) {
                    view.enableLoadMore();
                }
            }
        }

        // Leaves offset and phase unchanged, so a later loadMore() asks for the same page again.
        @Override
        public void onError(int errorCode, String errorMessage) {
            if (view != null) {
                view.hideProgress();
                view.showSearchError(errorCode, errorMessage, keyword);
            }
        }
    };

    @Override
    public void loadBinder(UserBoard binder) {
        // A new interactor per call; earlier ones keep running until release().
        BinderInteractor binderInteractor = new BinderModelImpl();
        binderInteractor.setListeners(new BinderInteractor.BinderListener() {
            @Override
            public void setLoading(boolean success) {
                // Reads the keyword field when loading is reported, not when loadBinder() was
                // called, so a newer search's keyword is used if it changed meanwhile. The boolean
                // argument is not checked.
                binderRepository.search(keyword, binder, new ContentSearchApi.Callback() {
                    @Override
                    public void onCompleted(List<Feed> feedList, List<BinderPage> pageList,
                                          List<BinderFile> documentList, List<BinderTodo> todoList, String nextToken) {
                        if (view != null) {
                            view.showSearchedItems(feedList, pageList, documentList, todoList, binder, nextToken);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (view != null) {
                            view.showLoadItemsError(errorCode, message, binder, keyword);
                        }
                    }
                });
            }

            // All other listener events are ignored.
            @Override
            public void onUpToDate() {

            }

            @Override
            public void onFatalError(int errorCode, String message) {

            }

            @Override
            public void onUserEntered(BinderInteractor.BinderEvent binderEvent) {

            }

            @Override
            public void onThumbnailUpdated() {

            }

            @Override
            public void onUserTyping(BoardMember boardMember, long accessTime) {

            }

            @Override
            public void onMembersAdded(List<BoardMember> boardMembers) {

            }

            @Override
            public void onMembersRemoved(List<BoardMember> boardMembers) {

            }

            @Override
            public void onMembersUpdated(List<BoardMember> boardMembers) {

            }

            @Override
            public void onBoardDeleted() {

            }

            @Override
            public void onBoardUpdated() {

            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
        // The listener is set before switching, so it is in place when the interactor reports
        // loading.
        binderInteractor.switchBinder(binder, null);
        pendingRequests.add(binderInteractor);
    }

    /**
     * Only forwards both texts to the view; no request is made here.
     */
    @Override
    public void search(String oldText, String newText) {
        if (view != null) {
            view.showSearchResult(oldText, newText);
        }
    }

    @Override
    public void attachData(Void arg) {
        searchService = new SearchServiceImpl();
        localStore = new UserBindersManager();
        binderRepository = new ContentSearcher();
        pendingRequests = new ArrayList<>();
        // Registering on the bus lets onSubscribeEvent() receive SubscribeEvent posts; release()
        // unregisters.
        BusProvider.getBus().register(this);
    }

    @Override
    public void release() {
        // The view is kept here; detachView() clears it separately.
        keyword = null;
        BusProvider.getBus().unregister(this);
        if (pendingRequests != null) {
            for (BinderInteractor interactor : pendingRequests) {
                interactor.release();
            }
            pendingRequests.clear();
        }
        if (searchService != null) {
            searchService = null;
        }
        if (binderRepository != null) {
            binderRepository = null;
        }
        if (localStore != null) {
            localStore.reset();
            localStore = null;
        }
    }

    @Override
    public void attachView(BinderSearchView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Subscribe
    public void onSubscribeEvent(SubscribeEvent event) {
        search(event.getBinder());
    }

    /**
     * Filters the local store's binders by a case-insensitive display-name match and sorts them.
     * Only matches the callback adds before listMembers() returns are sorted and logged. An error,
     * a missing store or no match yields an empty list.
     */
    private List<UserBoard> getLocalMatchedBinders(final String keyword) {
        List<UserBoard> matched = new ArrayList<UserBoard>();
        if (localStore != null) {
            localStore.listMembers(true, new ApiCallbacks.Callback<Collection<UserBoard>>() {
                @Override
                public void onCompleted(Collection<UserBoard> binders) {
                    for (UserBoard binder : binders) {
                        if (containsIgnoreCase(BinderUtils.getDisplayName(binder), keyword)) {
                            matched.add(binder);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }
        Collections.sort(matched, binderComparator);
        Log.d(TAG, "getLocalMatchedBinders(), total number={}", matched.size());
        return matched;
    }

    /**
     * Case-insensitive substring test that returns false when either string is empty or null, so
     * an empty keyword matches no local binder. Example: 'proj' is found in 'My Project'.
     */
    private boolean containsIgnoreCase(String str, String searchStr) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(searchStr)) {
            return false;
        }

        return str.toLowerCase().indexOf(searchStr.toLowerCase()) != -1;
    }
}
