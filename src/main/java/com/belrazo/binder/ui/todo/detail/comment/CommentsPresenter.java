package com.belrazo.binder.ui.todo.detail.comment;

import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.Presenter;

public interface CommentsPresenter extends Presenter<CommentsView, BinderTodo> {

    void createComment(String comment);

    void updateComment(FeedItem feedItem, String comment);

    void deleteComment(FeedItem feedItem);
}
