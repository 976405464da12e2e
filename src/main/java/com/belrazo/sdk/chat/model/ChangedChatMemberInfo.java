package com.belrazo.sdk.chat.model;

/**
 * One member of a chat that joined, changed or left, handed to the host app's listener.
 */
public class ChangedChatMemberInfo {

    public enum ChangedStatus {
        JOINED, UPDATED, LEFT
    }

    private final ChangedStatus status;
    private final ChatMember member;

    public ChangedChatMemberInfo(ChangedStatus status, ChatMember member) {
        this.status = status;
        this.member = member;
    }

    public ChangedStatus getStatus() {
        return status;
    }

    public ChatMember getMember() {
        return member;
    }
}
