package com.belrazo.binder.ui.meet.participant;

import com.belrazo.binder.model.entity.SessionRoster;

import java.util.List;

/**
 * A titled group of the participant list, such as the participants waiting to be let in.
 */
public class ParticipantGroup {
    private final String title;
    private final List<SessionRoster> rosters;

    public ParticipantGroup(String title, List<SessionRoster> rosters) {
        this.title = title;
        this.rosters = rosters;
    }

    public String getTitle() {
        return title;
    }

    public List<SessionRoster> getRosters() {
        return rosters;
    }
}
