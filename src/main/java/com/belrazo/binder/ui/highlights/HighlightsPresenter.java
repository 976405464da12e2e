package com.belrazo.binder.ui.highlights;

import com.belrazo.binder.model.ParticipantEnums;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.service.ConversationEvent;
import com.belrazo.binder.model.service.EntityListApi;
import com.belrazo.binder.model.service.MentionManager;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HighlightsPresenter extends BasePresenter<HighlightsView, Void> implements
        EntityListApi.ListListener, MentionView {

    private static final String TAG = "d";

    private long highlightsAccessTime = 0;

    private EntityListApi loader;

    private BinderInteractor sequenceFetcher;

    private List<Feed> addedEntities = new ArrayList<Feed>();

    // Sorts feeds by updated time, newest first
    private Comparator<Feed> updatedTimeComparator = new Comparator<Feed>() {
        @Override
        public int compare(Feed lhs, Feed rhs) {
            return compareFeeds(lhs, rhs);
        }

        public int compareFeeds(Feed lhs, Feed rhs) {
            long lhsUpdateTime = lhs.getUpdatedTime();
            long rhsUpdateTime = rhs.getUpdatedTime();
            return (lhsUpdateTime < rhsUpdateTime) ? 1 : (lhsUpdateTime > rhsUpdateTime) ? -1 : 0;
        }
    };

    @Override
    public void attachData(Void params) {
        BusProvider.getBus().register(this);
        loader = new MentionManager();
        OrgUser user = MyProfileInteractorImpl.getInstance().getSettings();
        loader.loadItems(user, this);
    }


    @Override
    public void release() {
        super.release();
        BusProvider.getBus().unregister(this);

        if (loader != null) {
            loader.refresh();
            loader = null;
        }

        if (addedEntities != null) {
            addedEntities.clear();
            addedEntities = null;
        }

        loadItems();
    }

    @Override
    public void attachView(HighlightsView v) {
        super.attachView(v);
        clearItems();
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    @Override
    public void clearItems() {
        if (view != null) {
            view.showProgress();
        }
        if (loader != null) {
            loader.loadEntities(new AsyncCallbacks.Callback<List<Feed>>() {
                @Override
                public void onCompleted(List<Feed> feeds) {
                    handleLoadedItems(feeds);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "errorCode={}, message={}", errorCode, errorMsg);
                    if (view != null) {
                        view.hideProgress();
                        view.showEmptyState();
                    }
                }

                public void handleLoadedItems(List<Feed> feeds) {
                    List<Feed> noDupFeeds = new ArrayList<Feed>();
                    for (Feed feed : feeds) {
                        if (addedEntities != null && addedEntities.contains(feed)) {
                            continue;
                        }
                        noDupFeeds.add(feed);
                    }
                    if (view != null) {
                        view.showEntityList(noDupFeeds);
                        view.hideProgress();
                        view.showEmptyState();
                        updateHighlightsAccessTime(noDupFeeds);
                    }
                    BusEvent event = new BusEvent(false, 195);
                    BusProvider.getBus().post(event);
                    setEmptyState(!noDupFeeds.isEmpty());
                }
            });
        }


    }

    @Override
    public void deleteItem(final Feed item) {
        showLoading();
        if (loader != null) {
            loader.deleteEntity(item, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    handleDeleted(aVoid);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "errorCode={}, message={}", errorCode, errorMsg);
                    hideLoading();
                }

                public void handleDeleted(Void aVoid) {
                    hideLoading();
                }
            });
        }

        if (view != null) {
            view.showEntityListWithFlag(Arrays.asList(item), true);
        }
    }

    @Override
    public void onItemsAdded(List<Feed> items) {
        if (view != null) {
            view.showEntityListWithFlag(items, false);

        }
    }

    @Override
    public void onItemsRemoved(List<Feed> items) {
        if (view != null) {
            view.markEntitiesRead(items);
        }
    }

    @Override
    public void onItemsUpdated(List<Feed> items) {
        for (Feed feed : items) {
            if (addedEntities != null) {
                addedEntities.remove(feed);
            }
        }
        if (view != null) {
            view.hideEntities(items);
        }
        if (items != null && !items.isEmpty()) {
            checkHighlightsUnread(items.get(0));
        }
    }

    @Override
    public void loadItems() {
        if (sequenceFetcher != null) {
            sequenceFetcher.release();
            sequenceFetcher = null;
        }
    }

    @Override
    public void openItem(final Feed item) {
        fetchAndOpenEntity(item, new AsyncCallbacks.Callback<String>() {
            @Override
            public void onCompleted(String seq) {
                handleSequence(seq);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                loadItems();
            }

            public void handleSequence(String seq) {
                openEntityBySequence(item, seq);
            }
        });
    }

    private void fetchAndOpenEntity(final Feed item, final AsyncCallbacks.Callback<String> cb) {
        showLoading();
        loadItems();
        final String boardId = item.getBoardId();
        sequenceFetcher = new BinderModelImpl();
        sequenceFetcher.setListeners(new BinderInteractor.BinderListener() {
            @Override
            public void onUpToDate() {
                if (cb != null) {
                    cb.onCompleted(boardId);
                }
                hideLoading();
            }

            @Override
            public void onUserEntered(BinderInteractor.BinderEvent event) {

            }

            @Override
            public void setLoading(boolean subscribed) {
                if (subscribed) {
                    if (cb != null) {
                        cb.onCompleted(boardId);
                    }
                    hideLoading();
                }
            }

            @Override
            public void onFatalError(int error, String msg) {
                sequenceFetcher.release();
                hideLoading();
            }

            @Override
            public void onError(int error, String msg) {
                sequenceFetcher.release();
                hideLoading();
            }

            @Override
            public void onThumbnailUpdated() {

            }

            @Override
            public void onBoardDeleted() {

            }

            @Override
            public void onBoardUpdated() {

            }

            @Override
            public void onMembersUpdated(List<BoardMember> members) {

            }

            @Override
            public void onUserTyping(BoardMember boardMember, long bitmask) {
            }

            @Override
            public void onMembersRemoved(List<BoardMember> members) {
            }

            @Override
            public void onMembersAdded(List<BoardMember> members) {
            }
        });

        sequenceFetcher.switchBinderById(boardId, new AsyncCallbacks.Callback<ParticipantEnums.BinderDetail>() {
            @Override
            public void onCompleted(ParticipantEnums.BinderDetail binderDetail) {
                handleBinderDetail(binderDetail);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                appendEntity(item);
            }

            public void handleBinderDetail(ParticipantEnums.BinderDetail binderDetail) {
            }
        });

    }

    private void openEntityBySequence(final Feed feed, String boardId) {
        if (sequenceFetcher != null) {
            sequenceFetcher.fetchEntityBySequence("feed", feed.getFeedSequence(), new AsyncCallbacks.Callback<Entity>() {
                @Override
                public void onCompleted(Entity entity) {
                    handleEntity(entity);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "fetchEntityBySequence onError(), errorCode={}, message={}", errorCode, errorMsg);
                    hideLoading();
                    loadItems();
                }

                public void handleEntity(Entity entity) {
                    if (view == null) return;
                    if (entity == null || !(entity instanceof Feed)) {
                        appendEntity(feed);
                    } else {
                        Feed newFeed = (Feed) entity;
                        BinderFlow userFlow = newFeed.getFlow();
                        if (userFlow != null) {
                            if (view != null) {
                                view.openFlow(userFlow, newFeed);
                            }
                        } else {
                            if (newFeed.isTodoFeed()) {
                                if (view != null) {
                                    view.showTopic(newFeed.getTodo());
                                }
                            } else {
                                Log.e(TAG, "Flow is null when open flow in bookmark list");
                                appendEntity(feed);
                            }
                        }
                    }
                    hideLoading();
                }
            });
        }
    }

    @Override
    public void markItem(Feed item) {
        if (view != null) {
            view.showEntity(item, true);
        }
        addedEntities.add(item);
        loadItems();
    }

    private void appendEntity(Feed feed) {
        if (view != null) {
            view.showEntity(feed, true);
        }
        addedEntities.add(feed);
        loadItems();
    }

    @Subscribe
    public void processEvent(BusEvent event) {
        if (event.getType() == 194) {
            loadItems();
        }
    }

    // Unread when the feed is newer than the last recorded highlights access time
    private void checkHighlightsUnread(Feed userFlow) {
        ConversationEvent checkEvent = findAccessTimestamp();
        boolean unread = checkEvent == null ? true : false;

        if (checkEvent != null) {
            Log.i(TAG, "checkHighLightsTag time = {}, userFlow.getUpdatedTime() = {} ", checkEvent.getValue(), userFlow.getUpdatedTime());
            long compareTime = (highlightsAccessTime > (Long.valueOf(checkEvent.getValue()))) ? highlightsAccessTime : (Long.valueOf(checkEvent.getValue()));
            unread = compareTime >= userFlow.getUpdatedTime() ? false : true;
        }

        if (view != null) {
            view.setLoading(unread);
        }
    }

    private ConversationEvent findAccessTimestamp() {
        List<ConversationEvent> myMembers = MyProfileInteractorImpl.getInstance().getMembers();
        ConversationEvent checkEvent = null;
        for (ConversationEvent event : myMembers) {
            if ("highlights_access_timestamp".equals(event.getKey())) {
                checkEvent = event;
                break;
            }
        }
        return checkEvent;
    }

    private void updateHighlightsAccessTime(List<Feed> feeds) {
        if (feeds != null && !feeds.isEmpty()) {
            Collections.sort(feeds, updatedTimeComparator);
            Feed userFlow = feeds.get(0);
            highlightsAccessTime = userFlow.getUpdatedTime();
            Log.i(TAG, "updateHighlightsAccessTime time = {}", highlightsAccessTime);

            ConversationEvent checkEvent = findAccessTimestamp();
            if (checkEvent == null) {
                MyProfileInteractorImpl.getInstance().grant("highlights_access_timestamp",
                        String.valueOf(highlightsAccessTime), null);
            } else {
                MyProfileInteractorImpl.getInstance().updateTag(checkEvent,
                        String.valueOf(highlightsAccessTime), null);
            }
        }
    }

    @Override
    public void stopRefreshing() {
        if (loader != null) {
            showLoading();
            loader.sync(new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    handleSynced(aVoid);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    hideLoading();
                }

                public void handleSynced(Void aVoid) {
                    hideLoading();
                    clearItems();
                }
            });
        }
    }

    @Override
    public void setEmptyState(boolean hide) {
        BusEvent event = new BusEvent(hide, 201);
        BusProvider.getBus().post(event);
    }
}
