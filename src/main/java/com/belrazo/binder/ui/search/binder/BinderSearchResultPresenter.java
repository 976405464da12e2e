/*
 * Runs content searches within one binder whenever a SearchEvent arrives on the shared bus, and
 * feeds the results to the attached view. Each search first clears the view with a hasMore=false
 * call and shows progress. It then delivers results with hasMore=true, and the view handles these
 * two calls as separate modes. attachData must run before any search, since it creates the search
 * service and registers for events. release unregisters and forgets the keyword.
 */
package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.service.ContentSearcher;
import com.belrazo.binder.model.service.ContentSearchApi;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.SearchEvent;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Presenter that searches the content of one binder and passes the results to the view.
 */
public class BinderSearchResultPresenter implements BinderSearchContract {
    private final static String TAG = "j";

    private final Binder binder;

    /**
     * The last keyword searched, kept so that a view attached later reruns the same search; null
     * means there is nothing to repeat.
     */
    private String keyword;
    private int resultOffset;
    /**
     * Each doSearch bumps this counter, and each callback compares it with the value from its own
     * call, so only the newest search reaches the view.
     */
    private int searchGeneration;

    private BinderSearchResultView view;
    private ContentSearchApi searchService;

    public BinderSearchResultPresenter(Binder binder) {
        this.binder = binder;
    }

    @Override
    public void attachData(Void aVoid) {
        searchService = new ContentSearcher();
        BusProvider.getBus().register(this);
    }

    @Override
    public void release() {
        keyword = null;
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void attachView(BinderSearchResultView view) {
        this.view = view;

        // A view attached after a search reruns that search from the start; results are not cached
        // and replayed.
        if (keyword != null) {
            doSearch(keyword);
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Subscribe
    public void onSubscribeEvent(SearchEvent event) {
        doSearch(event.getKeyword());
    }

    private void doSearch(final String searchKeyword) {
        keyword = searchKeyword;
        resultOffset = 0;
        final int generation = ++searchGeneration;

        if (view != null) {
            // clear search results and show loading view
            view.onSearchResult(null,null, null, null, binder, searchKeyword, false);
            view.showProgress();
        }

        searchService.search(keyword, binder, new ContentSearchApi.Callback() {
            @Override
            public void onCompleted(List<Feed> feeds, List<BinderPage> pages, List<BinderFile> files, List<BinderTodo> tasks, String keyword) {
                // The view can detach before the search returns, so it is checked again inside
                // each callback; results of a superseded search are dropped.
                if (view != null && generation == searchGeneration) {
                    // hide loading view and display the results
                    view.hideProgress();
                    view.onSearchResult(feeds, pages, files, tasks, binder, keyword, true);
                }
            }

            // Reports the failure along with the keyword this call started with.
            @Override
            public void onError(int i, String s) {
                if (view != null) {
                    view.hideProgress();
                    view.onSearchFailed(i, s, binder, searchKeyword);
                }
            }
        });
    }
}
