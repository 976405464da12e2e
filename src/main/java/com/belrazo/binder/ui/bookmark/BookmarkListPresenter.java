/*
 * Drives the bookmark list screen. It loads favorited feeds through a FavoritesLoader, drops feeds
 * the user dismissed or whose binder is deleted, and hands the rest to a BookmarkListView.
 * attachView calls clearItems right away, but the list only loads if attachData has already set
 * feedService. Add, delete and update notifications come in through the TeamChangeListener
 * callbacks and go straight to the view. Replying to a feed loads its binder with a
 * BinderModelImpl held in binderService, then fetches the feed entity to open a flow or to-do;
 * reload releases that service before each new load and after errors.
 */
package com.belrazo.binder.ui.bookmark;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.service.FavoritesLoader;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.TeamService;
import com.belrazo.binder.model.ParticipantEnums.BinderDetail;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class BookmarkListPresenter extends BasePresenter<BookmarkListView, Void> implements TeamService.TeamChangeListener, BookmarkPresenter {
    private static final String TAG = "d";
    private TeamService feedService;
    private BinderInteractor binderService;
    /**
     * Feeds removed during this presenter's life. They are kept so that later full fetches in
     * clearItems do not bring them back, and a feed is taken off again when onTeamsAdded reports
     * it. The list is set to null on release.
     */
    private List<Feed> dismissedFeeds = new ArrayList<>();

    @Override
    public void attachData(Void data) {
        // Bus registration is paired with the unregister at the end of release.
        BusProvider.getBus().register(this);
        BinderInfoService myProfileService = MyProfileInteractorImpl.getInstance();
        this.feedService = new FavoritesLoader();
        // Subscribes with the current user's settings and this presenter as listener, so
        // onTeamsAdded, onTeamsDeleted and onTeamsUpdated start firing.
        this.feedService.subscribeChanges(myProfileService.getSettings(), this);
    }

    @Override
    public void release() {
        // Order: stop the feed subscription, drop the dismissed list, release any binder service
        // through reload, then leave the bus.
        super.release();
        if (this.feedService != null) {
            this.feedService.unsubscribe();
            this.feedService = null;
        }

        if (this.dismissedFeeds != null) {
            this.dismissedFeeds.clear();
            this.dismissedFeeds = null;
        }

        this.reload();
        BusProvider.getBus().unregister(this);
    }

    /**
     * Only releases and drops the binder service created by loadBinder. Once it is null,
     * loadFeedsForBinder does nothing until a new load starts.
     */
    @Override
    public void reload() {
        if (this.binderService != null) {
            this.binderService.release();
            this.binderService = null;
        }

    }

    @Override
    public void attachView(BookmarkListView view) {
        super.attachView(view);
        this.clearItems();
    }

    @Override
    public void clearItems() {
        // Shows progress, then fetches the full list. The callback replaces the view's feeds with
        // setFeeds, so this works as a full refresh, not just a clear.
        if (this.view != null) {
            this.view.showProgress();
        }

        if (this.feedService != null) {
            this.feedService.retrieveTeams(new AsyncCallbacks.Callback() {
                @Override
                public void onCompleted(Object result) {
                    this.showFeeds((List)result);
                }

                public void showFeeds(List<Feed> feeds) {
                    List<Feed> temp = new ArrayList();
                    Iterator<Feed> iterator = feeds.iterator();

                    // Dismissed feeds and feeds whose binder is deleted are left out
                    while(iterator.hasNext()) {
                        Feed feed = iterator.next();
                        // Membership uses List.contains, so it depends on Feed equality. Example:
                        // of three fetched feeds, one dismissed and one with a deleted binder,
                        // only the third reaches temp.
                        if (BookmarkListPresenter.this.dismissedFeeds != null && BookmarkListPresenter.this.dismissedFeeds.contains(feed)) {
                            Log.i(BookmarkListPresenter.TAG, "feed {} is delete.", feed);
                        } else if(feed.getUserBoard().isDeleted()){
                            Log.i(BookmarkListPresenter.TAG, "feed's binder {} is delete.", feed);
                        }else {
                            temp.add(feed);
                        }
                    }

                    if (BookmarkListPresenter.this.view != null) {
                        BookmarkListPresenter.this.view.setFeeds(temp);
                        BookmarkListPresenter.this.view.notifyDataChanged();
                        BookmarkListPresenter.this.view.hideProgress();
                    }

                    // hasContent is true only when at least one feed survives the filter. The
                    // event is posted even when no view is attached.
                    BookmarkListPresenter.this.updateEmptyState(!temp.isEmpty());
                }

                @Override
                public void onError(int errorCode, String message) {
                    // On error only the progress is hidden; the existing list and empty state stay
                    // as they were.
                    if (BookmarkListPresenter.this.view != null) {
                        BookmarkListPresenter.this.view.hideProgress();
                    }

                }
            });
        }

    }

    @Override
    public void detachView() {
        super.detachView();
    }

    @Override
    public void onTeamsAdded(List<Feed> feeds) {
        // A feed reported as added again is taken off the dismissed list, so the next clearItems
        // shows it instead of filtering it out.
        Iterator<Feed> iterator = feeds.iterator();

        while(iterator.hasNext()) {
            Feed feed = iterator.next();
            if (this.dismissedFeeds != null) {
                this.dismissedFeeds.remove(feed);
            }
        }

        if (this.view != null) {
            this.view.addFeeds(feeds);
        }

    }

    @Override
    public void onTeamsDeleted(List<Feed> feeds) {
        if (this.view != null) {
            this.view.removeFeeds(feeds);
        }

    }

    @Override
    public void onTeamsUpdated(List<Feed> feeds) {
        if (this.view != null) {
            // Server-side updates pass false for reorder, while onItemSelected passes true.
            this.view.updateFeeds(feeds, false);
        }

    }

    @Override
    public void onItemSelected(final Feed feed) {
        // The update goes to the feed service, but the view row is updated and reordered at once
        // without waiting for the result. Errors are only logged.
        if (this.feedService != null) {
            this.feedService.updateTeam(feed, new AsyncCallbacks.Callback() {
                @Override
                public void onCompleted(Object result) {
                    this.onUpdated((Void) result);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(BookmarkListPresenter.TAG, "errorCode={}, message={}", errorCode, message);
                }

                public void onUpdated(Void result) {
                }
            });
        }

        if (this.view != null) {
            this.view.updateFeeds(Arrays.asList(feed), true);
        }

    }

    @Override
    public void replyTo(final Feed feed) {

        // Loads the binder that owns the feed. Once the binder reports data, the feed is fetched
        // inside that binder. If the load fails, reload releases the binder service.
        Log.i(TAG, "preOpenFlow feed = {}", feed);
        this.loadBinder(feed, new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object result) {
                this.onBinderIdLoaded((String) result);
            }

            void onBinderIdLoaded(String binderId) {
                BookmarkListPresenter.this.loadFeedsForBinder(feed, binderId);
            }

            @Override
            public void onError(int errorCode, String message) {
                BookmarkListPresenter.this.reload();
            }
        });

    }

    private void loadBinder(final Feed feed, final AsyncCallbacks.Callback callback) {
        Log.i(TAG, "loadBinder feed = {}", feed);

        // Shows loading and releases any earlier binder service first, so only one binder load is
        // held at a time.
        this.showLoading();
        this.reload();
        final String boardId = feed.getBoardId();
        this.binderService = new BinderModelImpl();
        this.binderService.setListeners(new BinderInteractor.BinderListener() {
            // Belongs to this listener instance, so each loadBinder call starts with the flag
            // false.
            private boolean completed;

            @Override
            public void setLoading(boolean partial) {
                // The callback fires once per load, on the first partial load or from onUpToDate,
                // whichever comes first.
                if (partial) {
                    if (callback != null && !this.completed) {
                        this.completed = true;
                        callback.onCompleted(boardId);
                    }

                    BookmarkListPresenter.this.hideLoading();
                }

            }

            @Override
            public void onUpToDate() {
                if (callback != null && !this.completed) {
                    this.completed = true;
                    callback.onCompleted(boardId);
                }

                BookmarkListPresenter.this.hideLoading();
            }

            @Override
            public void onFatalError(int errorCode, String message) {
                // On either error the service is released and loading hidden. The reply callback
                // is not called, so no feed fetch follows.
                BookmarkListPresenter.this.binderService.release();
                BookmarkListPresenter.this.hideLoading();
            }

            @Override
            public void onError(int code, String desc) {
                BookmarkListPresenter.this.binderService.release();
                BookmarkListPresenter.this.hideLoading();
            }

            @Override
            public void onUserEntered(BinderInteractor.BinderEvent event) {
            }

            @Override
            public void onMembersUpdated(List<BoardMember> members) {
            }

            @Override
            public void onThumbnailUpdated() {
            }

            @Override
            public void onBoardUpdated() {
            }

            @Override
            public void onBoardDeleted() {
            }

            @Override
            public void onUserTyping(BoardMember member, long now) {
            }

            @Override
            public void onMembersAdded(List<BoardMember> add) {
            }

            @Override
            public void onMembersRemoved(List<BoardMember> remove) {
            }
        });
        // The success result is ignored here; the reply continues through the listener above. A
        // failure dismisses the feed, which removes its row and keeps it out of later fetches.
        this.binderService.switchBinderById(boardId, new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object result) {
                this.onBinderDetail((BinderDetail) result);
            }

            void onBinderDetail(BinderDetail res) {
            }

            @Override
            public void onError(int errorCode, String message) {
                BookmarkListPresenter.this.dismissFeed(feed);
            }
        });
    }

    private void loadFeedsForBinder(final Feed feed, final String binderId) {
        Log.i(TAG, "loadFeeds feed = {} binderId = {}", feed, binderId);
        // Skipped when the binder service was already released, for example by an error or by
        // release.
        if (this.binderService != null) {
            // Fetches the entity of kind "feed" by the feed's sequence number within the loaded
            // binder.
            this.binderService.fetchEntityBySequence("feed", feed.getFeedSequence(), new AsyncCallbacks.Callback() {
                @Override
                public void onCompleted(Object result) {
                    this.onEntityLoaded((Entity) result);
                }

                void onEntityLoaded(Entity entity) {
                    if (BookmarkListPresenter.this.view != null) {
                        // A feed with a flow opens that flow, and a to-do feed opens its to-do.
                        // Anything else, including a null or non-feed entity, dismisses the
                        // original feed. Loading is hidden only while a view is attached.
                        if (entity != null && entity instanceof Feed) {
                            Feed item = (Feed)entity;
                            BinderFlow flow = item.getFlow();
                            if (flow != null) {
                                if (BookmarkListPresenter.this.view != null) {
                                    BookmarkListPresenter.this.view.showFlow(flow, item);
                                }
                            } else if (item.isTodoFeed()) {
                                if (BookmarkListPresenter.this.view != null) {
                                    BookmarkListPresenter.this.view.showTodo(item.getTodo());
                                }
                            }else {
                                Log.e(TAG, "Flow is null when open flow in bookmark list");
                                BookmarkListPresenter.this.dismissFeed(feed);
                            }
                        } else {
                            BookmarkListPresenter.this.dismissFeed(feed);
                        }
                        BookmarkListPresenter.this.hideLoading();
                    }

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(BookmarkListPresenter.TAG, "fetchEntityBySequence onError(), errorCode={}, message={}", errorCode, message);
                    // The feed stays in the list; only loading is hidden and the binder service
                    // released.
                    BookmarkListPresenter.this.hideLoading();
                    BookmarkListPresenter.this.reload();
                }
            });
        }

    }

    @Override
    public void openBinder(Feed feed) {
        if (this.view != null) {
            this.view.removeFeed(feed, true);
        }

        // dismissedFeeds is null after release, so this call requires the presenter not to have
        // been released.
        this.dismissedFeeds.add(feed);
        this.reload();
    }

    private void dismissFeed(Feed feed) {
        if (this.view != null) {
            this.view.removeFeed(feed, true);
        }

        this.dismissedFeeds.add(feed);
        this.reload();
    }

    @Override
    public void removeAll() {
        // Asks the feed service to drop every bookmark. On success it refetches through
        // clearItems, so the view and the empty-state event reflect the result.
        if (this.feedService != null) {
            this.showLoading();
            this.feedService.unsubscribeTeams(new AsyncCallbacks.Callback() {
                @Override
                public void onCompleted(Object result) {
                    this.onRemoved((Void) result);
                }

                void onRemoved(Void result) {
                    BookmarkListPresenter.this.hideLoading();
                    BookmarkListPresenter.this.clearItems();
                }

                @Override
                public void onError(int errorCode, String message) {
                    BookmarkListPresenter.this.hideLoading();
                }
            });
        }

    }

    @Override
    public void updateEmptyState(boolean hasContent) {
        // Wraps hasContent with the code 202 and posts it on the shared bus.
        BusEvent event = new BusEvent(hasContent, 202);
        BusProvider.getBus().post(event);
    }

}
