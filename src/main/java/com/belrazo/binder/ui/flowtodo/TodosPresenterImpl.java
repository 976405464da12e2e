/*
 * Loads one type of to-do for the list screen and handles opening them. attachData sets the type
 * and creates the repository. attachView refreshes the repository and starts the first fetch. Each
 * fetch reads the shared or the pending list depending on the type, keeps only BinderTodo entries
 * and drops any that have been hidden. Opening a to-do runs two async steps in order: a
 * BinderModelImpl syncs the to-do's binder, and once that reports it is loaded or up to date, the
 * to-do is read again by sequence and then either shown in detail or hidden as deleted.
 */
package com.belrazo.binder.ui.flowtodo;

import com.belrazo.binder.model.ParticipantEnums;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.BinderContentLoader;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.service.SharedListService;
import com.belrazo.binder.model.service.UserBindersManager;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TodosPresenterImpl extends BasePresenter<TodosView, String> implements TodosPresenter {
    private static final String TAG = "d";

    /**
     * Created anew by each setType and set to null by release, after which fetchTodos does
     * nothing.
     */
    SharedListService repository;

    private Map<String, UserBoard> binderCache = new HashMap<>();
    /**
     * Holds the to-dos found missing or deleted while opening. Each later refresh filters them out
     * with List.contains, so the match depends on BinderTodo equality. This class only adds
     * entries, so a hidden to-do stays out for the whole life of the presenter.
     */
    private List<BinderTodo> hiddenTodos = new ArrayList<>();
    private String type = "type_assign_to_me";
    private BinderInteractor syncManager;

    SharedListService createRepository() {
        return new BinderContentLoader();
    }

    @Override
    public void attachData(String type) {
        setType(type);
    }

    /**
     * Each call replaces the repository with the instance createRepository returns.
     */
    public void setType(String type) {
        repository = createRepository();
        this.type = type;
    }

    @Override
    public void release() {
        // With the repository gone, later fetches do nothing; cancelLoading then releases any
        // binder sync still held.
        repository = null;
        cancelLoading();
    }

    @Override
    public void cancelLoading() {
        if (syncManager != null) {
            syncManager.release();
            syncManager = null;
        }
    }

    @Override
    public void attachView(TodosView view) {
        super.attachView(view);
        // The repository is created only in attachData, so attachData must run before this refresh
        // call.
        this.repository.refresh();
        refresh();
    }

    @Override
    public void refresh() {
        // Shows loading before the async fetch starts; the success path and the error path both
        // hide it and stop the view's spinner.
        binderCache.clear();
        showLoading();
        fetchTodos(new AsyncCallbacks.Callback<List<BinderTodo>>() {
            @Override
            public void onCompleted(List<BinderTodo> response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                List<BinderTodo> todos = new ArrayList<>();
                // For example, a response of A, B, C with B hidden shows A and C, in that order.
                for (BinderTodo todo : response) {
                    if (hiddenTodos != null && hiddenTodos.contains(todo))
                        continue;
                    todos.add(todo);
                }
                hideLoading();
                // The view may have been detached by the time the result arrives, so it is updated
                // only if still set; loading is hidden either way.
                if (view != null) {
                    view.showTodos(todos);
                    view.hideRefreshing();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                hideLoading();
                if (view != null) {
                    view.hideRefreshing();
                }
                showErrorMessage(message);
            }
        });
    }

    private void fetchTodos(final AsyncCallbacks.Callback<List<BinderTodo>> callback) {
        if (repository != null) {
            // Any other type, including null, reads the pending list.
            if ("type_assign_to_me".equals(type)) {
                repository.fetchSharedItems(new AsyncCallbacks.Callback<List<AbsTodo>>() {
                    @Override
                    public void onCompleted(List<AbsTodo> response) {
                        Log.i(TAG, "onCompleted called with: response = {}", response);
                        if (callback != null) {
                            callback.onCompleted(toTodos(response));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                        if (callback != null) {
                            callback.onError(errorCode, message);
                        }
                    }
                });
            } else {
                repository.fetchPendingItems(new AsyncCallbacks.Callback<List<AbsTodo>>() {
                    @Override
                    public void onCompleted(List<AbsTodo> response) {
                        Log.i(TAG, "onCompleted called with: response = {}", response);
                        if (callback != null) {
                            callback.onCompleted(toTodos(response));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                        if (callback != null) {
                            callback.onError(errorCode, message);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onTodoClicked(final BinderTodo todo) {
        // If the query completes with no binder, the to-do is hidden and the deleted message is
        // shown instead of navigating.
        new UserBindersManager().queryBinder(todo.getBinderId(), new AsyncCallbacks.Callback<UserBoard>() {
            @Override
            public void onCompleted(UserBoard userBinder) {
                if (userBinder != null) {
                    if (view != null) {
                        view.openBinder(userBinder, todo);
                    }

                } else {
                    hideTodo(todo);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                showErrorMessage(message);
            }
        });
    }

    @Override
    public void openTodo(final BinderTodo todo) {
        // The binder must be synced first, because the to-do is then read by sequence through the
        // syncManager that this sync creates.
        syncBinderForTodo(todo, new AsyncCallbacks.Callback<String>() {
            @Override
            public void onCompleted(String binderId) {
                fetchTodoBySequence(todo);
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
    }

    private void fetchTodoBySequence(final BinderTodo todo) {
        // If cancelLoading ran between the sync and this call, syncManager is null and nothing is
        // fetched.
        if (syncManager != null) {
            syncManager.fetchEntityBySequence("todo", todo.getSequence(), new AsyncCallbacks.Callback<Entity>() {
                @Override
                public void onCompleted(Entity todoItem) {
                    // A missing result, a result that is not a BinderTodo, or one marked deleted
                    // all lead to hideTodo. The deleted case hides the fetched copy; the other
                    // cases hide the to-do that was passed in.
                    if (todoItem != null && todoItem instanceof BinderTodo) {
                        final BinderTodo todo = (BinderTodo) todoItem;
                        if (todo.isDeleted()) {
                            hideTodo(todo);
                        } else if (view != null) {
                            view.showTodoDetail(todo);
                        }
                    } else {
                        hideTodo(todo);
                    }
                    // Loading is hidden after every outcome. When the detail is shown, syncManager
                    // is kept until cancelLoading or the next open.
                    hideLoading();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "fetchEntityBySequence onError(), errorCode={}, message={}", errorCode, message);
                    hideLoading();
                    cancelLoading();
                }
            });
        }
    }

    private void syncBinderForTodo(final BinderTodo todo, final AsyncCallbacks.Callback<String> callback) {
        // Any earlier sync is released before a new BinderModelImpl takes its place, so this
        // presenter holds at most one sync at a time.
        showLoading();
        cancelLoading();
        final String binderId = todo.getBinderId();
        syncManager = new BinderModelImpl();
        syncManager.setListeners(new BinderInteractor.BinderListener() {
            // The flag lives in each new listener, so every sync starts out not yet notified.
            private boolean notified;

            @Override
            public void onThumbnailUpdated() {

            }

            @Override
            public void setLoading(boolean hasMoreItems) {
                // Both onLoaded(true) and onReady may call the callback, but the caller receives it
                // only once for a single sync.
                if (hasMoreItems) {
                    if (callback != null && !notified) {
                        notified = true;
                        callback.onCompleted(binderId);
                    }
                    hideLoading();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // On an error the sync is released and loading hidden without calling the
                // callback, so opening stops here.
                syncManager.release();
                hideLoading();
            }

            @Override
            public void onBoardDeleted() {

            }

            @Override
            public void onBoardUpdated() {

            }

            @Override
            public void onUpToDate() {
                if (callback != null && !notified) {
                    notified = true;
                    callback.onCompleted(binderId);
                }
                hideLoading();
            }

            @Override
            public void onFatalError(int errorCode, String message) {
                syncManager.release();
                hideLoading();
            }

            @Override
            public void onMembersUpdated(List<BoardMember> memberList) {

            }

            @Override
            public void onUserEntered(BinderInteractor.BinderEvent binderEvent) {

            }

            @Override
            public void onMembersAdded(List<BoardMember> memberList) {

            }

            @Override
            public void onMembersRemoved(List<BoardMember> memberList) {

            }

            @Override
            public void onUserTyping(BoardMember memberItem, long updatedTime) {

            }

        });

        // Starts the sync. Success is reported through the listener above rather than through this
        // callback, while a switch error hides the to-do as deleted.
        syncManager.switchBinderById(binderId, new AsyncCallbacks.Callback<ParticipantEnums.BinderDetail>() {
            @Override
            public void onCompleted(ParticipantEnums.BinderDetail binderDetail) {

            }

            @Override
            public void onError(int errorCode, String message) {
                hideTodo(todo);
            }
        });
    }

    /**
     * The to-dos among the items, in their order.
     */
    private static List<BinderTodo> toTodos(List<AbsTodo> items) {
        List<BinderTodo> todos = new ArrayList<>();
        if (items != null) {
            for (AbsTodo item : items) {
                if (item instanceof BinderTodo) {
                    todos.add((BinderTodo) item);
                }
            }
        }
        return todos;
    }

    /**
     * Shows the deleted message, whose dialog makes the fragment refresh. It also records the
     * to-do so that refresh leaves it out, and releases any sync.
     */
    private void hideTodo(BinderTodo todo) {
        if (view != null) {
            view.showDeletedMessage();
        }
        hiddenTodos.add(todo);
        cancelLoading();
    }

}
