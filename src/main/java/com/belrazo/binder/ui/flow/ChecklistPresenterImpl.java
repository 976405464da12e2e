/*
 * Presents one flow's checklist on a ChecklistView. attachData builds a FlowController for the
 * flow and registers on the event bus. attachView then loads the flow's checklists and templates;
 * the last checklist found is shown with its tasks. Create, update and delete requests go to the
 * controller with callbacks that show and hide loading. Batched writes share pendingCount, so the
 * view gets showEmpty or showError once no counted call is left outstanding. The controller's
 * change notifications are passed on to the view, and release drops the controller, the cached
 * data and the bus registration.
 */
package com.belrazo.binder.ui.flow;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Checklist;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.FlowController;
import com.belrazo.binder.model.service.FlowManager;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.vo.EntityItem;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves as both the task listener and the checklist listener of the controller it creates,
 * passing itself for both in initialize.
 */
public class ChecklistPresenterImpl extends BasePresenter<ChecklistView, BinderFlow> implements
        FlowController.ChecklistTaskListener, FlowController.ChecklistListener, ChecklistPresenter {
    private static final String TAG = "m";
    /**
     * Null until attachData gets a non-null flow, and null again after release; every request
     * method checks it and does nothing when it is null.
     */
    private FlowController checklistController;
    /**
     * The checklist on screen: the last element of the list loaded by subscribeChecklists. The
     * controller's checklist notifications compare against it by reference.
     */
    private Checklist checklist;
    /**
     * Cached only for isTemplateExists. While it is still null, every name counts as new.
     */
    private List<ChecklistTemplate> templates;
    /**
     * Counts writes that report through createCallback. The batch paths increment it before each
     * request is sent, and each callback decrements it.
     */
    private AtomicInteger pendingCount = new AtomicInteger(0);

    private BinderFlow feed;

    /**
     * Package-private factory called once per attachData with a non-null flow; overriding it
     * changes which FlowController the presenter drives.
     */
    FlowController createManager() {
        return new FlowManager();
    }


    @Override
    public void attachData(BinderFlow data) {
        // Registers before the null check, so even a null flow leaves onSubscribeEvent receiving
        // bus events until release unregisters.
        BusProvider.getBus().register(this);
        if (data == null)
            return;
        this.feed = data;
        checklistController = createManager();
        checklistController.initialize(data, null, null, this, this);
    }

    @Override
    public void release() {
        super.release();
        if (checklistController != null) {
            // Unsubscribes the controller's subscriptions before dropping the reference.
            checklistController.unsubscribeAll();
            checklistController = null;
        }
        this.checklist = null;
        this.templates = null;
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void attachView(ChecklistView view) {
        super.attachView(view);
        this.view = view;
        // Both loads only run if attachData already built the controller, so attachData has to
        // come first.
        subscribeChecklists();

        if(checklistController != null) {
            // On success the template list replaces the cache; errors are ignored and leave the
            // previous value.
            checklistController.subscribeChecklistTemplates(new ApiCallbacks.Callback<List<ChecklistTemplate>>() {
                public void onCompleted(List<ChecklistTemplate> response) {
                    handleTemplates(response);
                }

                public void handleTemplates(List<ChecklistTemplate> response) {
                    ChecklistPresenterImpl.this.templates = response;
                }
                public void onError(int errorCode, String message) {
                }
            });
        }
    }

    /**
     * Drops local edits by loading the checklists again, which shows the last checklist and its
     * tasks afresh.
     */
    @Override
    public void cancelEdit() {
        Log.i(TAG, "reload");
        // reload
        subscribeChecklists();
    }

    /**
     * On an empty or null answer, loading ends and the view gets showChecklistTasks(null, null).
     * Otherwise loading stays shown and the call chains into subscribeChecklistTasks, whose answer
     * hides it.
     */
    private void subscribeChecklists() {
        Log.i(TAG, "subscribeChecklists");
        if (checklistController != null) {
            showLoading();
            checklistController.subscribeChecklists(new ApiCallbacks.Callback<List<Checklist>>() {
                public void onCompleted(List<Checklist> response) {
                    handleChecklists(response);
                }

                public void handleChecklists(List<Checklist> response) {
                    if (response == null || response.isEmpty()) {
                        hideLoading();
                        if (view != null)
                            view.showChecklistTasks(null, null);
                    } else {
                        // TODO if there are more than 1 task list in one flow?
                        // show the last one.
                        checklist = response.get(response.size() - 1);
                        // Example: with three checklists, the one at index 2 is kept in the field
                        // and its tasks are requested.
                        subscribeChecklistTasks(checklist);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "subscribeChecklists errorCode = {}, message = {}", errorCode, message);
                    hideLoading();
                }
            });
        }
    }

    /**
     * Uses the checklist parameter captured by the callback, so the view receives the same
     * checklist whose tasks were requested.
     */
    private void subscribeChecklistTasks(final Checklist checklist) {
        Log.i(TAG, "subscribeChecklistTasks");
        if (checklistController != null) {
            showLoading();
            checklistController.subscribeChecklistTasks(checklist, new ApiCallbacks.Callback<List<ChecklistTask>>() {

                public void onCompleted(List<ChecklistTask> response) {
                    handleChecklistTasks(response);
                }

                public void handleChecklistTasks(List<ChecklistTask> response) {
                    hideLoading();
                    if(view != null)
                        view.showChecklistTasks(checklist,response);                }

                public void onError(int errorCode, String message) {
                    Log.e(TAG,"subscribeChecklistTasks errorCode = {}, message = {}",errorCode,message);
                    hideLoading();
                }
            });

        }
    }

    /**
     * Only detaches the view; the controller and the bus registration stay until release.
     */
    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Creates the checklist and then one task for each item. With no items, loading ends at once
     * and the view gets showEmpty.
     */
    @Override
    public void createChecklist(final String name, List<String> users, final List<EntityItem> items) {
        if (checklistController != null) {
            showLoading();
            checklistController.createChecklist(name, users, new ApiCallbacks.Callback<Checklist>() {
                @Override
                public void onCompleted(Checklist checklist) {
                    handleChecklistCreated(checklist);
                }

                public void handleChecklistCreated(Checklist checklist) {
                    // Tasks go through addChecklistTasks, so the shared pendingCount callback
                    // decides when the batch ends.
                    if(items != null && !items.isEmpty())
                        addChecklistTasks(checklist,items);
                    else {
                        hideLoading();
                        if (view != null)
                            view.showEmpty();
                    }
                }
                public void onError(int errorCode, String message) {
                    Log.e(TAG,"createCheckList errorCode = {}, message = {}",errorCode,message);
                    hideLoading();
                }
            });
        }

        // Runs right after the request is sent, not after it succeeds. Saves the name and item
        // texts as a template unless that name is already cached.
        createTemplate(name, items);
    }


    /**
     * Reports through createCallback, so the caller must count it in pendingCount first.
     */
    private void updateChecklist(Checklist checklist, String name, List<String> users) {
        if (checklistController != null) {
            showLoading();
            checklistController.updateChecklist(checklist, name, users, createCallback());
        }
    }

    /**
     * Shows no loading indicator. Success gives showDeleted; errors are only logged.
     */
    @Override
    public void deleteChecklist(Checklist checklist) {
        if (checklistController != null && checklist != null) {
            checklistController.deleteChecklist(checklist, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    handleDeleted(aVoid);
                }

                public void handleDeleted(Void aVoid) {
                    if(view != null)
                        view.showDeleted();
                }
                public void onError(int errorCode, String message) {
                    Log.e(TAG,"deleteChecklist errorCode = {}, message = {}",errorCode,message);
                }
            });
        }
    }

    /**
     * Sends one request per change and counts each one before sending. Example: a new name, two
     * added items and one removed item make four requests, and whichever answer arrives fourth
     * takes the count from 1 to 0 and ends the batch.
     */
    @Override
    public void updateChecklist(Checklist checklist, String name, List<String> users, List<EntityItem> addedItems, List<EntityItem> updatedItems, List<EntityItem> removedItems) {
        if (checklist == null) {
            return;
        }

        // updated title
        if (!TextUtils.equals(checklist.getName(), name)) {
            // Users are only sent along with a changed name. A change of users alone sends
            // nothing.
            pendingCount.incrementAndGet();
            updateChecklist(checklist, name, users);
        }

        if (addedItems != null && !addedItems.isEmpty()) {
            for (EntityItem item : addedItems) {
                pendingCount.incrementAndGet();
                createChecklistTask(checklist, item);
            }
        }

        if (updatedItems != null && !updatedItems.isEmpty()) {
            for (EntityItem item : updatedItems) {
                pendingCount.incrementAndGet();
                updateItem(item);
            }
        }

        if (removedItems != null && !removedItems.isEmpty()) {
            for (EntityItem item : removedItems) {
                pendingCount.incrementAndGet();
                deleteItem(checklist, item);
            }
        }

        // No request is outstanding (none was sent here), so the batch ends at once with
        // showEmpty.
        if (pendingCount.get() == 0 && view != null) {
            view.showEmpty();
        }
    }

    /**
     * Returns without sending anything for a null checklist or missing items. Otherwise each item
     * is counted before its request.
     */
    private void addChecklistTasks(Checklist checklist, List<EntityItem> items) {
        if (checklist == null || items == null || items.isEmpty())
            return;

        for (EntityItem item : items) {
            pendingCount.incrementAndGet();
            createChecklistTask(checklist, item);
        }
    }

    /**
     * Sends the item's text and labels. The caller must already have counted this request in
     * pendingCount.
     */
    private void createChecklistTask(Checklist checklist, EntityItem item) {
        if (checklistController != null) {
            showLoading();
            checklistController.createChecklistTask(checklist, item.getText(), item.getLabels(), createCallback());
        }
    }

    /**
     * Writes the text, labels and checked state of the item's entity. The result decrements
     * pendingCount through createCallback.
     */
    @Override
    public void updateItem(EntityItem item) {
        if (checklistController != null) {
            showLoading();
            checklistController.updateChecklistTask(item.getEntity(), item.getText(), item.getLabels(), item.isChecked(), createCallback());
        }
    }

    /**
     * Deletes the item's entity from the given checklist. The result decrements pendingCount
     * through createCallback.
     */
    @Override
    public void deleteItem(Checklist checklist, EntityItem item) {
        if (checklistController != null) {
            showLoading();
            checklistController.deleteChecklistTask(checklist, item.getEntity(), createCallback());
        }
    }

    /**
     * Shared by batched writes. Every result decrements pendingCount and every error shows its
     * message. When the count reaches zero or below, loading ends and the view shows showEmpty()
     * or showError(), depending on how that last call ended.
     */
    protected ApiCallbacks.Callback<Void> createCallback() {
        return new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                if (pendingCount.decrementAndGet() <= 0) {
                    hideLoading();
                    if (ChecklistPresenterImpl.this.view != null) {
                        ChecklistPresenterImpl.this.view.showEmpty();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                // Every failure shows its message, but the final view call depends only on the
                // last answer. Example: of three writes, the first fails (message shown, count 2),
                // then two succeed, and the last one calls showEmpty.
                showErrorMessage(message);

                if (pendingCount.decrementAndGet() <= 0) {
                    hideLoading();
                    if (ChecklistPresenterImpl.this.view != null) {
                        ChecklistPresenterImpl.this.view.showError();
                    }
                }
            }
        };
    }


    /**
     * Only reloads when no checklist is shown yet, so a newly created first checklist appears.
     * Additions while one is shown change nothing.
     */
    @Override
    public void onChecklistsAdded(List<Checklist> list) {
        Log.i(TAG, "onChecklistsCreated");

        if(checklist == null) {
            cancelEdit();
        }
    }

    /**
     * Matches by reference, so only the same object as the shown checklist triggers showUpdated.
     */
    @Override
    public void onChecklistsUpdated(List<Checklist> list) {
        Log.i(TAG, "onChecklistsUpdated");
        for(Checklist update : list) {
            if(update == this.checklist) {
                if(this.view != null)
                    this.view.showUpdated();
            }
        }
    }

    /**
     * Matches by reference; showRemoved fires only if the shown checklist object is in the list.
     */
    @Override
    public void onChecklistsDeleted(List<Checklist> list) {
        Log.i(TAG, "onChecklistsDeleted");
        for(Checklist delete : list) {
            if(delete == checklist) {
                if(this.view != null)
                    this.view.showRemoved();
            }
        }
    }

    /**
     * Task changes are passed to the view as they come, with no check of which checklist they
     * belong to.
     */
    @Override
    public void onChecklistTasksAdded(List<ChecklistTask> tasks) {
        Log.i(TAG,"onChecklistTasksCreated");
        if(view != null)
            view.addTasks(tasks);
    }

    @Override
    public void onChecklistTasksUpdated(List<ChecklistTask> tasks) {
        Log.i(TAG,"onChecklistTasksUpdated");
        if(view != null)
            view.updateTasks(tasks);
    }

    @Override
    public void onChecklistTasksDeleted(List<ChecklistTask> tasks) {
        Log.i(TAG,"onChecklistTasksDeleted");
        if(view != null)
            view.removeTasks(tasks);
    }

    /**
     * Sends only the checked flag, with null text and labels. Its own callback leaves pendingCount
     * untouched, so it never ends a batch.
     */
    @Override
    public void setItemChecked(EntityItem item, boolean checked) {
        if (checklistController != null) {
            showLoading();
            this.checklistController.updateChecklistTask(item.getEntity(), null, null, checked, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    handleCompleted(aVoid);
                }

                public void handleCompleted(Void aVoid) {
                    hideLoading();
                }

                @Override
                public void onError(int errorCode, String message) {
                    hideLoading();
                    Log.e(TAG, "completedChecklistTask onError: errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * Creates a single task with its own callback outside pendingCount; the callback only hides
     * loading.
     */
    @Override
    public void addTask(Checklist checklist, String name, List<String> users) {
        if (checklistController != null) {
            showLoading();
            this.checklistController.createChecklistTask(checklist, name, users, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    handleCompleted(aVoid);
                }

                public void handleCompleted(Void aVoid) {
                    hideLoading();
                }

                @Override
                public void onError(int errorCode, String message) {
                    hideLoading();
                }
            });
        }
    }

// for checklist templates
    private void createTemplate(String name,List<EntityItem> items) {
        // Skips empty names and names already among the cached templates.
        if (TextUtils.isEmpty(name)) {
            return;
        }

        if (isTemplateExists(name)) {
            return;
        }

        // Stays null when there are no items. Example: items with texts "a" and "b" give the array
        // {"a", "b"} in item order.
        String[] names = null;
        if (items != null && !items.isEmpty()) {
            names = new String[items.size()];
            for(int i=0; i< items.size() ;i++) {
                names[i] = items.get(i).getText();
            }
        }

        createChecklistTemplate(name,names);
    }

    /**
     * Shows no loading indicator, and both the result and any error are ignored.
     */
    private void createChecklistTemplate(String name, String[] items) {
        if (checklistController != null) {
            this.checklistController.createChecklistTemplate(name, items, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    handleCompleted(aVoid);
                }
                public void handleCompleted(Void aVoid) {}

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }
    }

    /**
     * Exact match on the name using TextUtils.equals. Returns false while no templates have
     * loaded.
     */
    private boolean isTemplateExists(String name) {
        if (templates == null) {
            return false;
        }
        for (ChecklistTemplate template : templates) {
            if (TextUtils.equals(template.getName(), name)) {
                return true;
            }
        }

        return false;
    }

    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        // Only events of type 196 are handled, and their data is cast to ChecklistTemplate. A null
        // template or a missing view skips the call.
        if (event.getType() == 196) {
            ChecklistTemplate template = (ChecklistTemplate) event.getData();
            if (view != null && template != null) {
                view.onTemplateSelected(template);
            }
        }
    }

}
