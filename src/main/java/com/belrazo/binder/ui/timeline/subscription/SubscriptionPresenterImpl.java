/*
 * Presenter that feeds the favorites list to a SubscriptionView. attachView must run before
 * onVisibilityChanged, which dereferences the view. While the view is visible, dataListener is
 * handed to the subscription list and each change pushes the favorites again. Hiding the view
 * removes the listener.
 */
package com.belrazo.binder.ui.timeline.subscription;

import com.belrazo.core.subscription.SortedSubscriptionList;

public class SubscriptionPresenterImpl implements SubscriptionContract.SubscriptionPresenter {
    private boolean visible = false;
    private final SortedSubscriptionList subscriptionManager;
    /**
     * Null until attachView is called.
     */
    private SubscriptionContract.SubscriptionView view;

    public SubscriptionPresenterImpl(SortedSubscriptionList subscriptionManager) {
        this.subscriptionManager = subscriptionManager;
    }

    public void attachView(SubscriptionContract.SubscriptionView view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        this.visible = visible;
        if (visible) {
            view.setItems(subscriptionManager.getFavorites());
            // The listener handed over here is removed in the hidden branch below, which pairs
            // registration with visibility.
            subscriptionManager.toRequestCallback(dataListener);
        } else {
            subscriptionManager.removeListener(dataListener);
        }
    }

    private final SortedSubscriptionList.ChangeListener dataListener = new SortedSubscriptionList.ChangeListener() {
        @Override
        public void onChanged() {
            // The visible check guards against a change notice arriving after the view was hidden.
            if (visible) {
                view.setItems(subscriptionManager.getFavorites());
            }
        }
    };
}
