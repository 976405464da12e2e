package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;

import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;

/**
 * Searches inside one chat.
 */
public interface ChatSearchController {

    Fragment createSearchFragment();

    void setOpenFeedActionListener(ActionListener<FeedData> listener);

    void setOpenTodoActionListener(ActionListener<Todo> listener);

    /**
     * Told, with the history limit, when the user opens a message older than the plan allows.
     */
    void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener);

    void cleanup();
}
