/*
 * Exposes a team membership through Member, reading ownership, team name, team id and the
 * organization's id and name from stored property keys; the two-argument constructor passes the
 * org and team ids to Member.
 */
package com.belrazo.binder.model.entity;

public class TeamMember extends Member {
    public TeamMember() {
        super();
    }

    public TeamMember(String orgId, String teamId) {
        super(orgId, teamId);
    }

    public boolean isOwner() {
        return super.getBooleanProperty("is_owner");
    }

    public String getTeamName() {
        return super.getStringProperty("team_name");
    }

    public String getTeamId(){
        return super.getStringProperty("team_id");
    }

    @Override
    public String getGroupId() {
        return super.getStringProperty("org_id");
    }

    @Override
    public String getGroupName() {
        return super.getStringProperty("org_name");
    }
}
