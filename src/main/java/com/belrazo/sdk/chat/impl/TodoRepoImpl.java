package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.ApiRequest;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.repo.TodoRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TodoRepoImpl extends BaseToDoRepo implements TodoRepo {

    private static final String TAG = "TodoRepoImpl";

    private final Chat chat;

    /**
     * Created lazily by setOnChangedListener or fetchTodos and reused after close, since neither
     * path sets it back to null.
     */
    private ApiRequest todoListInteractor;
    private BaseRepo.OnRepoChangedListener<Todo> repoListener;
    /**
     * Set once subscribeTodos has run after a bind. Set back to false whenever
     * setOnChangedListener closes the interactor, so the next listener-only init subscribes again.
     */
    private boolean initialized = false;

    public TodoRepoImpl(Chat chat) {
        super();
        this.chat = chat;
    }

    @Override
    public void setOnChangedListener(BaseRepo.OnRepoChangedListener<Todo> listener) {
        Log.i(TAG, "setTodoEventListener() called with: eventListener = {}", listener);

        this.repoListener = listener;

        // Clearing the listener closes an existing interactor and stops. With no interactor yet, a
        // null listener does nothing.
        if (this.repoListener == null && todoListInteractor != null) {
            // delete repoListener
            todoListInteractor.close();
            initialized = false;
            return;
        }

        if (this.repoListener != null) {
            // A new listener on an existing interactor closes it and rebinds from scratch. On
            // first use the interactor is created instead.
            if (todoListInteractor != null) {
                todoListInteractor.close();
                initialized = false;
            } else {
                todoListInteractor = InteractorFactory.getInstance().makeBinderTodoListInteractor();
            }
            // A null callback means this init subscribes only if no subscription has happened
            // since the last close.
            initTodoListInteractor(null);
        }
    }

    @Override
    public List<Todo> getList() {
        throw new UnsupportedOperationException("Use API fetchTodos() instead.");
    }

    @Override
    public void fetchTodos(final ApiCallback<List<Todo>> callback) {
        Log.i(TAG, "fetchTodos() called");
        if (todoListInteractor == null) {
            todoListInteractor = InteractorFactory.getInstance().makeBinderTodoListInteractor();
        }
        // Each fetch reloads the binder and binds again, even when a listener has already bound
        // the interactor.
        initTodoListInteractor(new ApiCallbacks.Callback<List<AbsTodo>>() {
            public void onCompleted(List<AbsTodo> todoList) {
                Log.i(TAG, "fetchTodos() onCompleted called.");
                callback.onCompleted(toTodos(todoList));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "fetchTodos() onError called with: errorCode = {}, message = {}", errorCode, errorMessage);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (todoListInteractor != null) {
            todoListInteractor.close();
        }
    }

    private void initTodoListInteractor(final ApiCallbacks.Callback<List<AbsTodo>> callback) {
        UserBinderUtils.loadBinder(getContext(), chat.getId(), new ApiCallback<Binder>() {
            @Override
            public void onCompleted(Binder binder) {
                Log.e(TAG, "initBinderTodoListInteractor: loadBinder onComplete()");
                // The forwarding listener reads the repoListener field when each event arrives, so
                // events are dropped once the field is null.
                todoListInteractor.bind(binder, new ApiRequest.TodoListListener() {
                    @Override
                    public void onAdded(List<AbsTodo> todoList) {
                        if (repoListener != null) {
                            repoListener.onCreated(toTodos(todoList));
                        }
                    }

                    @Override
                    public void onUpdated(List<AbsTodo> todoList) {
                        if (repoListener != null) {
                            repoListener.onUpdated(toTodos(todoList));
                        }
                    }

                    @Override
                    public void onRemoved(List<AbsTodo> todoList) {
                        if (repoListener != null) {
                            repoListener.onDeleted(toTodos(todoList));
                        }
                    }
                });
                // With a callback it always subscribes. Without one it subscribes only when not
                // yet initialized. For example, setting a listener subscribes with null and sets
                // the flag, and a later fetchTodos still subscribes again with its callback.
                if (callback != null || !initialized) {
                    todoListInteractor.subscribeTodos(callback);
                    initialized = true;
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "initBinderTodoListInteractor: loadBinder onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMessage);
                // Binder load failures reach only a fetch callback; the listener path just logs
                // them.
                if (callback != null) {
                    errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    private List<Todo> toTodos(List<AbsTodo> absTodoList) {
        List<Todo> todoList = new ArrayList<Todo>(absTodoList.size());
        for (AbsTodo absTodo : absTodoList) {
            todoList.add(new TodoImpl(absTodo));
        }
        return todoList;
    }

}
