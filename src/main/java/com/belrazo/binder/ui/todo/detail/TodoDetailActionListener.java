package com.belrazo.binder.ui.todo.detail;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.TaskReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

/**
 * The to-do's detail screen, as its presenter drives it.
 */
public interface TodoDetailActionListener extends ProgressView {

    void onTodoLoaded(BinderTodo task);

    void onAttachmentsLoaded(List<TaskReference> attachments);

    /**
     * @param totalActivities how many activities the to-do has
     */
    void onLatestActivityLoaded(Feed latest, int totalActivities);

    void closeDetail();

    /**
     * Asks the user to confirm the deletion.
     */
    void showDeleteConfirmDialog();

    /**
     * The to-do is gone from its binder.
     */
    void onTodoDeleted();

    /**
     * Lets the user pick the binder that the to-do is copied or moved to.
     */
    void selectTargetBinder();

    void onCopySuccess();

    void onMoveSuccess();
}
