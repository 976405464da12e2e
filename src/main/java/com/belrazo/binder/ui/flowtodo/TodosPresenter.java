package com.belrazo.binder.ui.flowtodo;

import com.belrazo.binder.model.entity.Todo3;
import com.belrazo.binder.ui.base.Presenter;

/**
 * Presenter for the to-do list. init receives the list type string.
 */
public interface TodosPresenter extends Presenter<TodosView, String> {

    void refresh();

    void onTodoClicked(Todo3 todo);

    void openTodo(Todo3 binderTodo);

    void cancelLoading();

}
