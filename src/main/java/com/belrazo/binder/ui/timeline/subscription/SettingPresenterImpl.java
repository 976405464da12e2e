/*
 * Presenter for the subscription settings screen. It forwards subscribe and unsubscribe to the
 * sorted subscription list and, when the view becomes visible, pushes the current favorites and
 * asks the view to refresh. The constructor registers the presenter with its view. Completion
 * callbacks refresh the view only while it is visible.
 */
package com.belrazo.binder.ui.timeline.subscription;

import com.belrazo.core.subscription.SortedSubscriptionList;
import com.belrazo.core.subscription.SubscriptionItem;
import com.belrazo.core.subscription.SubscriptionManager;

class SettingPresenterImpl implements SettingContract.SettingPresenter {
    private boolean visible = false;
    private final SortedSubscriptionList subscriptionManager;
    private final SettingContract.SettingView view;

    SettingPresenterImpl(SortedSubscriptionList subscriptionManager, SettingContract.SettingView view) {
        this.subscriptionManager = subscriptionManager;
        this.view = view;
        // Registering during construction lets the view reach the presenter before any other call
        // is made.
        view.setPresenter(this);
    }
    
    @Override
    public void subscribe(SubscriptionItem item) {
        subscriptionManager.subscribe(item, dataListener);
    }

    @Override
    public void unsubscribe(SubscriptionItem item) {
        subscriptionManager.unsubscribe(item, dataListener);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Stored so that dataListener can skip refreshes for operations that finish while the
        // screen is hidden.
        this.visible = visible;
        if (visible) {
            view.setItems(subscriptionManager.getFavorites());
            view.onDataChanged();
        }
    }
    
    /**
     * One shared callback is passed for both subscribe and unsubscribe.
     */
    private final SubscriptionManager.SubscriptionCallback dataListener = new SubscriptionManager.SubscriptionCallback() {

        @Override
        public void onSuccess() {
            if (visible) {
                view.onDataChanged();
            }
        }

        @Override
        public void onFailure() {

        }
    };
}
