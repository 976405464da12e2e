package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.flow.FeedView;

public interface TodoView extends FeedView {

    void showTodo(BinderTodo todo);

    /**
     * Show the due date
     *
     * @param dueDate - user's due date of todo
     */
    void setDueDate(long dueDate);

    void refreshAttachments();

    void onTodoCopied();

    void onTodoMoved();

    void onTodoCopyDone();

    void setCopyOrMoveMode(boolean isMove);
}
