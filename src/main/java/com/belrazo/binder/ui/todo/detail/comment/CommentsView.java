package com.belrazo.binder.ui.todo.detail.comment;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

/**
 * View to display a list of todo activities.
 */
public interface CommentsView extends ProgressView {
    /**
     * Each call carries the full feed list, which replaces what is shown.
     */
    void showActivities(List<Feed> activities);
    void showMembers(List<BoardMember> members);
}
