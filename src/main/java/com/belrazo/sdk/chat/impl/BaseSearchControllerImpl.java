package com.belrazo.sdk.chat.impl;

import android.support.v4.app.Fragment;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;

/**
 * The listeners that every search controller hands to its search screens. Each is null until the
 * host app sets it, and null again after cleanup().
 */
public abstract class BaseSearchControllerImpl {

    private ActionListener<Chat> openChatActionListener;
    private ActionListener<FeedData> openFeedActionListener;
    private ActionListener<Todo> openTodoActionListener;
    private EventListener<Long> messageHistoryBeyondPermissionEventListener;

    public abstract Fragment createSearchFragment();

    public void setOpenChatActionListener(ActionListener<Chat> listener) {
        this.openChatActionListener = listener;
    }

    public ActionListener<Chat> getOpenChatActionListener() {
        return openChatActionListener;
    }

    public void setOpenFeedActionListener(ActionListener<FeedData> listener) {
        this.openFeedActionListener = listener;
    }

    public ActionListener<FeedData> getOpenFeedActionListener() {
        return openFeedActionListener;
    }

    public void setOpenTodoActionListener(ActionListener<Todo> listener) {
        this.openTodoActionListener = listener;
    }

    public ActionListener<Todo> getOpenTodoActionListener() {
        return openTodoActionListener;
    }

    public void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener) {
        this.messageHistoryBeyondPermissionEventListener = listener;
    }

    public EventListener<Long> getMessageHistoryBeyondPermissionEventListener() {
        return messageHistoryBeyondPermissionEventListener;
    }

    public void cleanup() {
        openChatActionListener = null;
        openFeedActionListener = null;
        openTodoActionListener = null;
        messageHistoryBeyondPermissionEventListener = null;
    }
}
