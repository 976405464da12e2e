package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

public class BoardMember extends Member {
    private UserTeam team;

    public int getStatus() {
        return super.getInt("status");
    }

    /**
     * determine if the board member a binder's owner.
     *
     * @return -
     */
    public boolean isOwner() {
        // Ownership is read from the user type, while admin and editor are read from the member
        // type.
        return super.getUserType() == 100;
    }

    public boolean isAdmin() {
        return super.getMemberType() == 2;
    }

    public boolean isEditor() {
        return super.getMemberType() == 1;
    }

    public boolean isViewer() {
        // Any member type other than 1 or 2, including 0 and 4, counts as a viewer.
        return !isEditor() && !isAdmin();
    }


    /**
     * Team Name
     *
     * @return -
     */
    public String getTeamName() {
        return super.getString("team_name");
    }

    @Override
    public String getGroupId() {
        int memberType = super.getMemberType();
        // Member type 4 takes its group id from org_id; every other type reads
        // board_user_group_id.
        if (memberType == 4) {
            return super.getString("org_id");
        } else {
            return super.getString("board_user_group_id");
        }
    }

    /**
     * for group member, is he/she is full access.
     *
     * @return -
     */
    public boolean isFullAccess() {
        return getAccessType() == 100;
    }


    /**
     * for group members, is he/she restricted.
     *
     * @return -
     */
    public boolean isRestricted() {
        return getAccessType() == 200;
    }

    /**
     * for group member. the last accessed time for his/her.
     *
     * @return -
     */
    public long getAccessedTime() {
        return super.getLong("accessed_time");
    }

    public boolean isOwnerDelegate() {
        return super.getBoolean("is_owner_delegate");
    }

    public boolean isLimitedAccess() {
        return getAccessType() == 300;
    }

    /**
     * @return team
     */
    public UserTeam getGroup() {
        String groupId = super.getString("group");
        if (StringUtils.isEmpty(groupId)) {
            team = null;
        } else if (team == null || !StringUtils.equals(team.getId(), groupId)) {
            team = new UserTeam();
            team.setId(groupId);
            // The team is bound to the client's user object id, not this binder's object id.
            team.setObjectId(client.getUserId());
        }
        return team;
    }

    /**
     * the picture sequence of the member.
     *
     * @return -
     */
    public long getPictureSequence() {
        return super.getLong("picture_sequence");
    }

    private int getAccessType() {
        return super.getInt("access_type");
    }

    /**
     * Whether this member entry stands for a team rather than one user.
     */
    public boolean isTeam() {
        return super.getBoolean("is_team");
    }

    public boolean isDeleted() {
        return super.getBoolean("is_deleted");
    }

    public boolean isActive() {
        return super.getBoolean("is_active");
    }

    /**
     * Whether the member is known by email only: no name, but an email.
     */
    public boolean isEmailUser() {
        return StringUtils.isEmpty(getFirstName()) && StringUtils.isEmpty(getLastName())
                && !StringUtils.isEmpty(getEmail());
    }

    /**
     * Whether the member is known by phone number only: no name and no email, but a phone number.
     */
    public boolean isPhoneUser() {
        return StringUtils.isEmpty(getFirstName()) && StringUtils.isEmpty(getLastName())
                && StringUtils.isEmpty(getEmail()) && !StringUtils.isEmpty(getPhoneNumber());
    }

    /**
     * Whether the member acts for the owner as an admin's delegate.
     */
    public boolean isAdminDelegate() {
        return super.getBoolean("is_admin_delegate");
    }
}
