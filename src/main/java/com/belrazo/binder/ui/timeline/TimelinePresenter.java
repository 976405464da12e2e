/*
 * Contract behind the timeline adapter: the adapter takes the header row and whether to show it
 * from here and forwards invitation accept and reject clicks.
 */
package com.belrazo.binder.ui.timeline;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.Presenter;

public interface TimelinePresenter extends Presenter<TimelineView, Void> {
    boolean hasHeader();

    /**
     * The adapter reads this once, when it is built, and compares rows to that instance by
     * identity.
     */
    SubscriptionTimelineItem getHeaderItem();

    void openItem(UserBoard item);

    void showItem(UserBoard item);

    void acceptItem(UserBoard item);

    void rejectItem(UserBoard item);

    void refresh();

    void updateItem(UserBoard binderInfo, boolean includingFeeds);

    void removeItem(UserBoard binderInfo);

    void setItemNotification(UserBoard binderInfo, boolean enable);

    boolean isLoading();

    /**
     * The subscriptions row opens their list, a meet its flow, any other binder itself.
     */
    void onBinderSelected(UserBoard item);

    void markAsRead(UserBoard item);

    void onSettingsRequested(UserBoard item);

    void setFavorite(UserBoard item, boolean favorite);

    boolean canAddPublicConversations();
}
