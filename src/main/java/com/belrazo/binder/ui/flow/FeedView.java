package com.belrazo.binder.ui.flow;

import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

/**
 * Screen contract for one flow's feed. It adds list, refresh, load-more, empty-state and error
 * hooks to the progress display from ProgressView.
 */
public interface FeedView extends ProgressView {
    void onFlowLoaded(BinderFlow flow);
    void onMembersAdded(List<BoardMember> members);
    void onBotsAdded(List<Bot> bots);
    void setFeeds(List<Feed> feeds);
    void onNewFeeds(List<Feed> feeds);
    void onFeedsUpdated(List<Feed> feeds);
    void onFeedsRemoved(List<Feed> feeds);
    /**
     * The feeds' references or to-do state changed: the list is drawn again.
     */
    void onFeedsChanged();
    /**
     * The checklists changed.
     */
    void onFeedDataChanged();
    /**
     * The header's bookmark, more and to-do views are brought up to date.
     */
    void refreshFlow();
    /**
     * The binder's settings arrived: what may be attached is brought up to date.
     */
    void onFlowRefresh();
    /**
     * The flow was deleted: the user is told, and the screen closes.
     */
    void onBinderDeleted();
    void onDocumentAdded(BinderFile document);
    void showImportingDialog();
    void dismissImportingDialog();
    void onError(int errorCode, String message);
    /**
     * @param owned whether the user may edit the flow
     */
    void onFlowVisibilityChanged(boolean owned);
    void openUrl(String url);
    void onCloseRequested();
    void goBack();
}
