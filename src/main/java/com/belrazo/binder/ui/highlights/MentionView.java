/*
 * Declares the presenter operations MentionMeFragment calls: loading, clearing, opening, deleting
 * and marking feeds, reporting whether items remain, and stopping refresh.
 */
package com.belrazo.binder.ui.highlights;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.base.Presenter;

public interface MentionView extends Presenter<HighlightsView, Void> {
    public void loadItems();

    public void deleteItem(Feed entity);

    public void openItem(Feed entity);

    public void setEmptyState(boolean hasItems);

    public void clearItems();

    public void stopRefreshing();

    public void markItem(Feed entity);
}
