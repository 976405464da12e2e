package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Team2;
import com.belrazo.binder.model.entity.Team3;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.List;

/**
 * Callback types come from AsyncCallbacks, which this interface extends.
 */
public interface BinderManager extends AsyncCallbacks {
    void loadFolderItems(Callback<List<Team2>> callback);

    void updateBinder(Team2 team, Callback<Team2> resultCallback);

    void reset();

    /**
     * Receives item changes for the team passed to subscribeTeam.
     */
    public interface BinderChangeListener {
        void onItemsLoaded(List<Team2> items);

        void onItemsUpdated(List<Team2> items);

        void onItemChanged(Team2 item);

        void onItemsRemoved(List<Team2> items);

        void onReset();
    }

    void loadBinders(Callback<Team3> result);

    void subscribeTeam(Team3 team, BinderManager.BinderChangeListener listener);

    void inviteMembers(InviteesVO invitees, Callback<Void> callback);

    void createBinder(Team2 value, Callback<Team2> result);

    void loadBinder(String id, Callback<Team3> result);

    void refresh();

    /**
     * No id is passed, so the binder to delete is not named by the call.
     */
    void deleteBinder(Callback<Void> boolCallback);
}
