package com.belrazo.binder.ui.timeline.subscription;

import com.belrazo.core.subscription.SubscriptionItem;

import java.util.List;

/**
 * Contract between the subscription settings screen and its presenter.
 */
interface SettingContract {

    interface SettingPresenter {
        /**
         * Used to subscribe a specific subscription.
         * @param item
         */
        void subscribe(SubscriptionItem item);

        /**
         * Used to unsubscribe a specific subscription .
         * @param item
         */
        void unsubscribe(SubscriptionItem item);

        /**
         * Used to identify the visible state of the view
         * @param visible     {@code true} visible, otherwise invisible
         */
        void onVisibilityChanged(boolean visible);
    }
    
    interface SettingView {
        
        /**
         * setItems only replaces the data. onDataChanged redraws the current data without
         * reloading it.
         */
        void setItems(List<SubscriptionItem> items);

        void onDataChanged();
        /**
         * Set the presenter
         * @param presenter
         */
        void setPresenter(SettingPresenter presenter);
    }
}
