/*
 * Declares asynchronous operations on binders, teams and their members. Each operation reports its
 * outcome through an AsyncCallbacks.Callback. subscribeTeam registers a BinderChangeListener for
 * pushed changes.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.List;

public interface BinderManager extends AsyncCallbacks {
    void loadFolderItems(Callback<List<TeamMember>> callback);

    void updateBinder(TeamMember team, Callback<TeamMember> resultCallback);

    void reset();

    /**
     * Receives pushed member changes for a subscribed team: bulk loads, updates, removals, a
     * single changed item, and a reset.
     */
    public interface BinderChangeListener {
        void onItemsLoaded(List<TeamMember> items);

        void onItemsUpdated(List<TeamMember> items);

        void onItemChanged(TeamMember item);

        void onItemsRemoved(List<TeamMember> items);

        void onReset();
    }

    void loadBinders(Callback<UserTeam> result);

    void subscribeTeam(UserTeam team, BinderManager.BinderChangeListener listener);

    void inviteMembers(InviteesVO invitees, Callback<Void> callback);

    void createBinder(TeamMember value, Callback<TeamMember> result);

    void loadBinder(String id, Callback<UserTeam> result);

    void refresh();

    void deleteBinder(Callback<Void> boolCallback);
}
