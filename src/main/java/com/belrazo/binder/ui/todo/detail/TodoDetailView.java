/*
 * Contract for the to-do detail presenter. Beyond Presenter's view and data attachment, it lists
 * the actions the screen can trigger, plus setStartFromTag for filtering bus events.
 */
package com.belrazo.binder.ui.todo.detail;

import com.belrazo.binder.model.entity.TaskReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.Presenter;

public interface TodoDetailView extends Presenter<TodoDetailActionListener, BinderTodo> {
    void setStartFromTag(int tag);

    void setDueDate(long time);

    void deleteAttachment(TaskReference attachment);

    void updateName(String name);

    void setCompleted(boolean isCompleted);

    void deleteTodo();

    void setReminder(long time);

    void setFavorite(boolean isFlag);

    void confirmDeleteTodo();

    void copyOrMove(boolean canWrite);
}
