package com.belrazo.sdk.chat.model;

import com.belrazo.sdk.common.model.User;

/**
 * A user in a chat, with what they may do there.
 */
public interface ChatMember extends User {

    Chat.MemberAccessType getAccessType();

    Chat.MemberStatus getMemberStatus();
}
