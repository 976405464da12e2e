/*
 * Actions the bookmark list view asks of its presenter, which attaches to a BookmarkListView and
 * carries no data (Void).
 */
package com.belrazo.binder.ui.bookmark;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.base.Presenter;

public interface BookmarkPresenter extends Presenter<BookmarkListView, Void> {

    void updateEmptyState(boolean hasItem);

    void reload();

    void replyTo(Feed feed);

    void openBinder(Feed feed);

    void clearItems();

    void onItemSelected(Feed feed);

    void removeAll();
}
