/*
 * Carries a TeamMember's object id as the title and its id as the subtitle, and toEntity rebuilds
 * a new TeamMember from just those two values.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.TeamMember;

public class ChatItemVo extends TitleSubtitle {

	public void loadFrom(TeamMember member) {
		setTitle(member.getObjectId());
		setSubtitle(member.getId());
	}

    public TeamMember toEntity() {
        TeamMember item = new TeamMember();
        item.setId(getSubtitle());
        item.setObjectId(getTitle());
        return item;
    }
}
