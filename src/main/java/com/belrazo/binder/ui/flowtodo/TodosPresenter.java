/*
 * The actions the to-do list screen asks of its presenter, which is attached with a view and a
 * type string.
 */
package com.belrazo.binder.ui.flowtodo;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.Presenter;

public interface TodosPresenter extends Presenter<TodosView, String> {

    void refresh();

    void onTodoClicked(BinderTodo todo);

    void openTodo(BinderTodo binderTodo);

    void cancelLoading();

}
