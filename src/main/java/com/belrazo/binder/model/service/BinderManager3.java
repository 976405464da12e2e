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
    Member findMemberByPhone(String number);

    void close();

    void retrieveTeams2(Callback<Collection<Team3>> cb);

    /**
     * Notified of team additions, updates and removals once registered through setListener.
     */
    interface BinderListener {
        void onTeamsAdded(Collection<Team3> teams);
        void onTeamsUpdated(Collection<Team3> teams);
        void onTeamsRemoved(Collection<Team3> teams);
    }
    void setListener(BinderListener listener);


    void createTeam2(String name, Callback<Team3> cb);

    Member findMemberById(String uid);

    void subscribe(Callback<Collection<Team3>> cb);

    /**
     * Reports the entity states of the members found for the number through cb.
     */
    void searchMembers(String number, Callback<List<EntityState>> cb);

}
