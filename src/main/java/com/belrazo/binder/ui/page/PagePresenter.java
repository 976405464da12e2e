/*
 * Watches the feeds of one entity and reports added or removed feeds to a single listener.
 * setEntity must come first: it builds a Binder that holds only the entity's object id, and a
 * loader over it. setListener then fetches the flow; on success loadPages builds a fresh
 * FlowManager with this presenter as both flow and activity listener. Only added and deleted
 * activities are forwarded; every other callback does nothing. release frees the loader and
 * unsubscribes the controller.
 */
package com.belrazo.binder.ui.page;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.ReferenceFiles;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.service.FlowController;
import com.belrazo.binder.model.service.FlowManager;

import java.util.List;

public class PagePresenter implements FlowController.FlowListener, FlowController.ActivityListener, PageContract.Presenter {
    private FlowController controller;
    private BinderInteractor loader;
    private Binder entityInfo;
    private Entity entity;
    private PageContract.PageListener listener;

    @Override
    public void setEntity(Entity entity) {
        // The entity must not be null, since its object id is read next.
        this.entity = entity;
        entityInfo = new Binder();
        entityInfo.setObjectId(entity.getObjectId());
        loader = new BinderModelImpl(entityInfo);
    }

    @Override
    public void release() {
        if(loader != null) {
            loader.release();
            loader = null;
        }

        if(controller != null) {
            controller.unsubscribeAll();
            controller = null;
        }
    }

    @Override
    public void setListener(PageContract.PageListener listener) {
        this.listener = listener;

        // Each call fetches again; a second call ends in a second loadPages, which drops the first
        // controller.
        if(loader != null) {
            loader.fetchFlow(entity, new ApiCallbacks.Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow feed) {
                    // A null flow or an error creates no controller, so no feed events will
                    // follow.
                    if(feed != null) {
                        loadPages(feed);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            });
        }
    }

    private void loadPages(BinderFlow flow) {
        // Dropping the old controller keeps events from arriving twice through two subscriptions.
        if(controller != null) {
            controller.unsubscribeAll();
            controller = null;
        }

        controller = new FlowManager();
        controller.initialize(flow, this, this, null, null);
        controller.subscribeActivities(new ApiCallbacks.Callback<List<Feed>>() {
            @Override
            public void onCompleted(List<Feed> feeds) {
                handleActivities(feeds);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }

            public void handleActivities(List<Feed> activities) {
            }
        });
    }

    @Override
    public void clearListener() {
        // Loader and controller stay alive; events are ignored until a listener is set again.
        this.listener = null;
    }

    @Override
    public void onActivitiesAdded(List<Feed> entities) {
        // Nothing is forwarded while the listener is cleared, for example between onDestroyView
        // and a new view.
        if(listener != null) {
            listener.onEntitiesAdded(entities);
        }
    }

    @Override
    public void onActivitiesDeleted(List<Feed> entities) {
        if(listener != null) {
            listener.onEntitiesRemoved(entities);
        }
    }

    @Override
    public void onFlowUpdated() {
    }

    @Override
    public void onFlowDeleted() {
    }

    @Override
    public void onTodoUpdated() {
    }

    @Override
    public void onReferencesAdded(List<ReferenceFiles> references) {
    }

    @Override
    public void onReferencesUpdated(List<ReferenceFiles> references) {
    }

    @Override
    public void onReferencesDeleted(List<ReferenceFiles> references) {
    }

    @Override
    public void onActivitiesUpdated(List<Feed> activities) {
    }
}
