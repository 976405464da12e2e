package com.belrazo.binder.ui.flow;

import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Feed2;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

/**
 * Screen contract for one flow's feed. It adds list, refresh, load-more, empty-state and error
 * hooks to the progress display from ProgressView.
 */
public interface FeedView extends ProgressView {
    void showFlow(Feed2 flow);
    void showMembers(List<BoardMember> members);
    void showBots(List<Bot> bots);
    void showTitle(String title);
    void addFeeds(List<Feed> feeds);
    void updateFeeds(List<Feed> added);
    void removeFeeds(List<Feed> removed);
    void refresh();
    void showFeeds(List<Feed> feeds);
    void showRefreshing();
    void hideRefreshing();
    void showLoadMore();
    void hideLoadMore();
    void showEmptyView();
    void hideEmptyView();
    void setEditable(boolean isOwnerOrAdmin);
    void showError(int errorCode, String message);
    void finishView();
    void clearFeeds();
    void showDocument(Document2 doc);
}
