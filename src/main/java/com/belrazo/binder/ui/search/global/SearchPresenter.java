/*
 * Presenter for the global search screen that keeps running counts and pushes them to an attached
 * SearchView. attachData creates a MentionManager and a FavoritesLoader, starts them with the
 * profile settings when a profile instance exists, and registers on the event bus. release calls
 * refresh on the search provider, unsubscribes the contact provider, drops both and unregisters,
 * so it pairs with attachData. Listener callbacks adjust itemCount and pageCount, and bus events
 * forward counts carried in their payload. search needs an attached view, starts two or three
 * fetches whose callbacks share one counter and one seen list, and then posts a GlobalSearchEvent
 * with the key.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.DefaultMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.EntityListApi;
import com.belrazo.binder.model.service.FavoritesLoader;
import com.belrazo.binder.model.service.FeedListService;
import com.belrazo.binder.model.service.MentionManager;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.SearchServiceImpl;
import com.belrazo.binder.model.service.TeamService;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.GlobalSearchEvent;
import com.squareup.otto.Subscribe;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SearchPresenter
        implements EntityListApi.ListListener, TeamService.TeamChangeListener, GlobalSearchTabsPresenter {
    private static final String TAG = "l";
    private SearchView view;
    private EntityListApi searchProvider;
    private TeamService contactProvider;
    private FeedListService searchRepository;
    private String query;
    /**
     * Running total raised by both onItemsAdded and onItemsUpdated; nothing in this class resets
     * it, not even a new search.
     */
    private int itemCount;
    /**
     * Raised by onTeamsAdded and lowered by onTeamsUpdated by the size of each list.
     */
    private int pageCount;

    @Override
    public void attachData(Void aVoid) {
        searchProvider = new MentionManager();
        contactProvider = new FavoritesLoader();
        BinderInfoService settings = MyProfileInteractorImpl.getInstance();
        // getInstance may return null; then both providers are still created but neither is
        // started.
        if (settings != null) {
            searchProvider.loadItems(settings.getSettings(), this);
            contactProvider.subscribeChanges(settings.getSettings(), this);
        }

        searchRepository = new SearchServiceImpl();
        // Registration lets onSubscribeEvent receive BusEvent posts; release unregisters it.
        BusProvider.getBus().register(this);
    }

    @Override
    public void release() {
        // Nulling each field after cleanup makes a later release skip that provider.
        if (searchProvider != null) {
            searchProvider.refresh();
            searchProvider = null;
        }

        if (contactProvider != null) {
            contactProvider.unsubscribe();
            contactProvider = null;
        }
        BusProvider.getBus().unregister(this);
    }

    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        // Only types 154 and 155 are handled; both are dropped while no view is attached.
        switch (event.getType()) {
            case 154:
                if (view != null) {
                    // The payload must be an Integer; any other type throws ClassCastException on
                    // this cast.
                    Integer count = (Integer) event.getData();
                    view.showMemberCount(count);
                }
                break;
            case 155:
                if (view != null) {
                    Integer count = (Integer) event.getData();
                    view.showResultCount(count);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void attachView(SearchView view) {
        // Held until detachView; every count update is skipped while this is null.
        this.view = view;
    }

    @Override
    public void onItemsAdded(List<Feed> items) {
        if (items != null) {
            // A null list adds nothing, but the current total is still shown. Example: a total of
            // 3 and a list of 2 shows 5.
            itemCount += items.size();
        }

        if (view != null) {
            view.showItemCount(itemCount);
        }
    }

    @Override
    public void onItemsRemoved(List<Feed> items) {

    }

    @Override
    public void onItemsUpdated(List<Feed> items) {
        // Updates add to the same total as additions.
        if (items != null) {
            itemCount += items.size();
        }

        if (view != null) {
            view.showItemCount(itemCount);
        }
    }

    @Override
    public void onTeamsAdded(List<Feed> contacts) {
        if (contacts != null) {
            pageCount += contacts.size();
        }

        if (view != null) {
            view.showPageCount(pageCount);
        }
    }

    @Override
    public void onTeamsUpdated(List<Feed> contacts) {
        if (contacts != null) {
            // Updates subtract their size: with pageCount at 4, an update of 1 team shows 3.
            pageCount -= contacts.size();
        }

        if (view != null) {
            view.showPageCount(pageCount);
        }
    }

    @Override
    public void onTeamsDeleted(List<Feed> contacts) {

    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void search(String key) {
        // Precondition: attachView must have been called, since the fetch paths below call the
        // view directly.
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }

        query = key;
        // One total shared by every callback of this call; each callback shows the running sum, so
        // the last one to finish shows the final figure.
        final AtomicInteger count = new AtomicInteger(0);
        BinderInfoService settings = MyProfileInteractorImpl.getInstance();
        // The member fetch runs only when a profile instance exists and reports isLocked as true.
        boolean enableMentionMember = (settings != null && settings.isLocked());
        // Items already counted by this search; topic and member results check it, team results do
        // not.
        final List<Object> seen = new CopyOnWriteArrayList<>();
        searchRepository.fetchTopics(key, new ApiCallbacks.Callback() {
            private void addMembers(List<DefaultMember> result) {
                if (result != null) {
                    int added = 0;
                    Iterator iter = result.iterator();
                    while (iter.hasNext()) {
                        DefaultMember item = (DefaultMember) iter.next();
                        // Duplicates are found by equals against everything seen so far. Example:
                        // results [a, b, a] add 2.
                        if (!seen.contains(item)) {
                            seen.add(item);
                            added++;
                        }
                    }
                    count.getAndAdd(added);
                }

                if (view != null) {
                    view.showResultCount(count.get());
                }
            }

            @Override
            public void onCompleted(Object result) {
                addMembers((List<DefaultMember>) result);
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });

        searchRepository.fetchGroups(key, new ApiCallbacks.Callback() {
            private void addTeams(List<UserTeam> result) {
                if (result != null) {
                    // Teams are counted in full with no duplicate check.
                    count.getAndAdd(result.size());
                }

                if (view != null) {
                    view.showResultCount(count.get());
                }
            }

            @Override
            public void onCompleted(Object result) {
                addTeams((List<UserTeam>) result);
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });

        if (enableMentionMember) {
            // Progress is shown only around the member fetch; both its success and error paths
            // hide it when a view is still attached.
            view.showProgress();
            searchRepository.fetchMembers(key, new ApiCallbacks.Callback() {
                private void addItems(List<OrderedItem> result) {
                    if (result != null) {
                        if (result != null) {
                            int added = 0;
                            Iterator iter = result.iterator();
                            while (iter.hasNext()) {
                                OrderedItem memberItem = (OrderedItem) iter.next();
                                if (!seen.contains(memberItem)) {
                                    // Deleted items are neither counted nor marked seen, so a
                                    // later equal item that is not deleted still counts.
                                    if (!memberItem.isDeleted()) {
                                        seen.add(memberItem);
                                        added++;
                                    }
                                }
                            }
                            count.getAndAdd(added);
                        }
                    }

                    if (view != null) {
                        view.hideProgress();
                        // Example: 2 topics and 3 teams already counted plus 4 new members show 9.
                        view.showResultCount(count.get());
                    }
                }

                @Override
                public void onCompleted(Object result) {
                    addItems((List<OrderedItem>) result);

                }

                @Override
                public void onError(int errorCode, String message) {
                    // A failed member fetch leaves the total unchanged; topic and team errors do
                    // nothing at all.
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }

        // Posted once the fetches have been requested, not when they finish, so subscribers
        // receive the key right away.
        GlobalSearchEvent event = new GlobalSearchEvent(key);
        BusProvider.getBus().post(event);
    }
}
