package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.model.entity.Todo3;
import com.belrazo.binder.ui.flow.FeedView;

public interface TodoView extends FeedView {

    void showTodo(Todo3 todo);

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
