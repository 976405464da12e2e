/*
 * Wraps a UserTeam as a Team. The constructor copies the id and name and builds the member list
 * and owner once, so later changes to the entity are not seen. Each member becomes a UserImpl, and
 * the owner is the first member flagged as owner, or null if none is. A parcel carries only the
 * entity's id and object id.
 */
package com.belrazo.sdk.common.impl;

import android.os.Parcel;

import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.sdk.common.model.Team;
import com.belrazo.sdk.common.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a team backed by a team entity; provides its member list and owner.
 */
public class TeamImpl implements Team {
    private final UserTeam team;
    private final String teamId;
    private final String teamName;
    private final List<User> members;
    private final User owner;


    public TeamImpl(UserTeam team) {
        this.team = team;
        this.teamId = this.team.getTeamId();
        this.teamName = this.team.getName();
        members = loadMembers();
        owner = findOwner();
    }

    @Override
    public String getTeamId() {
        return teamId;
    }

    @Override
    public List<User> getMembers() {
        return members;
    }


    @Override
    public User getOwner() {
        return owner;
    }

    @Override
    public String getTeamName() {
        return teamName;
    }

    private List<User> loadMembers() {
        List<User> memList = new ArrayList<>();
        if (team == null) {
            return memList;
        }
        List<TeamMember> members = team.getMembers();
        // Each TeamMember gets its own UserImpl, so the owner from getOwner is a separate object
        // from its entry in this list. The two still compare equal, because UserImpl.equals
        // compares the wrapped entity.
        for(TeamMember mem :members) {
            User user = new UserImpl(mem);
            memList.add(user);
        }
        return memList;
    }

    private User findOwner() {
        List<TeamMember> members = team.getMembers();
        for(TeamMember mem :members) {
            // Returns at the first owner found, so when several members are flagged, only the
            // earliest in list order counts.
            if (mem.isOwner()) {
                return new UserImpl(mem);
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(team.getId());
        dest.writeString(team.getObjectId());
    }

    public static final Creator<TeamImpl> CREATOR = new Creator<TeamImpl>() {
        @Override
        public TeamImpl createFromParcel(Parcel source) {
            // The rebuilt entity has only the id and object id that writeToParcel wrote, read back
            // in the same order. The new TeamImpl's name, id and members therefore come from that
            // bare entity.
            UserTeam team = new UserTeam();
            team.setId(source.readString());
            team.setObjectId(source.readString());
            return new TeamImpl(team);
        }

        @Override
        public TeamImpl[] newArray(int size) {
            return new TeamImpl[size];
        }
    };
}
