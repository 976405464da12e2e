package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

/**
 * The chat screen as its presenter (BinderFeedPresenter) drives it: the feeds of the chat, the
 * state of the binder and the results of the feed actions.
 */
public interface FeedView extends ProgressView {

    boolean hasFeeds();

    /**
     * The first feeds of an empty chat arrived.
     */
    void onFeedsLoaded(boolean initial, int count);

    /**
     * New feeds; reachedEnd tells whether the newest page is shown, so they can be appended.
     */
    void addFeeds(List<Feed> feeds, boolean reachedEnd);

    void updateFeeds(List<Feed> feeds);

    void removeFeeds(List<Feed> feeds);

    /**
     * Replaces the shown feeds with the loaded window.
     */
    void showLoadedFeeds(List<Feed> feeds);

    /**
     * A page of feeds loaded before (backward) or after the shown ones.
     */
    void showLoadedFeeds(List<Feed> feeds, boolean isBackward, boolean isInitial);

    void showNoMoreFeeds();

    void scrollToFeed(Feed feed);

    void highlightFeed(Feed feed);

    void refreshList();

    void reloadChat();

    void showFeedDetail(Feed feed, boolean openKeyboard);

    void setTitle(String title);

    void showMembers(List<BoardMember> members);

    void showBots(List<Bot> bots);

    void showMemberTyping(BoardMember member, long timeInMilliSecond);

    void handleBinderEvent(BinderInteractor.BinderEvent event);

    void setBinderActive(boolean active);

    void updateMenu();

    void updatePrivileges();

    void setPendingCount(int count);

    void setSignatureCount(int count);

    void setTransactionCount(int count);

    void showOutOfDate();

    void showUpToDate();

    void onFeedCopied(UserBoard target, boolean sameBinder);

    void showCopyError();

    void showFeedLink(String link);

    void showShareLinks(Feed feed, String viewUrl, String pictureUrl, String downloadUrl);

    void showShareError(int errorCode, String message);

    void showPublicViewUrl(BinderFile document, List<BinderPage> subDocuments, String viewUrl,
                           String pictureUrl, String downloadUrl);

    void shareFile(String shareUrl, String fileName);

    void showFileShareError(int errorCode, String message);

    void showError(int errorCode, String message);
}
