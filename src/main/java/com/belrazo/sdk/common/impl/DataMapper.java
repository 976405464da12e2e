package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.sdk.chat.impl.CategoryImpl;
import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.common.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Reads the parts of a user board that the SDK's chat snapshot shows.
 */
public class DataMapper {

    private DataMapper() {
    }

    /**
     * The author of the chat's last message, or null when the chat has none.
     */
    public static User getLastFeedMember(UserBoard userBoard) {
        Feed lastFeed = userBoard.getInnerBoard().getLastFeed();
        if (lastFeed == null || lastFeed.getId() == null) {
            return null;
        }
        BoardMember actor = lastFeed.getActor();
        return actor == null ? null : new UserImpl(actor);
    }

    /**
     * The chat's other members, the one who was in the chat last first.
     */
    public static List<User> getLatestUpdatedMembers(UserBoard userBoard) {
        List<BoardMember> members = new ArrayList<>(userBoard.getInnerBoard().getMembers());
        Collections.sort(members, new Comparator<BoardMember>() {
            @Override
            public int compare(BoardMember m1, BoardMember m2) {
                return Long.compare(m2.getAccessedTime(), m1.getAccessedTime());
            }
        });
        List<User> users = new ArrayList<>();
        for (BoardMember member : members) {
            if (!member.isMyself()) {
                users.add(new UserImpl(member));
            }
        }
        return users;
    }

    /**
     * The category the user put the chat in, or null when it is in none.
     */
    public static Category getCategory(UserBoard userBoard) {
        BoardCategory category = userBoard.getCategory();
        return category == null ? null : new CategoryImpl(category);
    }
}
