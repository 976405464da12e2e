package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;

import java.util.List;

/**
 * The folders of a chat.
 */
public interface FolderRepo extends BaseRepo<Folder> {

    /**
     * Delivers the folders inside the folder.
     */
    void fetchFolders(Folder folder, ApiCallback<List<Folder>> callback);

    void deleteFolder(Folder folder, ApiCallback<Void> callback);

    void renameFolder(Folder folder, String newName, ApiCallback<Void> callback);

    /**
     * Delivers a public link to the folders.
     */
    void shareFolders(List<Folder> folders, ApiCallback<ShareData> callback);
}
