package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.TaskReference;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.ApiRequest;
import com.belrazo.binder.model.service.BinderApi;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.service.TodoManager;
import com.belrazo.binder.model.service.TodoModel;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TodoDetailPresenter extends BasePresenter<TodoDetailActionListener, BinderTodo> implements BinderApi.BinderListener, TodoDetailView {
    private static final String TAG;
    private BinderTodo todo;
    private BinderApi todoModel;
    private BinderInteractor binderLoader;
    private boolean canWrite;
    private String binderId;
    private String itemId;
    /**
     * Bus events whose extras hold a different arg_start_from_tag are ignored; the default is 2.
     */
    private int startFromTag = 2;

    static {
        TAG = "d";
    }

    /**
     * Each call returns a new instance. rebindModel and loadTodoDetails depend on this to replace
     * the old model or loader.
     */
    BinderApi createTodoModel() {
        return new TodoModel();
    }

    BinderInteractor createBinderLoader() {
        return new BinderModelImpl();
    }

    ApiRequest createActivityModel() {
        return new TodoManager();
    }

    private void rebindModel() {
        if (this.todoModel != null) {
            this.todoModel.refresh();
        }

        this.todoModel = this.createTodoModel();
        this.todoModel.attachListener(this.todo, this);
    }

    private void refreshTodo() {
        if (this.view != null) {
            this.view.onTodoLoaded(this.todo);
        }

    }

    private void loadAttachments() {
        if (this.view != null) {
            // The response goes to the view unchanged, whether empty or null.
            this.todoModel.listMembers(new ApiCallbacks.Callback<List<TaskReference>>() {
                @Override
                public void onCompleted(List<TaskReference> response) {
                    Log.d(TodoDetailPresenter.TAG, "onCompleted called with: response = {}", response);
                    if (TodoDetailPresenter.this.view != null) {
                        TodoDetailPresenter.this.view.onAttachmentsLoaded(response);
                    }

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TodoDetailPresenter.TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                    TodoDetailPresenter.this.showErrorMessage(message);
                }
            });
        }
    }

    private void loadActivities() {
        if (TodoDetailPresenter.this.todo.isDeleted()) {
            return;
        }
        if (this.view != null) {
            this.todoModel.listItems(new ApiCallbacks.Callback<List<Feed>>() {
                @Override
                public void onCompleted(List<Feed> response) {
                    Log.d(TodoDetailPresenter.TAG, "subscribeActivities - onCompleted called with: response = {}", response);
                    if (response != null && !response.isEmpty() && TodoDetailPresenter.this.view != null) {
                        // Only the newest feed and the total count reach the view. For 5 feeds it
                        // sends feeds[4] and 5; an empty or null response sends nothing.
                        TodoDetailPresenter.this.view.onLatestActivityLoaded(response.get(response.size() - 1), response.size());
                    }

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TodoDetailPresenter.TAG, "subscribeActivities - onError called with: errorCode = {}, message = {}", errorCode, message);
                    TodoDetailPresenter.this.showErrorMessage(message);
                }
            });
        }
    }

    private void loadAll() {
        this.rebindModel();
        this.refreshTodo();
        this.loadAttachments();
        this.loadActivities();
    }

    @Override
    public void attachData(BinderTodo todo) {
        this.todo = todo;
        if (this.todo != null) {
            this.loadTodoDetails();
        }

        BusProvider.getBus().register(this);
    }

    @Override
    public void attachView(TodoDetailActionListener view) {
        super.attachView(view);
        // If data was attached first, loading starts now. Otherwise setLoading starts it once the
        // binder has loaded.
        if (this.todo != null) {
            this.loadAll();
        }

    }

    @Override
    public void release() {
        // Both models are dropped so later callbacks and actions no longer reach them.
        super.release();
        if (this.todoModel != null) {
            this.todoModel.refresh();
            this.todoModel = null;
        }

        if (this.binderLoader != null) {
            this.binderLoader.release();
            this.binderLoader = null;
        }

        BusProvider.getBus().unregister(this);
    }

    @Override
    public void setCompleted(boolean isCompleted) {
        Log.d(TAG, "completeTodo called with: isCompleted = {}", isCompleted);
        this.showLoading();
        this.todoModel.setFlag(isCompleted, this.newCallback(Void.class, TAG));
    }

    @Override
    public void setFavorite(boolean isFlag) {
        Log.d(TAG, "flagTodo called with: isFlag = {}", isFlag);
        this.showLoading();
        this.todoModel.setEnabled(isFlag, this.newCallback(Void.class, TAG));
    }

    /**
     * Only asks the view to confirm. confirmDeleteTodo does the actual removal.
     */
    @Override
    public void deleteTodo() {
        Log.d(TAG, "onDeleteClick");
        if (this.view != null) {
            this.view.showDeleteConfirmDialog();
        }
    }

    @Override
    public void confirmDeleteTodo() {
        this.showLoading();
        this.todoModel.removeAll(this.newCallback(Void.class, TAG));
    }

    @Override
    public void setDueDate(long time) {
        Log.d(TAG, "setDueDate called with: time = {}", time);
        // An unchanged due date returns without a request or a loading indicator.
        if (time == this.todo.getDueDate()) {
            Log.i(TAG, "No update found and return now.");
        } else {
            this.showLoading();
            this.todoModel.removeItem(time, this.newCallback(Void.class, TAG));
        }
    }

    @Override
    public void setReminder(long time) {
        Log.d(TAG, "setRemindMe called with: time = {}", time);
        // An unchanged reminder time returns without a request.
        if (time == this.todo.getMyReminderTime()) {
            Log.i(TAG, "No update found and return now.");
        } else {
            this.showLoading();
            this.todoModel.restoreItem(time, this.newCallback(Void.class, TAG));
        }
    }

    @Override
    public void updateName(String name) {
        Log.d(TAG, "updateName called with: name = {}", name);
        this.showLoading();
        // Uses its own callback, which hides the loading indicator on both success and error.
        this.todoModel.renameItem(name, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                TodoDetailPresenter.this.hideLoading();
            }

            @Override
            public void onError(int errorCode, String message) {
                TodoDetailPresenter.this.hideLoading();
                TodoDetailPresenter.this.showErrorMessage(message);
            }
        });
    }

    @Override
    public void copyOrMove(boolean canWrite) {
        // Stored for event 110, which arrives after the user picks the target binder.
        this.canWrite = canWrite;
        if (this.view != null) {
            this.view.selectTargetBinder();
        }

    }

    @Override
    public void deleteAttachment(TaskReference attachment) {
        this.showLoading();
        this.todoModel.removeMember(attachment, this.newCallback(Void.class, TAG));
    }

    /**
     * Any activity change reloads the whole activity list, whatever the payload. The next two
     * callbacks do the same.
     */
    @Override
    public void onItemsAdded(List<Feed> feeds) {
        Log.d(TAG, "onActivitiesCreated called with: feeds = {}", feeds);
        this.loadActivities();
    }

    @Override
    public void onItemsRemoved(List<Feed> feeds) {
        Log.d(TAG, "onActivitiesUpdated called with: feeds = {}", feeds);
        this.loadActivities();
    }

    @Override
    public void onItemsUpdated(List<Feed> feeds) {
        Log.d(TAG, "onActivitiesDeleted called with: feeds = {}", feeds);
        this.loadActivities();
    }

    /**
     * Any attachment change reloads the whole attachment list, whatever the payload. The next two
     * callbacks do the same.
     */
    @Override
    public void onMembersAdded(List<TaskReference> attachments) {
        Log.d(TAG, "onFlowAttachmentsCreated called with: attachments = {}", attachments);
        this.loadAttachments();
    }

    @Override
    public void onMembersRemoved(List<TaskReference> attachments) {
        Log.d(TAG, "onFlowAttachmentsUpdated called with: attachments = {}", attachments);
        this.loadAttachments();
    }

    @Override
    public void onMembersUpdated(List<TaskReference> attachments) {
        Log.d(TAG, "onFlowAttachmentsDeleted called with: attachments = {}", attachments);
        this.loadAttachments();
    }

    @Override
    public void onReset() {
        Log.d(TAG, "onTodoUpdated");
        this.refreshTodo();
    }

    /**
     * Closes the detail view and posts event 171. The event carries the item and binder ids
     * captured in loadTodoDetails, which may be null if no details were ever loaded.
     */
    @Override
    public void onLoading() {
        Log.d(TAG, "onTodoDeleted");
        if (this.view != null) {
            this.view.closeDetail();
        }

        BusEvent event = new BusEvent(171);
        if (this.todo != null) {
            Bundle bundle = new Bundle();
            bundle.putString("ItemId", this.itemId);
            bundle.putString("BinderId", this.binderId);
            event.setExtras(bundle);
        }

        BusProvider.getBus().post(event);
    }

    @Override
    public void onLoaded() {
        Log.d(TAG, "onTodoReminderUpdated");
        this.refreshTodo();
    }

    private void loadTodoDetails() {
        // The ids are captured here so onLoading can still report them later.
        this.binderId = this.todo.getBinderId();
        this.itemId = this.todo.getId();
        // The previous loader is released so that only one binder load reports to this presenter.
        if (this.binderLoader != null) {
            this.binderLoader.release();
        }
        this.binderLoader = this.createBinderLoader();
        this.binderLoader.setListeners(new BinderLoadCallback());
        // The result comes back through BinderLoadCallback.setLoading.
        this.binderLoader.switchBinderById(this.binderId, null);
    }

    @Subscribe
    public void processEvent(BusEvent event) {
        Bundle bundle = event.getExtras();
        // Events without extras or without the tag always pass. With startFromTag 2, an event
        // tagged 3 is dropped and one tagged 2 is handled.
        if (bundle != null && bundle.containsKey("arg_start_from_tag") && bundle.getInt("arg_start_from_tag") != this.startFromTag) {
            return;
        }

        int type = event.getType();
        switch (type) {
            // The event data must be a BinderTodo. The binder load restarts for it.
            case 108:
                this.todo = (BinderTodo) event.getData();
                this.loadTodoDetails();
                break;
            case 109:
                if (this.binderLoader != null) {
                    this.binderLoader.release();
                }

                if (this.view != null) {
                    this.view.onTodoDeleted();
                }
                break;
            case 110:
                this.showLoading();
                UserBoard userBoard = (UserBoard) event.getData();
                this.todoModel.updateItem(userBoard, new ApiCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.d(TodoDetailPresenter.TAG, "onCompleted called with: response = {}", response);
                        if (TodoDetailPresenter.this.canWrite) {
                            TodoDetailPresenter.this.todoModel.removeAll(new ApiCallbacks.Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    Log.d(TodoDetailPresenter.TAG, "onCompleted called with: response = {}", response);
                                    TodoDetailPresenter.this.hideLoading();
                                    if (TodoDetailPresenter.this.view != null) {
                                        TodoDetailPresenter.this.view.closeDetail();
                                        TodoDetailPresenter.this.view.onMoveSuccess();
                                    }

                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    Log.e(TodoDetailPresenter.TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                                    TodoDetailPresenter.this.hideLoading();
                                    TodoDetailPresenter.this.showErrorMessage(message);
                                }
                            });
                        } else {
                            TodoDetailPresenter.this.hideLoading();
                            if (TodoDetailPresenter.this.view != null) {
                                TodoDetailPresenter.this.view.onCopySuccess();
                            }
                        }

                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TodoDetailPresenter.TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                        TodoDetailPresenter.this.hideLoading();
                        TodoDetailPresenter.this.showErrorMessage(message);
                    }
                });
                break;
            case 113:
                // Every element must be a FileItem. Their entities are passed to reorderItems in
                // list order, and a null or empty list is ignored.
                List binderMembers = (List) event.getData();
                if (binderMembers != null && !binderMembers.isEmpty()) {
                    List entities = new ArrayList(binderMembers.size());
                    Iterator iterator = binderMembers.iterator();

                    while (iterator.hasNext()) {
                        FileItem fileItem = (FileItem) iterator.next();
                        entities.add(fileItem.getEntity());
                    }

                    this.todoModel.reorderItems(entities, new ApiCallbacks.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.d(TodoDetailPresenter.TAG, "onCompleted called with: response = {}", response);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TodoDetailPresenter.TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                            TodoDetailPresenter.this.showErrorMessage(message);
                        }
                    });
                }
        }

    }

    @Override
    public void setStartFromTag(int tag) {
        this.startFromTag = tag;
    }

    /**
     * Only setLoading acts; the other binder callbacks do nothing.
     */
    private class BinderLoadCallback implements BinderInteractor.BinderListener {
        @Override
        public void onThumbnailUpdated() {
        }

        @Override
        public void onMembersAdded(List<BoardMember> items) {
        }

        @Override
        public void onMembersRemoved(List<BoardMember> items) {
        }

        @Override
        public void onUserTyping(BoardMember member, long accessTime) {
        }

        @Override
        public void onMembersUpdated(List<BoardMember> members) {
        }

        @Override
        public void onBoardUpdated() {
        }

        @Override
        public void onUpToDate() {
        }

        @Override
        public void onBoardDeleted() {
        }

        @Override
        public void onFatalError(int errorCode, String message) {
        }

        @Override
        public void onError(int errorCode, String message) {
        }

        @Override
        public void onUserEntered(BinderInteractor.BinderEvent binderEvent) {
        }

        @Override
        public void setLoading(boolean upToDate) {
            Log.d(TodoDetailPresenter.TAG, "onBinderLoadSuccess called with: upToDate = {}, binderId = {}", upToDate, TodoDetailPresenter.this.todo.getBinderId());
            if (!TodoDetailPresenter.this.todo.getObjectId().equals(TodoDetailPresenter.this.todo.getBinderId())) {
                Log.d(TodoDetailPresenter.TAG, "Get the real binder todo now.");
                ApiRequest activityModel = TodoDetailPresenter.this.createActivityModel();
                Binder binder = new Binder();
                binder.setObjectId(TodoDetailPresenter.this.todo.getBinderId());
                // The activity model is bound to a new Binder that carries only the binder id.
                activityModel.bind(binder, null);
                activityModel.retrieveAllTodos(new ApiCallbacks.Callback<List<AbsTodo>>() {
                    @Override
                    public void onCompleted(List<AbsTodo> response) {
                        Log.d(TodoDetailPresenter.TAG, "onCompleted called with: response = {}", response);
                        boolean found = false;
                        // The response is iterated unchecked, so it must be non-null.
                        Iterator<AbsTodo> iterator = response.iterator();

                        while (iterator.hasNext()) {
                            AbsTodo todo = iterator.next();
                            if (todo instanceof BinderTodo && todo.getSequence() == TodoDetailPresenter.this.todo.getSequence()) {
                                found = true;
                                TodoDetailPresenter.this.todo = (BinderTodo) todo;
                                break;
                            }
                        }

                        if (found) {
                            TodoDetailPresenter.this.loadAll();
                        } else {
                            Log.e(TodoDetailPresenter.TAG, "Can\'t find the real BinderTodo");
                        }

                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // A failure is only logged, and the view is never loaded.
                        Log.e(TodoDetailPresenter.TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                    }
                });
            } else {
                TodoDetailPresenter.this.loadAll();
            }

        }
    }
}
