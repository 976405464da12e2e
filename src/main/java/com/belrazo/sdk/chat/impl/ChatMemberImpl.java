/*
 * Turns a BoardMember into a ChatMember by adding an access type and a membership status to the
 * UserImpl data. Both values are worked out once in the constructor and never change afterwards.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.impl.UserImpl;

public class ChatMemberImpl extends UserImpl implements ChatMember {

    private final Chat.MemberAccessType accessType;

    private final Chat.MemberStatus memberStatus;

    public ChatMemberImpl(BoardMember boardMember) {
        super(boardMember);
        this.accessType = resolveAccessType(boardMember);
        this.memberStatus = resolveMemberStatus(boardMember);
    }

    @Override
    public Chat.MemberAccessType getAccessType() {
        return accessType;
    }

    @Override
    public Chat.MemberStatus getMemberStatus() {
        return memberStatus;
    }

    private Chat.MemberAccessType resolveAccessType(BoardMember boardMember) {
        // The flags are checked in order, and the first one that is true decides the result. A
        // member with none of the three flags set gets NONE.
        Chat.MemberAccessType accessType = Chat.MemberAccessType.NONE;
        if (boardMember.isLimitedAccess()) {
            accessType = Chat.MemberAccessType.OWNER;
        } else if (boardMember.isRestricted()) {
            accessType = Chat.MemberAccessType.EDITOR;
        } else if (boardMember.isFullAccess()) {
            accessType = Chat.MemberAccessType.VIEWER;
        }
        return accessType;
    }

    private Chat.MemberStatus resolveMemberStatus(BoardMember boardMember) {
        // A board status of exactly 0 means MEMBER; any other status is treated as INVITED.
        Chat.MemberStatus status = Chat.MemberStatus.INVITED;
        if (boardMember.getStatus() == 0 ) {
            status =  Chat.MemberStatus.MEMBER;
        }
        return status;
    }
}
