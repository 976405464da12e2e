package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.EntityState;

import java.util.Collection;
import java.util.List;

/**
 * The current user's teams, and lookups of members across them.
 *
 */
public interface UserTeamsInteractor extends ApiCallbacks {
    Member findMemberByPhone(String number);

    void close();

    void retrieveTeams(Callback<Collection<UserTeam>> cb);

    /**
     * Notified of team additions, updates and removals once registered through setListener.
     */
    interface BinderListener {
        void onTeamsAdded(Collection<UserTeam> teams);
        void onTeamsUpdated(Collection<UserTeam> teams);
        void onTeamsRemoved(Collection<UserTeam> teams);
    }
    void setListener(BinderListener listener);


    void createTeam(String name, Callback<UserTeam> cb);

    Member findMemberById(String uid);

    void subscribe(Callback<Collection<UserTeam>> cb);

    /**
     * Reports the entity states of the members found for the number through cb.
     */
    void searchMembers(String number, Callback<List<EntityState>> cb);

}
