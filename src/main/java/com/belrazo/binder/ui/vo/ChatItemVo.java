package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Team2;

/**
 * Title holds the team's object id and subtitle its id. toEntity reads them back the same way.
 */
public class ChatItemVo extends TitleSubtitle {

	public void loadFrom(Team2 team) {
		setTitle(team.getObjectId());
		setSubtitle(team.getId());
	}

    public Team2 toEntity() {
        Team2 item = new Team2();
        item.setId(getSubtitle());
        item.setObjectId(getTitle());
        return item;
    }
}
