/*
 * Declares the contract for listing and searching folders and org units, paged by a start index
 * and a size, with each result handed to a typed callback. A bound FolderListener receives added,
 * updated and removed folders, and subscribe starts those updates.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.OrgUnit;
import com.belrazo.binder.model.entity.UserTeam;

import java.util.Collection;
import java.util.List;

public interface FolderManager extends  ApiCallbacks {

    /**
     * Each listener method takes a whole batch of folders rather than one folder per call.
     */
    interface FolderListener {
        void onAdded(Collection<UserTeam> folders);
        void onUpdated(Collection<UserTeam> folders);
        void onRemoved(Collection<UserTeam> folders);
    }

    void bind(FolderListener listener);
    void subscribe();

    void retrieveOrgUnits(Callback<Collection<OrgUnit>> callback);
    void searchChildren(OrgUnit parentFolder, String keyword, int from, int size, Callback<List<OrderedItem>> callback);
    void retrieveChildren(OrgUnit parentFolder, int from, int size, Callback<List<OrderedItem>> callback);
    void retrieveAll(Callback<Collection<UserTeam>> callback);
    void findFolder(OrgUnit parent, String folderName, ApiCallbacks.Callback<List<OrgUnit>> callback);

}
