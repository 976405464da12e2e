/*
 * Feed list operations. The loads (all feeds, or filtered by the official flag), delete, refresh
 * and sync report through Callback. loadItems pairs one Entity with a ListListener whose methods
 * carry lists of added, removed and updated Feed items.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;

import java.util.List;

public interface EntityListApi extends ApiCallbacks {
    void loadEntities(Callback<List<Feed>> callback);

    void refresh();

    void loadEntitiesFiltered(Callback<List<Feed>> callback, boolean isOfficial);

    void deleteEntity(Feed feed, Callback<Void> callback);

    <T extends Entity> void loadItems(T entity, ListListener listener);

    interface ListListener {
        void onItemsAdded(List<Feed> items);

        void onItemsRemoved(List<Feed> items);

        void onItemsUpdated(List<Feed> items);
    }

    void sync(final Callback<Void> callback);
}
