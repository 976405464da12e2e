/*
 * Operations the bookmark presenter calls on its screen: replace the whole list, add, remove or
 * update feeds, redraw, and open a flow or to-do. Progress display comes from ProgressView.
 */
package com.belrazo.binder.ui.bookmark;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

public interface BookmarkListView extends ProgressView {
    void showFlow(BinderFlow flow, Feed feed);

    void removeFeed(Feed feed, boolean delete);

    void showTodo(BinderTodo todo);

    void setFeeds(List<Feed> feeds);

    void updateFeeds(List<Feed> feeds, boolean reorder);

    void addFeeds(List<Feed> feeds);

    void notifyDataChanged();

    void removeFeeds(List<Feed> feeds);
}
