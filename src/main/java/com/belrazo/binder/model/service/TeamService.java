/*
 * Contract for team feeds: callers subscribe to change events for an entity through
 * TeamChangeListener, and retrieve, update or unsubscribe from teams with results delivered
 * asynchronously through AsyncCallbacks.Callback.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;

import java.util.List;

public interface TeamService extends AsyncCallbacks {

    interface TeamChangeListener {

        void onTeamsAdded(List<Feed> teams);

        void onTeamsUpdated(List<Feed> teams);

        void onTeamsDeleted(List<Feed> teams);
    }

    <T extends Entity> void subscribeChanges(T entity, TeamChangeListener listener);

    void unsubscribe();

    void retrieveTeams(Callback<List<Feed>> callback);

    void updateTeam(Feed team, Callback<Void> callback);

    void unsubscribeTeams(Callback<Void> callback);
}
