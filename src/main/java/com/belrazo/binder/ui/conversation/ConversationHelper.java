package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.UserBoard;

/**
 * Opens a conversation from a screen that is not the conversation itself.
 */
public interface ConversationHelper {

    void openChat(UserBoard binder);
}
