/*
 * Fills a ParticipantListAdapter from binder members or bots, and finds which members a text
 * mentions. An editor member brings in its group's team members, minus the current user, both when
 * listing and when resolving mentions. Both reload methods remove null entries from the caller's
 * list while iterating and send one notifyDataSetChanged after all adds.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.ui.list.ParticipantListAdapter;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MemberListHelper {
    public static final String TAG = "ap";

    /**
     * Rebuilds the adapter from members. Null entries are removed from the caller's list. A null
     * or empty list returns before clear(), so the old items stay.
     */
    public static void reloadBinderMembers(final ParticipantListAdapter adapter, final List<BoardMember> members) {
        if (null == adapter) {
            Log.e(TAG, "reloadBinderMembers(), adapter is null");
            return;
        }
        if (null == members || members.isEmpty()) return;
        // Change notification is turned off before the clear and the adds; the single
        // notifyDataSetChanged at the end reports them all at once.
        adapter.setNotifyOnChange(false);
        adapter.clear();

        Iterator<BoardMember> it = members.iterator();
        while (it.hasNext()) {
            final BoardMember member = it.next();
            if (member == null) {
                // Removing through the iterator shrinks the caller's list without a
                // ConcurrentModificationException.
                it.remove();
                continue;
            }

            // An editor is added even when it is the current user, followed by each non-null team
            // member of its group who is not the current user. A non-editor is added only if it is
            // not the current user.
            if (member.isEditor()) {
                adapter.addItem(member);
                final UserTeam team = member.getGroup();
                if (team != null) {
                    final List<TeamMember> teamMembers = team.getMembers();
                    if (teamMembers != null) {
                        for(TeamMember teamMember : teamMembers) {
                            if (teamMember != null && !teamMember.isMyself()) {
                                adapter.addItem(teamMember);
                            }
                        }
                    }
                }
            } else if (!member.isMyself()){
                adapter.addItem(member);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Appends bots after the adapter's existing items, since there is no clear() here. A null or
     * empty bots list returns with no change and no notification.
     */
    public static void reloadBots(final ParticipantListAdapter adapter, final List<Bot> bots) {
        if (null == adapter) {
            Log.e(TAG, "reloadBots(), adapter is null");
            return;
        }
        if (null == bots || bots.isEmpty()) return;
        adapter.setNotifyOnChange(false);
        Iterator<Bot> it = bots.iterator();
        while (it.hasNext()) {
            Bot userBinder = it.next();
            if (null == userBinder) {
                it.remove();
                continue;
            }
            adapter.addItem(userBinder);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns user ids whose display title appears in input as "@"+name. Items that are neither
     * BoardMember nor TeamMember are skipped. Ids are not deduplicated. input must be non-null
     * whenever list is non-empty.
     */
    public static List<String> findMentionedNames(String input, ArrayList list) {
        List<String> userIds = new ArrayList<>();
        if (null == list || list.isEmpty()) {
            return userIds;
        }
        // Example: for input "hi @Ann", a non-editor BoardMember titled Ann adds her own id. If
        // Ann is an editor, the ids of her group's team members other than the current user are
        // added instead of hers.
        for (int i = 0; i < list.size(); i++) {
            Object entity = list.get(i);
            final String name;
            if (entity instanceof BoardMember) {
                name = NameUtils.getDisplayTitle((Member) entity);
                // contains is a plain substring test, so "@Ann" also matches inside "@Anna".
                if (input.contains("@" + name)) {
                    BoardMember boardMember = (BoardMember) entity;
                    if (boardMember.isEditor()) {
                        final UserTeam team = boardMember.getGroup();
                        if (team != null) {
                            final List<TeamMember> teamMembers = team.getMembers();
                            if (teamMembers != null) {
                                for(TeamMember teamMember : teamMembers) {
                                    if (teamMember != null && !teamMember.isMyself()) {
                                        userIds.add(teamMember.getUserId());
                                    }
                                }
                            }
                        }
                    } else {
                        userIds.add(((Member) entity).getUserId());
                    }
                }

            } else if (entity instanceof TeamMember) {
                // A TeamMember always contributes its own id when matched, never a group
                // expansion.
                name = NameUtils.getDisplayTitle((Member) entity);
                if (input.contains("@" + name)) {
                    userIds.add(((Member) entity).getUserId());
                }
            }
        }
        return userIds;
    }
}
