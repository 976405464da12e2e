package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.service.AsyncCallbacks;

import java.util.List;

/**
 * Supplies page lists to a PagerView and follows its attach and detach lifecycle.
 */
public interface PagerPresenter {

    void loadPages(AsyncCallbacks.Callback<List<Entity>> callback);

    void attachContainer(PagerParams pagerParams);

    void onItemAdded(PagerView pagerView);

    void detachView();

    void destroy();

    void refresh();
}
