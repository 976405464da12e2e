package com.belrazo.binder.ui.todo.detail.comment;

import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.Todo3;
import com.belrazo.binder.ui.base.Presenter;

public interface CommentsPresenter extends Presenter<CommentsView, Todo3> {

    void createComment(String comment);

    void updateComment(FeedItem feedItem, String comment);

    void deleteComment(FeedItem feedItem);
}
