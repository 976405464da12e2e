/*
 * Loads the attachment references of one workflow and pushes them to the view. attachData must
 * come first: it registers on the event bus and binds a TransactionManager to the workflow, and
 * attachView then runs the first fetch. Every reference add, update or remove callback, and every
 * bus event of type 197, triggers a full refetch. release undoes the subscription and the bus
 * registration. A selected attachment leaves as a bus event of type 203.
 */
package com.belrazo.binder.ui.flow.transaction;

import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.TaskReference;
import com.belrazo.binder.model.entity.Workflow;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.TransactionManager;
import com.belrazo.binder.model.service.TransactionManagerImpl;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class TransactionAttachmentsPresenter extends BasePresenter<TransactionAttachmentsView, Workflow> implements TransactionManager.TransactionListener {
    private static final String TAG = "c";
    private TransactionManager transactionManager;
    private Workflow workflow;

    @Override
    public void attachData(Workflow data) {
        this.workflow = data;
        // Paired with the unregister call in release.
        BusProvider.getBus().register(this);
        transactionManager = new TransactionManagerImpl();
        transactionManager.bind(workflow, this);
    }

    @Override
    public void attachView( TransactionAttachmentsView view ){
        super.attachView(view);
        reload();
    }

    /**
     * With no workflow, nothing is fetched and the view keeps its rows.
     */
    private void reload(){
        if( workflow != null ){
            fetchAttachments();
        }
    }

    private void fetchAttachments() {
        if( transactionManager != null ){
            transactionManager.subscribeReferences( new ApiCallbacks.Callback<List<TaskReference>>(){
                @Override
                public void onCompleted(List<TaskReference> object) {
                    handleAttachments(object);
                }

                public void handleAttachments(List<TaskReference> data) {
                    Log.i(TAG, "fetchFlowAttachments: success");
                    // References whose original file is deleted are dropped, so three references
                    // with one deleted give two rows. An empty result still reaches the view and
                    // clears its list.
                    List<Entity> itemList = new ArrayList<>();
                    if (data != null && !data.isEmpty()) {
                        for (TaskReference object : data) {
                            if (!object.isOriginalFileDeleted()) {
                                itemList.add(object);
                            }
                        }
                    }
                    if( view != null ){
                        view.showAttachments(itemList);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // Errors are only logged; the view keeps its previous rows.
                    Log.e(TAG, "fetchFlowAttachments: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void release() {
        super.release();
        if( transactionManager != null ){
            transactionManager.unsubscribe();
            transactionManager = null;
        }
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void onStepsAdded(List<Workflow.WorkflowStep> list) {

    }

    @Override
    public void onStepsUpdated(List<Workflow.WorkflowStep> list) {

    }

    @Override
    public void onStepsRemoved(List<Workflow.WorkflowStep> list) {

    }

    /**
     * The changed list itself is not used; the whole reference set is fetched again.
     */
    @Override
    public void onReferencesAdded(List<TaskReference> list) {
        reload();
    }

    @Override
    public void onReferencesUpdated(List<TaskReference> list) {
        reload();
    }

    @Override
    public void onReferencesRemoved(List<TaskReference> list) {
        reload();
    }

    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        if (event.getType() == 197 ) {
            reload();
        }
    }

    /**
     * A null entity posts nothing. The event carries the entity as its data, and
     * TransactionFlowPresenter reacts to type 203 by showing it.
     */
    public void onAttachmentSelected(Entity file) {
        if (file == null) {
            return;
        }
        BusEvent event = new BusEvent(file, 203);
        BusProvider.getBus().post(event);
    }
}
