package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;

import java.util.Collection;
import java.util.List;

/**
 * The feeds of one binder: their subscription and paging, and the messages, comments and to-dos
 * sent to it. Pushed changes go to the FeedListener given to initialize.
 */
public interface CommentInteractor extends Interactor {

    /**
     * Receives the changes of the subscribed feeds.
     */
    interface FeedListener {
        void onFeedsCreated(List<Feed> feeds);

        void onFeedsUpdated(List<Feed> feeds);

        void onFeedsDeleted(List<Feed> feeds);

        /**
         * The binder holds more feeds than one subscription delivers.
         */
        void onTooManyFeeds();
    }

    void initialize(Binder binder, FeedListener listener);

    void subscribeAllFeeds(Callback<Collection<Feed>> callback);

    void getFeedsByPagination(Long startFeed, Integer prevCount, Integer nextCount, Callback<Collection<Feed>> callback);

    void subscribePendingInvites(Callback<Collection<Feed>> callback);

    Feed createVoiceMessageFeed(String filePath);

    void sendVoiceMessage(Feed feed, String filePath, long duration, String text, Callback<Void> callback);

    void sendVoiceMessage(Feed feed, String filePath, long duration, String text, Entity originalEntity, Callback<Void> callback);

    void sendTextMessage(String text, String richText, List<String> mentionedUserIds, Callback<Void> callback);

    void sendTextMessage(String text, String richText, List<String> mentionedUserIds, Entity originalEntity, Callback<Void> callback);

    void updateTextMessage(Feed feed, String text, String richText, List<String> mentionedUserIds, Callback<Void> callback);

    void createInstantComment(String text, String richText, Callback<Void> callback);

    void setFavorite(Feed feed, boolean favorite, Callback<Void> callback);

    void setFeedStatus(Feed feed, int status, Callback<Void> callback);

    void createTodo(String title, String note, List<String> mentionedUserIds, Callback<BinderTodo> callback);

    void deleteFeed(Feed feed, boolean deleteResource, Callback<Void> callback);

    void cancelUploadingFeed(Feed feed, Callback<Void> callback);

    void copyFeedResource(Feed feed, UserBoard userBoard, BinderFolder folder, Callback<Void> callback);

    void unsubscribe();

    void deleteComment(FeedItem feedItem, Callback<Void> callback);

    void createWebappToken(Feed feed, Callback<String> callback);
}
