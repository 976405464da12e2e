package com.belrazo.binder.ui.flow.todo;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.TaskReference;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.ApiRequest;
import com.belrazo.binder.model.service.BinderApi;
import com.belrazo.binder.model.service.TodoManager;
import com.belrazo.binder.model.service.TodoModel;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.flow.FlowFeedPresenter;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of a todo: its details, attachments and comments.
 */
public class TodoPresenter extends FlowFeedPresenter<TodoView, BinderTodo> implements BinderApi.BinderListener {
    private static final String TAG = "g";

    /**
     * Created by initInteractor for the current baseObject and replaced on every call; null until
     * the first one.
     */
    private BinderApi binderApi;
    /**
     * Set by copyOrMoveTo and read in processEvent after a successful copy, where true adds
     * removal of this to-do.
     */
    private boolean isMove;
    /**
     * When true, setLoading fetches a fresh copy of the to-do before showing it, instead of using
     * baseObject as it stands.
     */
    private boolean needsReload = false;

    @Override
    public void attachView(TodoView view) {
        super.attachView(view);
    }

    @Override
    public void setLoading(boolean directlyReload) {
        super.setLoading(directlyReload);
        //load the real todo
        if (needsReload) {
            // Only the binder id is needed to list that binder's to-dos, so a bare Binder carrying
            // just that id is bound.
            ApiRequest apiRequest = new TodoManager();
            Binder board = new Binder();
            board.setObjectId(baseObject.getBinderId());
            apiRequest.bind(board, null);
            apiRequest.retrieveAllTodos(new ApiCallbacks.Callback<List<AbsTodo>>() {

                @Override
                public void onCompleted(List<AbsTodo> response) {
                    onSuccess(response);
                }

                public void onSuccess(List<AbsTodo> response) {
                    Log.i(TAG, "onCompleted called with: response = {}", response);
                    boolean found = false;
                    // The first BinderTodo whose sequence equals the current one replaces
                    // baseObject, and other AbsTodo kinds are skipped. For example, with current
                    // sequence 7 and a list holding a non-BinderTodo with sequence 7, then
                    // BinderTodos with sequences 3 and 7, the last item is chosen.
                    for (AbsTodo todo : response) {
                        if (todo instanceof BinderTodo) {
                            if (todo.getSequence() == baseObject.getSequence()) {
                                found = true;
                                baseObject = (BinderTodo) todo;
                                break;
                            }
                        }
                    }
                    if (found) {
                        showFlowDialog();
                    } else {
                        Log.e(TAG, "Can't find the real BinderTodo");
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // A failed reload is only logged; nothing is shown.
                    Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        } else {
            showFlowDialog();
        }
    }

    private void showFlowDialog() {
        if (view != null) {
            view.showTodo(baseObject);
        }
        // Order matters: initInteractor must create binderApi before loadAttachmentsList, which
        // does nothing while binderApi is null.
        initInteractor();
        loadAttachmentsList();
    }

    /**
     * Listener callbacks can arrive after the view is detached, hence the null check. All three
     * member callbacks only refresh the attachment list. The binder's member callbacks share these
     * names, so the raw-typed methods take both and hand the binder's on to the base presenter.
     */
    @Override
    public void onMembersAdded(List attachments) {
        super.onMembersAdded(attachments);
        Log.i(TAG, "onAttachmentsCreated: attachments={}", attachments);
        if (view != null) {
            view.refreshAttachments();
        }
    }

    @Override
    public void onMembersUpdated(List attachments) {
        super.onMembersUpdated(attachments);
        Log.i(TAG, "onAttachmentsUpdated: attachments={}", attachments);
        if (view != null) {
            view.refreshAttachments();
        }
    }

    @Override
    public void onMembersRemoved(List attachments) {
        super.onMembersRemoved(attachments);
        Log.i(TAG, "onAttachmentsDeleted: attachments={}", attachments);
        if (view != null) {
            view.refreshAttachments();
        }
    }

    @Override
    public void onReset() {
        // A reset refreshes both the comment feeds and the attachment list.
        if (view != null) {
            view.onFeedsChanged();
            view.refreshAttachments();
        }
    }

    /**
     * The to-do's comments: they reach the view as the flow's activities do.
     */
    @Override
    public void onItemsAdded(List<Feed> feeds) {
        onActivitiesAdded(feeds);
    }

    @Override
    public void onItemsUpdated(List<Feed> feeds) {
        onActivitiesUpdated(feeds);
    }

    @Override
    public void onItemsRemoved(List<Feed> feeds) {
        onActivitiesDeleted(feeds);
    }

    @Override
    public void onLoading() {
        if (view != null) {
            // The loading callback is reported to the view through onTodoCopied.
            view.onTodoCopied();
        }
    }

    @Override
    public void onLoaded() {
        if (view != null) {
            // Pushes the due date of baseObject into the view when loading ends.
            view.setDueDate(baseObject.getDueDate());
        }
    }

    @Override
    public void completeTodo(final boolean isCompleted) {
        Log.i(TAG, "completeTodo: isCompleted={}", isCompleted);
        // Loading is shown before the call, and hideProgress runs on both success and error.
        showLoading();
        if (binderApi != null) {
            binderApi.setFlag(isCompleted, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    onSuccess(response);
                }

                public void onSuccess(Void response) {
                    if (view != null) {
                        view.hideProgress();
                    }

                    // Bus subscribers learn of the change through event type 188 when the to-do
                    // was completed and 189 when it was marked not completed, with baseObject as
                    // data.
                    BusEvent event = new BusEvent(isCompleted ? 188 : 189);
                    event.setData(baseObject);
                    BusProvider.getBus().post(event);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "completeTodo: errorCode={}, message={}");
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void flagTodo(final boolean isFlag) {
        Log.i(TAG, "flagTodo: isFlag={}", isFlag);
        showLoading();
        if (binderApi != null) {
            // The callback comes from the base presenter's newCallback, tagged with this class's
            // log tag.
            binderApi.setEnabled(isFlag, newCallback(Void.class, TAG));
        }
    }

    BinderApi createTodoModel() {
        return new TodoModel();
    }

    private void initInteractor() {
        if (baseObject != null) {
            if (binderApi != null) {
                // refresh is called on any previous instance before the reference is overwritten
                // by a new one.
                binderApi.refresh();
            }

            binderApi = createTodoModel();
            // This presenter is registered as the listener for baseObject on the new instance
            // before its members are listed.
            binderApi.attachListener(baseObject, this);
            binderApi.listMembers(null);
        } else {
            // Without a base object, any previous binderApi is kept as it was.
            Log.w(TAG, "initTodoInteractor: no base object!");
        }

    }

    public void copyOrMoveTo(final boolean isMove) {
        Log.i(TAG, "copyOrMoveTo: isMove={}", isMove);
        // Remembered for processEvent, which decides after a successful copy whether to also
        // remove this to-do.
        this.isMove = isMove;
        if (view != null) {
            view.setCopyOrMoveMode(isMove);
        }
    }

    public void refreshLoadingState() {
        Log.i(TAG, "delete");
        if (binderApi != null) {
            showLoading();
            // Loading is shown only when there is an API to call; removeAll then reports through
            // the shared callback.
            binderApi.removeAll(newCallback(Void.class, TAG));
        }
    }

    @Subscribe
    public void processEvent(BusEvent event) {
        // Only bus events of type 180 are handled, and their data must be the target UserBoard,
        // because the cast throws for any other type.
        if (event.getType() == 180) {
            showLoading();
            UserBoard targetBinder = (UserBoard) event.getData();
            Log.i(TAG, "ACTION_TODO_COPY_MOVE: targetBinder={}", targetBinder);
            if (binderApi != null) {
                // The to-do is first applied to the target binder with updateItem; for a move, the
                // same API then removes it with removeAll. If removeAll fails, the copy already
                // made remains and the error message is shown.
                binderApi.updateItem(targetBinder, new ApiCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        onSuccess(response);
                    }

                    public void onSuccess(Void response) {
                        Log.i(TAG, "copyTodo: success");
                        if (isMove) {
                            binderApi.removeAll(new ApiCallbacks.Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    onSuccess(response);
                                }

                                public void onSuccess(Void response) {
                                    Log.i(TAG, "onCompleted called with: response = {}", response);
                                    hideLoading();
                                    if (view != null) {
                                        // A finished move reports onTodoCopied and then
                                        // onTodoMoved; a plain copy reports only onTodoCopyDone.
                                        view.onTodoCopied();
                                        view.onTodoMoved();
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMessage);
                                    hideLoading();
                                    showErrorMessage(errorMessage);
                                }
                            });
                        } else {
                            hideLoading();
                            if (view != null) {
                                view.onTodoCopyDone();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "copyTodo: errorCode = {}, message = {}", errorCode, errorMessage);
                        hideLoading();
                        showErrorMessage(errorMessage);
                    }
                });
            }
        }
    }

    public void deleteAttachment(final TaskReference attachment) {
        Log.i(TAG, "deleteTodoAttachment: attachment={}", attachment);
        if (view != null) {
            // Progress is shown before the request, and the request completes through the base
            // presenter's newCallback.
            view.showProgress();
        }
        if (binderApi != null) {
            binderApi.removeMember(attachment, newCallback(Void.class, TAG));
        }
    }

    @Override
    public void sendTextMessage(String message, List<String> extraIds) {
        if (binderApi != null) {
            // A text comment passes the message and extra ids, with no pending comment and a
            // duration of 0; the outcome is only logged.
            binderApi.createBinder(message, extraIds, null, 0, new ApiCallbacks.Callback<FeedItem>() {
                @Override
                public void onCompleted(FeedItem response) {
                    onSuccess(response);
                }

                public void onSuccess(FeedItem response) {
                    Log.i(TAG, "Todo createComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "Todo createComment(), errorCode={}, message={}",
                            errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void sendPendingComment(String pendingComment, long duration, String extraId) {
        if (binderApi != null) {
            // A pending comment reuses createBinder with the message and ids set to null and the
            // pending text and duration filled in instead.
            binderApi.createBinder(null, null, pendingComment, duration, new ApiCallbacks.Callback<FeedItem>() {
                @Override
                public void onCompleted(FeedItem response) {
                    onSuccess(response);
                }

                public void onSuccess(FeedItem response) {
                    Log.i(TAG, "Todo createComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "Todo createComment(), errorCode={}, message={}",
                            errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void uploadFile(BinderFolder folder, String fullPath) {
        // A null or empty path is rejected before any File is built.
        if (TextUtils.isEmpty(fullPath)) {
            Log.e(TAG, "uploadFile path is null");
            return;
        }
        if (fileImportInteractor != null) {
            File file = new File(fullPath);
            // The upload is named after the last path segment, so a/b/plan.pdf uploads as
            // plan.pdf.
            String name = file.getName();
            // The request returned by uploadResourceFile goes to handleCreateFileResponse. The
            // importing dialog is dismissed on either outcome, and errors are also passed to
            // view.onError.
            handleCreateFileResponse(fileImportInteractor.uploadResourceFile(null, fullPath, name, true, new ApiCallbacks.Callback<BinderFile>() {

                @Override
                public void onCompleted(BinderFile response) {
                    onSuccess(response);
                }

                public void onSuccess(BinderFile response) {
                    Log.i(TAG, "uploadResourceFile onCompleted");
                    if (view != null) {
                        view.dismissImportingDialog();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "uploadResourceFile onError(), errorCode={}, message={}", errorCode, errorMessage);
                    if (view != null) {
                        view.dismissImportingDialog();
                    }

                    if (view != null) {
                        view.onError(errorCode, errorMessage);
                    }

                }
            }));
        }
    }

    @Override
    protected void createReferences(List<BinderFile> docs, List<BinderPage> pages) {
        if (binderApi != null) {
            // Documents and pages are merged into one list, documents first: two documents and one
            // page become doc1, doc2, page1.
            List<Entity> entities = new ArrayList<>();

            if (docs != null && !docs.isEmpty()) {
                for (BinderFile doc : docs) {
                    entities.add(doc);
                }
            }

            if (pages != null && !pages.isEmpty()) {
                for (BinderPage page : pages) {
                    entities.add(page);
                }
            }

            // With nothing to attach, as when both lists are null or empty, the request is skipped
            // and an error is logged.
            if (entities.isEmpty()) {
                Log.e(TAG, "Todo createAttachments refs can not be null");
                return;
            }

            binderApi.reorderItems(entities, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    onSuccess(response);
                }

                public void onSuccess(Void response) {
                    Log.i(TAG, "Todo createAttachments onCompleted called with: response = {}", response);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "Todo createAttachments onError called with: errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    public void updateTodoComment(Feed feed, String message, List<String> extraIds) {
        // A null feed is ignored. binderApi is used without a null check, so this must only run
        // after initInteractor.
        if (feed == null) {
            return;
        }
        binderApi.shareBinder(feed.getTodoComment(), message, extraIds, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                onSuccess(response);
            }

            public void onSuccess(Void response) {
                Log.i(TAG, "Todo updateTodoComment(), completed.");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "Todo updateTodoComment(), errorCode={}, message={}",
                        errorCode, errorMessage);
            }
        });
    }

    public void deleteComment(Feed feed) {
        // As with comment edits, a null feed is ignored and binderApi must already exist.
        if (feed == null) {
            return;
        }
        binderApi.deleteBinder(feed.getTodoComment(), new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                onSuccess(response);
            }

            public void onSuccess(Void response) {
                Log.i(TAG, "Todo deleteComment(), completed.");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "Todo deleteComment(), errorCode={}, message={}",
                        errorCode, errorMessage);
            }
        });
    }

    @Override
    public void assignTo(final Member newAssignee) {
        Log.i(TAG, "assignTo: newAssignee={}, mBaseObject={}", newAssignee, baseObject);
        if (binderApi != null && baseObject != null) {
            // The assignee counts as changed when it is cleared or replaced by an unequal member;
            // && binds tighter than ||, so the second half needs a non-null new assignee. Current
            // A with new null clears, current A with new B reassigns, and current A with new A, or
            // null with null, sends nothing.
            boolean isAssigneeDeleted = newAssignee == null && baseObject.getAssignee() != null;
            boolean isAssigneeChanged = isAssigneeDeleted || newAssignee != null && !newAssignee.equals(baseObject.getAssignee());
            Log.i(TAG, "assignTo: changed={}", isAssigneeChanged);
            if (isAssigneeChanged) {
                // newAssignee is null here in the clearing case and is passed on as it is.
                binderApi.saveProfile(newAssignee, new ApiCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        onSuccess(response);
                    }

                    public void onSuccess(Void response) {
                        Log.i(TAG, "assignTo: success");
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "assignTo: errorCode={}, message={}", errorCode, errorMessage);
                    }
                });
            }
        } else {
            Log.i(TAG, "assignTo: assignee is not changed!");
        }
    }

    @Override
    public void setRemindMe(final long dtRemind) {
        Log.i(TAG, "setRemindMe: timeInMillis={}", dtRemind);
        if (binderApi != null) {
            // The reminder time in milliseconds goes to restoreItem, and the outcome is only
            // logged.
            binderApi.restoreItem(dtRemind, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    onSuccess(response);
                }

                public void onSuccess(Void response) {
                    Log.i(TAG, "setRemindMe: success");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "setRemindMe: errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        } else {
            Log.w(TAG, "setRemindMe: remind date is not changed!");
        }
    }

    private void loadAttachmentsList() {
        if (binderApi != null) {
            // The returned feeds go to view.setFeeds; errors are dropped, so a failed load leaves
            // the view as it was.
            binderApi.listItems(new ApiCallbacks.Callback<List<Feed>>() {
                @Override
                public void onCompleted(List<Feed> response) {
                    onSuccess(response);
                }

                public void onSuccess(List<Feed> response) {
                    if (view != null) {
                        view.setFeeds(response);
                    }
                }


                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }
    }

    @Override
    public void setDueDate(final long dueDate) {
        if (binderApi != null) {
            // The due date is sent through removeItem; success hides loading, and an error is only
            // logged.
            binderApi.removeItem(dueDate, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    onSuccess(response);
                }

                public void onSuccess(Void response) {
                    hideLoading();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "setDueDate errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void addTodoUsers(String title, List<String> userIds) {
        if (binderApi != null) {
            // Only the title is forwarded, to renameItem; a successful rename triggers nothing
            // further here.
            binderApi.renameItem(title, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    onSuccess(response);
                }

                public void onSuccess(Void response) {

                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "updateName errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void setTodoTitle(String message) {
        if (binderApi != null) {
            // The message goes to removeTag, and only errors are logged.
            binderApi.removeTag(message, new ApiCallbacks.Callback<Void>() {

                @Override
                public void onCompleted(Void response) {
                    onSuccess(response);
                }

                public void onSuccess(Void response) {

                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "updateNote errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Takes effect on the next setLoading call.
     */
    public void setNeedsReload(boolean needsReload) {
        this.needsReload = needsReload;
    }
}
