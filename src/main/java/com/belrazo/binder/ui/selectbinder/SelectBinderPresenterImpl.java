/*
 * Presenter for the binder picker that fetches binders and creates new ones through a
 * GroupMemberApi and reports back to the attached SelectBinderView. attachData must run first,
 * since it registers on the event bus and builds the model that loadBinders and createBinder use.
 * release resets and drops that model and unregisters from the bus. attachView shows progress and
 * starts a load.
 */
package com.belrazo.binder.ui.selectbinder;

import android.os.Bundle;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.UserBindersManager;
import com.belrazo.binder.model.service.GroupMemberApi;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.util.Log;

import java.util.Collection;

public class SelectBinderPresenterImpl extends BasePresenter<SelectBinderView, Void> implements SelectBinderPresenter {

    private static final String LOG_TAG = "e";

    private GroupMemberApi binderModel;

    /**
     * Package-private factory for the model, so a subclass in this package can supply another
     * GroupMemberApi.
     */
    GroupMemberApi createBinderModel() {
        return new UserBindersManager();
    }

    @Override
    public void attachData(Void extra) {
        BusProvider.getBus().register(this);
        binderModel = createBinderModel();
    }

    @Override
    public void release() {
        super.release();

        if (binderModel != null) {
            binderModel.reset();
            binderModel = null;
        }
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void attachView(SelectBinderView view) {
        super.attachView(view);
        this.view.showProgress();
        loadBinders();
    }

    @Override
    public void loadBinders() {
        // Asks for active binders with the flag set to true. Progress is hidden on success and on
        // failure, but errors are only logged and never shown to the view.
        binderModel.listActiveMembers(true, new ApiCallbacks.Callback() {
            @Override
            public void onCompleted(final Object response) {
                onBindersLoaded((Collection<UserBoard>) response);
            }

            public void onBindersLoaded(final Collection<UserBoard> response) {
                hideLoading();
                // an answer after the view has gone is dropped
                if (view != null) {
                    view.showBinders(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "Error when retrieveBinders: errorCode = {}, message = {}", errorCode, message);
                hideLoading();
            }
        });
    }

    @Override
    public void openBinderAction(UserBoard b, Bundle bundle) {
        // The action id read from the arguments travels in the posted event together with the
        // whole argument bundle.
        final BusEvent busEvent = new BusEvent(b, bundle.getInt("action_id"));
        busEvent.setExtras(bundle);
        BusProvider.getBus().post(busEvent);
    }

    @Override
    public void createBinder(String name) {
        // Progress shown here is hidden on both outcomes; success hands the new binder to the
        // view, and failure hands it the error code and message.
        showLoading();
        binderModel.createBinder(name, new ApiCallbacks.Callback() {
            @Override
            public void onCompleted(Object response) {
                onBinderCreated((UserBoard) response);
            }

            public void onBinderCreated(UserBoard userBinder) {
                Log.i(LOG_TAG, "onCompleted called with: response = {}", userBinder);
                hideLoading();
                view.onBinderCreated(userBinder);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(LOG_TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMessage);
                hideLoading();
                view.showError(errorCode, errorMessage);
            }
        });
    }

}
