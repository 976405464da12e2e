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

    /**
     * Stops the reloads that follow changes, e.g. while the screen leaves.
     */
    void stopReload();

    /**
     * Reloads the pages.
     *
     * @param isManualReloading whether the user asked for it
     */
    void reload(boolean isManualReloading);
}
