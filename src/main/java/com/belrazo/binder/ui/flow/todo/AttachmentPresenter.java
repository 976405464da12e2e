package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.model.entity.ReferenceFiles;
import com.belrazo.binder.model.entity.TaskReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderApi;
import com.belrazo.binder.model.service.FlowController;
import com.belrazo.binder.model.service.FlowManager;
import com.belrazo.binder.model.service.TodoModel;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import com.squareup.otto.Subscribe;

public class AttachmentPresenter extends BasePresenter<AttachmentView, AbsTodo> implements BinderApi.BinderListener, FlowController.FlowListener {

    private static final String TAG = "c";
    /**
     * attachData sets at most one loader and the matching entity. A non-null flow is what makes
     * reloadAttachments take the flow path.
     */
    private BinderApi todoLoader;
    private FlowController flowLoader;
    private BinderTodo todo;
    private BinderFlow flow;

    @Override
    public void attachData(AbsTodo baseObject) {
        // A base object of any other type, or null, gets no loader but is still registered on the
        // bus.
        if (baseObject instanceof BinderFlow) {
            this.flow = (BinderFlow) baseObject;
            initFlowLoader();
        } else if (baseObject instanceof BinderTodo) {
            this.todo = (BinderTodo) baseObject;
            initTodoLoader();
        }

        BusProvider.getBus().register(this);
    }

    @Override
    public void attachView(AttachmentView attachmentView) {
        super.attachView(attachmentView);
        // Every time a view is attached, the list is fetched again.
        reloadAttachments();
    }

    private void reloadAttachments() {
        if (flow != null) {
            fetchFlowAttachments();
        } else {
            fetchTodoAttachments();
        }
    }


    private void fetchTodoAttachments() {
        if (todoLoader != null) {
            todoLoader.listMembers(new ApiCallbacks.Callback() {
                @Override
                public void onCompleted(Object o) {
                    // The result is cast without a check, on the assumption that listMembers
                    // delivers task references.
                    handleTodoAttachments((List<TaskReference>) o);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // Errors are only logged, so the view keeps whatever list it last showed.
                    Log.e(TAG, "fetchTodoAttachments: errorCode = {}, message = {}", errorCode, errorMessage);
                }

                public void handleTodoAttachments(List<TaskReference> referenceList) {
                    Log.i(TAG, "fetchTodoAttachments: success, attachments = {}", referenceList);

                    List<Entity> attachments = new ArrayList<>();
                    // For example, three references with one original file deleted give two rows.
                    // A null or empty result sends an empty list, which clears the adapter.
                    if (referenceList != null && !referenceList.isEmpty()) {
                        for (TaskReference taskReference : referenceList) {
                            if (taskReference.isOriginalFileDeleted()) {
                                continue;
                            }
                            attachments.add(taskReference);
                        }
                    }

                    // Results that arrive after the view is gone are discarded.
                    if (view != null) {
                        view.showAttachments(attachments);
                    }
                }
            });
        }

    }

    private void fetchFlowAttachments() {
        if (flowLoader != null) {
            flowLoader.subscribeReferences(new ApiCallbacks.Callback() {
                @Override
                public void onCompleted(Object o) {
                    // The result is cast without a check, on the assumption that
                    // subscribeReferences delivers reference-file lists.
                    handleFlowAttachments((List<ReferenceFiles>) o);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "fetchFlowAttachments: errorCode={}, message={}", errorCode, errorMessage);
                }

                public void handleFlowAttachments(List<ReferenceFiles> referenceList) {
                    Log.i(TAG, "fetchFlowAttachments: success");

                    List<Entity> attachments = new ArrayList<>();
                    if (referenceList != null && !referenceList.isEmpty()) {
                        for (ReferenceFiles referenceFiles : referenceList) {
                            if (referenceFiles.isOriginalFileDeleted()) {
                                continue;
                            }
                            attachments.add(referenceFiles);
                        }
                    }

                    if (view != null) {
                        view.showAttachments(attachments);
                    }
                }
            });
        }
    }

    /**
     * The feed, loading and reset callbacks do nothing here. Only reference and member changes
     * trigger a reload.
     */
    @Override
    public void onItemsAdded(List<Feed> list) {

    }

    @Override
    public void onItemsRemoved(List<Feed> list) {

    }

    @Override
    public void onItemsUpdated(List<Feed> list) {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onLoaded() {

    }

    /**
     * Any change to the references refetches the full list instead of patching the rows.
     */
    @Override
    public void onReferencesAdded(List<ReferenceFiles> referenceFiles) {
        reloadAttachments();
    }

    @Override
    public void onReferencesDeleted(List<ReferenceFiles> referenceFiles) {
        reloadAttachments();
    }

    @Override
    public void onReferencesUpdated(List<ReferenceFiles> referenceFiles) {
        reloadAttachments();
    }

    @Override
    public void onReset() {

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
    public void release() {
        super.release();
        if (todoLoader != null) {
            todoLoader.refresh();
            todoLoader = null;
        }

        if (flowLoader != null) {
            flowLoader.unsubscribeAll();
            flowLoader = null;
        }

        BusProvider.getBus().unregister(this);
    }

    public void deleteAttachment(Entity attachment) {
        Log.i(TAG, "deleteAttachment: entity={}", attachment);

        if (flowLoader != null && (attachment instanceof ReferenceFiles)) {
            flowLoader.deleteReference((ReferenceFiles) attachment, new ApiCallbacks.Callback() {
                @Override
                public void onCompleted(Object o) {
                    onDeleted((Void) o);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "deleteAttachment: errorCode={}, message={}", errorCode, errorMessage);
                }

                public void onDeleted(Void v) {

                }
            });
        } else if (todoLoader != null && (attachment instanceof TaskReference)) {
            todoLoader.removeMember((TaskReference) attachment, new ApiCallbacks.Callback() {
                @Override
                public void onCompleted(Object o) {
                    onDeleted((Void) o);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "deleteAttachment: errorCode={}, message={}", errorCode, errorMessage);
                }

                public void onDeleted(Void v) {

                }
            });
        }

    }

    @Override
    public void onMembersAdded(List<TaskReference> taskReferences) {
        reloadAttachments();
    }

    @Override
    public void onMembersRemoved(List<TaskReference> taskReferences) {
        reloadAttachments();
    }

    @Override
    public void onMembersUpdated(List<TaskReference> taskReferences) {
        reloadAttachments();
    }


    private void initTodoLoader() {
        if (null != todoLoader) {
            todoLoader.refresh();
        }
        todoLoader = createTodoLoader();
        todoLoader.attachListener(todo, this);
    }

    /**
     * Package-private, so a subclass in this package can supply another loader.
     */
    BinderApi createTodoLoader() {
        return new TodoModel();
    }

    private void initFlowLoader() {
        flowLoader = createFlowLoader();
        // Only the flow and this listener are passed. The other three arguments are null.
        flowLoader.initialize(flow, this, null, null, null);
    }

    FlowController createFlowLoader() {
        return new FlowManager();
    }

    /**
     * Handle the subscribe event to refresh the data
     */
    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        // Other bus event types are ignored.
        if (event.getType() == 197) {
            reloadAttachments();
        }
    }

}
