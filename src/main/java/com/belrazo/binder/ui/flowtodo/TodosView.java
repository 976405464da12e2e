/*
 * Callbacks through which the presenter fills the to-do list screen, stops its refresh spinner,
 * opens a binder or a to-do detail and reports a deleted item, in addition to what ProgressView
 * declares.
 */
package com.belrazo.binder.ui.flowtodo;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

public interface TodosView extends ProgressView {
    void showTodos(List<BinderTodo> todos);

    void hideRefreshing();

    void openBinder(UserBoard binder, BinderTodo todo);

    void showTodoDetail(BinderTodo todo);

    void showDeletedMessage();
}
