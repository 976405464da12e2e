package com.belrazo.binder.ui.timeline;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.core.subscription.SortedSubscriptionList;
import com.belrazo.core.subscription.SubscriptionItem;

import java.util.List;

/**
 * Presents a sorted subscription list as a single board entry in the timeline.
 */
public class SubscriptionTimelineItem extends UserBoard {

    private final SortedSubscriptionList subscriptions;

    SubscriptionTimelineItem(SortedSubscriptionList subscriptions) {
        super();
        this.subscriptions = subscriptions;
    }

    @Override
    public int getFeedUnreadCount() {
        // Acts as a flag of 0 or 1, not the number of unread subscriptions.
        return subscriptions.hasUnread() ? 1 : 0;
    }

    @Override
    public String getBoardId() {
        return toString();
    }

    @Override
    public String getDisplayName() {
        return SdkDelegate.getString(R.string.Subscriptions);
    }

    public long getInnerBoardId() {
        final List<SubscriptionItem> subs = subscriptions.getItems();

        // The first item's sort key stands for the whole list; an empty list gives 0.
        return !subs.isEmpty() ? SortedSubscriptionList.getSortKey(subs.get(0)) : 0L;
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public boolean isMeet() {
        return false;
    }

    String getSubscriberNames() {

        final StringBuilder sb = new StringBuilder();

        // Puts ", " before every name but the first, so names A, B, C give "A, B, C" with no
        // trailing separator.
        boolean procOnce = false;

        for (SubscriptionItem item : subscriptions.getItems()) {

            if (procOnce)
                sb.append(", ");
            else
                procOnce = true;

            sb.append(item.getName());
        }
        return sb.toString();
    }

    boolean hasSubscriptions() {
        return subscriptions.hasUnread();
    }
}
