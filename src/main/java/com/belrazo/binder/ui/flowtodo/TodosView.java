package com.belrazo.binder.ui.flowtodo;

import com.belrazo.binder.model.entity.Todo3;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

public interface TodosView extends ProgressView {
    void showTodos(List<Todo3> todos);

    void hideRefreshing();

    void openBinder(UserBoard binder, Todo3 todo);

    void showTodoDetail(Todo3 todo);

    void showDeletedMessage();
}
