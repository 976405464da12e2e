package com.belrazo.binder.ui.timeline.subscription;

import com.belrazo.core.subscription.SubscriptionItem;

import java.util.List;

/**
 * Contract between the subscription list screen and its presenter.
 */
public interface SubscriptionContract {
    interface SubscriptionPresenter {
        /**
         * Identify the visible state of the view
         * @param visible    {@code true} visible. otherwise invisible
         */
        void onVisibilityChanged(boolean visible);
    }

    /**
     * Each setItems call replaces the items shown before. The view may receive it repeatedly while
     * visible.
     */
    interface SubscriptionView {

        /**
         * Updates the UI
         * @param items    the data to use to update the UI.
         */
        void setItems(List<SubscriptionItem> items);

        /**
         * Set the presenter
         * @param presenter
         */
        void setPresenter(SubscriptionPresenter presenter);
    }
}
