package com.belrazo.binder.model.api;

import com.belrazo.binder.model.entity.BoardMember;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists of the members of a binder as the screens show them.
 */
public class ParticipantUtils {

    /**
     * The status of a member who is invited but has not joined yet.
     */
    private static final int STATUS_PENDING = 10;

    private ParticipantUtils() {
    }

    /**
     * Gets the members who take part in the binder: null entries and members still pending are
     * left out. The given list is not changed.
     *
     * @param members the members of the binder
     * @return a new list of the participants
     */
    public static List<BoardMember> filterParticipants(List<BoardMember> members) {
        List<BoardMember> participants = new ArrayList<>();
        if (members != null) {
            for (BoardMember member : members) {
                if (member != null && member.getStatus() != STATUS_PENDING) {
                    participants.add(member);
                }
            }
        }
        return participants;
    }

    /**
     * Copies the members into a list of the caller's own, which it may change.
     *
     * @param members the members, may be null
     * @return a new list with the same members, or null when there is none
     */
    public static List<BoardMember> toBoardMemberList(List<BoardMember> members) {
        return members == null ? null : new ArrayList<>(members);
    }
}
