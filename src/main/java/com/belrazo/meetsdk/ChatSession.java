package com.belrazo.meetsdk;

import java.util.List;

/**
 * The chat of a meet session once it is joined.
 */
public interface ChatSession {

    /**
     * Told of the messages that are posted to or deleted from the chat.
     */
    interface Listener {
        void onMessagesAdded(ChatSession session, List<ChatMessage> messages);

        void onMessagesDeleted(ChatSession session, List<ChatMessage> messages);
    }

    /**
     * The messages so far, earliest first.
     */
    List<ChatMessage> getMessages();

    void sendMessage(String message, AsyncCallback<Void> callback);
}
