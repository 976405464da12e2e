/*
 * Declares the asynchronous operations on board categories: subscribing to the category list, with
 * a Listener for added, updated and deleted categories, moving a board into a category, listing a
 * category's boards, renaming, fetching by id, deleting and clearing. Results return through
 * AsyncCallbacks.Callback.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.model.entity.UserBoard;

import java.util.List;

public interface CategoryService extends AsyncCallbacks {
    interface Listener {
        void onAdded(List<BoardCategory> categories);
        void onUpdated(List<BoardCategory> categories);
        void onDeleted(List<BoardCategory> categories);
    }

    void subscribeCategories(Callback<List<BoardCategory>> callback);

    void addListener(Listener listener);

    void updateItem(UserBoard board, BoardCategory category, Callback<Void> callback);

    void loadItems(BoardCategory category, Callback<List<UserBoard>> callback);

    void renameItem(BoardCategory category, String newName, Callback<Void> callback);

    void fetchById(String id, Callback<BoardCategory> callback);

    void deleteItem(final BoardCategory category, final Callback<Void> callback);

    void clear();
}
