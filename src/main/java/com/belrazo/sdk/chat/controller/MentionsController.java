package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;

import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;

/**
 * Shows the messages that mention the current user.
 */
public interface MentionsController {

    Fragment createMentionsFragment();

    void setOpenFeedActionListener(ActionListener<FeedData> listener);

    /**
     * Told, with the history limit, when the user opens a message older than the plan allows.
     */
    void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener);

    void cleanup();
}
