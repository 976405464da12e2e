/*
 * Keeps mention and bookmark counts for one binder, runs content searches, and reports both to a
 * BinderSearchView. `attachData` must come first: it creates the mention model (loading and
 * listening), the favorites model (subscribed to changes) and the searcher. `attachView` then
 * requests both counts and waits up to 3 seconds on a two-count latch. After that, the list and
 * team listener callbacks adjust the counts incrementally. `search` sets the tab counts from each
 * result and posts a SearchEvent on the bus. `release` stops both models.
 */
package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.service.AbstractMentionFeed;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.EntityListApi;
import com.belrazo.binder.model.service.FavoriteFeedsBase;
import com.belrazo.binder.model.service.FavoritesLoader;
import com.belrazo.binder.model.service.MentionManager;
import com.belrazo.binder.model.service.ContentSearchApi;
import com.belrazo.binder.model.service.ContentSearcher;
import com.belrazo.binder.model.service.TeamService;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.SearchEvent;
import com.belrazo.util.Log;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BinderSearchPresenterImpl
        implements EntityListApi.ListListener, TeamService.TeamChangeListener,
        BinderSearchPresenter {

    private static final String TAG = "c";

    /**
     * The mention model supplies the mentions count, and the favorites model supplies the
     * bookmarks count.
     */
    private AbstractMentionFeed messageModel;
    private FavoriteFeedsBase fileModel;

    private ContentSearchApi searchModel;

    private BinderSearchView view;
    private String query;
    private Binder binder;
    private int messageCount;
    private int fileCount;

    /**
     * Each count load counts this latch down exactly once, on success or on error.
     */
    private CountDownLatch countDownLatch;

    @Override
    public void attachData(Binder binder) {
        this.binder = binder;
        messageModel = new MentionManager();
        // Registering this presenter as the ListListener routes later additions and removals to
        // `onItemsAdded` and `onItemsRemoved`.
        messageModel.loadItems(binder, this);
        fileModel = new FavoritesLoader();
        // Registering as the TeamChangeListener routes changes to `onTeamsAdded` and
        // `onTeamsDeleted`, which adjust the bookmark count.
        fileModel.subscribeChanges(binder, this);
        searchModel = new ContentSearcher();
    }

    @Override
    public void release() {
        if (messageModel != null) {
            // Both fields are nulled, so any later `attachView` skips both loaders.
            messageModel.refresh();
            messageModel = null;
        }
        if (fileModel != null) {
            fileModel.unsubscribe();
            fileModel = null;
        }
    }

    @Override
    public void attachView(BinderSearchView view) {
        this.view = view;
        this.view.showProgress();

        // The count of 2 matches the two loaders below. If `attachData` never ran, neither loader
        // runs, nothing counts down, and the wait lasts the full 3 seconds.
        int totalTabCount = 2;
        countDownLatch = new CountDownLatch(totalTabCount);
        // The counts are reset first, so a loader that fails leaves its count at 0.
        messageCount = 0;
        fileCount = 0;
        loadMessageCount();
        loadFileCount();
        try {
            // The result of `await` is ignored, so progress is hidden on timeout even when counts
            // are still missing. Late callbacks still update the view.
            countDownLatch.await(3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (this.view != null) {
            this.view.hideProgress();
        }

    }

    @Override
    public void detachView() {
        this.view = null;
    }


    @Override
    public void search(String query) {
        this.query = query;

        if (view != null) {
            view.showProgress();
        }
        // The view is checked again inside the callbacks, because it may have been detached before
        // the search finishes.
        searchModel.search(query, binder,
                new ContentSearchApi.Callback() {

                    @Override
                    public void onCompleted(List<Feed> feedList, List<BinderPage> pageList,
                            List<BinderFile> fileList, List<BinderTodo> todoList, String query) {
                        if (view != null) {
                            view.hideProgress();
                            if (feedList != null) {
                                view.setMessagesCount(feedList.size());
                            } else {
                                view.setMessagesCount(0);
                            }
                            if (pageList != null) {
                                view.setFilesCount(pageList.size());
                            } else {
                                view.setFilesCount(0);
                            }

                            // The files tab counts pages and files together. For example, 2 pages
                            // and 3 files give 5. A null page list with 3 files gives 3, and a
                            // null file list keeps the page count.
                            if (fileList != null) {
                                if (pageList != null) {
                                    view.setFilesCount(pageList.size() + fileList.size());
                                } else {
                                    view.setFilesCount(fileList.size());
                                }
                            }

                            if (todoList != null) {
                                view.setTodosCount(todoList.size());
                            } else {
                                view.setTodosCount(0);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }
                });
        // The event is posted as soon as the search starts, not when it completes, and it carries
        // this query.
        SearchEvent event = new SearchEvent(query);
        BusProvider.getBus().post(event);
    }

    @Override
    public void onItemsRemoved(List<Feed> list) {
        if (list != null) {
            // For example, 5 mentions with 2 removed leave 3.
            messageCount -= list.size();
        }
        if (view != null) {
            view.setMentionsCount(messageCount);
        }
    }

    @Override
    public void onItemsUpdated(List<Feed> list) {
    }

    @Override
    public void onItemsAdded(List<Feed> list) {
        if (list != null) {
            messageCount += list.size();
        }
        if (view != null) {
            view.setMentionsCount(messageCount);
        }
    }

    @Override
    public void onTeamsAdded(List<Feed> list) {
        if (list != null) {
            // Additions and deletions in the favorites model change the bookmark count, not the
            // file tab count.
            fileCount += list.size();
        }
        if (view != null) {
            view.setBookmarksCount(fileCount);
        }
    }

    @Override
    public void onTeamsDeleted(List<Feed> list) {
        if (list != null) {
            fileCount -= list.size();
        }
        if (view != null) {
            view.setBookmarksCount(fileCount);
        }
    }

    @Override
    public void onTeamsUpdated(List<Feed> list) {
    }

    private void loadMessageCount() {
        if (messageModel != null) {
            messageModel.loadEntities(new ApiCallbacks.Callback<List<Feed>>() {
                @Override
                public void onCompleted(List<Feed> feeds) {
                    handleMessageCount(feeds);
                }

                public void handleMessageCount(List<Feed> models) {
                    if (models != null) {
                        // A completed load replaces the whole count, discarding any incremental
                        // changes made before it.
                        messageCount = models.size();
                    } else {
                        messageCount = 0;
                    }
                    // The latch is counted down before the view update, so `attachView` can resume
                    // even when no view is attached.
                    countDownLatch.countDown();
                    if (view != null) {
                        view.setMentionsCount(messageCount);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // The latch is also counted down on error, so `attachView` does not wait for
                    // the full timeout.
                    Log.i(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                    countDownLatch.countDown();
                }
            });
        }
    }

    private void loadFileCount() {
        if (fileModel != null) {
            fileModel.retrieveTeams(new ApiCallbacks.Callback<List<Feed>>() {
                @Override
                public void onCompleted(List<Feed> feeds) {
                    handleFileCount(feeds);
                }

                public void handleFileCount(List<Feed> models) {
                    if (models != null) {
                        fileCount = models.size();
                    } else {
                        fileCount = 0;
                    }
                    countDownLatch.countDown();
                    if (view != null) {
                        view.setBookmarksCount(fileCount);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // A failed bookmark load leaves `fileCount` at the 0 set by `attachView`.
                    Log.i(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                    countDownLatch.countDown();
                }
            });
        }
    }
}
