package com.belrazo.binder.ui.todo.list;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiRequest;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.BinderApi;
import com.belrazo.binder.model.service.BinderContentLoader;
import com.belrazo.binder.model.service.FlowController;
import com.belrazo.binder.model.service.FlowManager;
import com.belrazo.binder.model.service.SharedListService;
import com.belrazo.binder.model.service.TodoModel;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.Iterator;
import java.util.List;

public class TodoListPresenter extends BasePresenter<TodoListView, UserBoard> implements TodoListActions {

    private static final String LOG_TAG = "";

    SharedListService todoModel;

    BinderApi createUpdater() {
        return new TodoModel();
    }

    SharedListService createTodoModel() {
        return new BinderContentLoader();
    }

    @Override
    public void attachData(UserBoard userBoard) {
        todoModel = createTodoModel();
        BusProvider.getBus().register(this);
    }

    private void loadTodos(String excludedItemId, String excludedBinderId) {
        showLoading();
        todoModel.fetchSharedItems(new AsyncCallbacks.Callback<List<AbsTodo>>() {
            @Override
            public void onCompleted(List<AbsTodo> response) {
                handleTodos(response);
            }

            public void handleTodos(List<AbsTodo> response) {
                Log.i(LOG_TAG, "onCompleted called with: response = {}", response);
                Iterator<AbsTodo> iterator = response.iterator();
                while (iterator.hasNext()) {
                    AbsTodo todo = iterator.next();
                    if (!TextUtils.isEmpty(excludedItemId) && !TextUtils.isEmpty(excludedBinderId)) {
                        String id = todo.getId();
                        String binderId = todo.getBinderId();

                        if (TextUtils.equals(id, excludedItemId) && TextUtils.equals(binderId, excludedBinderId)) {
                            iterator.remove();
                            continue;
                        }
                    }

                    if (!todo.getTodoType().equals("old_todo")) {
                        iterator.remove();
                    }
                }
                hideLoading();
                // The callback can arrive after release has detached the view, so the view is
                // checked first.
                if (view != null) {
                    view.showTodos(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                hideLoading();
                showErrorMessage(message);
            }
        });

    }

    private void loadAllTodos() {
        loadTodos((String) null, (String) null);
    }

    @Override
    public void onTodoMoved(AbsTodo fromTodo, AbsTodo toTodo) {

    }

    @Override
    public boolean isFilterEnabled() {
        boolean enabled = false;
        return enabled;
    }

    @Override
    public void attachView(TodoListView view) {
        super.attachView(view);
        todoModel.refresh();
        loadAllTodos();
    }

    @Override
    public void release() {
        super.release();
        BusProvider.getBus().unregister(this);
        todoModel = null;
    }


    @Override
    public void completeTodo(AbsTodo binderTodo, boolean isCompleted) {
        Log.i(LOG_TAG, "completeTodo called with: binderTodo = {}, isCompleted = {}", binderTodo, isCompleted);
        if (this.view != null) {
            this.view.showProgress();
        }
        if (binderTodo instanceof BinderTodo) {
                BinderApi updater = createUpdater();
                updater.attachListener((BinderTodo) binderTodo, null);
                updater.setFlag(isCompleted, newCallback(Void.class, LOG_TAG));

        } else if (binderTodo instanceof BinderFlow) {
            FlowController controller = new FlowManager();
            controller.initialize((BinderFlow) binderTodo, null, null, null, null);
            controller.setCompleted(isCompleted, newCallback(Void.class, LOG_TAG));
        } else {
            if (this.view != null) {
                this.view.hideProgress();
            }
        }

    }

    @Override
    public void flagTodo(AbsTodo binderTodo, boolean isFlag) {
        Log.i(LOG_TAG, "flagTodo called with: binderTodo = {}, isFlag = {}", binderTodo, isFlag);
        if (this.view != null) {
            this.view.showProgress();
        }
        if (binderTodo instanceof BinderTodo) {
                BinderApi updater = createUpdater();
                updater.attachListener((BinderTodo) binderTodo, null);
                updater.setEnabled(isFlag, newCallback(Void.class, LOG_TAG));

        } else if (binderTodo instanceof BinderFlow) {
            FlowController controller = new FlowManager();
            controller.initialize((BinderFlow) binderTodo, null, null, null, null);
            controller.setFlagged(isFlag, newCallback(Void.class, LOG_TAG));
        } else {
            if (this.view != null) {
                this.view.hideProgress();
            }
        }

    }

    @Override
    public void openTodo(AbsTodo binderTodo) {
        BusEvent busEvent = new BusEvent(108);
        busEvent.setData(binderTodo);
        Bundle bundle = new Bundle();
        bundle.putInt("arg_start_from_tag", 1);
        busEvent.setExtras(bundle);
        BusProvider.getBus().post(busEvent);
        if (this.view != null) {
            this.view.showTodo(binderTodo);
        }
    }

    @Subscribe
    public void processEvent(BusEvent event) {
        if (todoModel == null || event == null)
            return;
        if (event.getType() == 171) {
                // When the model is an ApiRequest the reload is skipped; otherwise the list is
                // reloaded without the item named by the event's ItemId and BinderId extras.
                if (todoModel instanceof ApiRequest) {
                    return;
                }

            final Bundle data = event.getExtras();
            String itemId = data.getString("ItemId");
            String binderId = data.getString("BinderId");
            loadTodos(itemId,binderId);
        }
    }


}
