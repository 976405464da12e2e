package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.Team3;
import com.belrazo.binder.model.vo.EntityState;

import java.util.Collection;
import java.util.List;

/**
 * The binder management.
 *
 */
public interface BinderManager3 extends ApiCallbacks {
    Member getMember(String id);

    void refresh();

    void retrieveTeams(Callback<Collection<Team3>> cb);

    /**
     * Notified of team additions, updates and removals once registered through addBinderListener.
     */
    interface BinderListener {
        void onTeamsAdded(Collection<Team3> teams);
        void onTeamsUpdated(Collection<Team3> teams);
        void onTeamsRemoved(Collection<Team3> teams);
    }
    void addBinderListener(BinderListener listener);


    void retrieveTeam(String teamId, Callback<Team3> cb);

    Member getMemberById(String memberId);

    void retrieveMyTeams(Callback<Collection<Team3>> cb);

    /**
     * Reports the entity states of the board with the given id through cb.
     */
    void retrieveEntityStates(String boardId, Callback<List<EntityState>> cb);

}
