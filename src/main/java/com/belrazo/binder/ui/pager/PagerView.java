/*
 * Lists what the presenter asks of the pager screen: show or hide progress, set, add, update or
 * remove list items, redraw everything, and open one entity. The generic list methods receive
 * whatever element type the caller passes, and the presenter sometimes passes null.
 */
package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;

import java.util.List;

public interface PagerView {
    void showItem(Entity page);

    <T> void removeItems(List<T> removedItems);

    <T> void addItems(List<T> addedItems);

    <T> void updateItems(List<T> updatedItems);

    void showProgress();

    void hideProgress();

    void refreshAll();

    void setListItems(List<Entity> items);

    public interface PagerViewListener {
        void onItemsLoaded(List<Entity> items);

        boolean hasMore();

        void onPositionChanged(int position);

        void onFolderSelected(BinderFile folder);

        void onReset();
    }
}
