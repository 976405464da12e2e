package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;

/**
 * The current user's chats.
 */
public interface ChatRepo extends BaseRepo<Chat> {

    void createGroupChat(String topic, ApiCallback<Chat> callback);

    void startIndividualChat(String uniqueId, String orgId, ApiCallback<Chat> callback);

    void declineChat(Chat chat, ApiCallback<Void> callback);

    void acceptChat(Chat chat, ApiCallback<Void> callback);

    /**
     * The chat with the id, or null when the user has none.
     */
    Chat getChatById(String id);

    void deleteOrLeaveChat(Chat chat, ApiCallback<Void> callback);
}
