package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;

/**
 * Searches across all the user's chats.
 */
public interface GlobalSearchController {

    Fragment createSearchFragment();

    void setOpenChatActionListener(ActionListener<Chat> listener);

    void setOpenFeedActionListener(ActionListener<FeedData> listener);

    void setOpenTodoActionListener(ActionListener<Todo> listener);

    /**
     * Told, with the history limit, when the user opens a message older than the plan allows.
     */
    void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener);

    /**
     * Told, with {user id, email}, when the user starts a chat with a searched person.
     */
    void setOnCreateChatListener(EventListener<String[]> listener);

    void cleanup();
}
