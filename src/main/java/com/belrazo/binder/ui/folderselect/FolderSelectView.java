package com.belrazo.binder.ui.folderselect;

import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

/**
 * Screen operations the folder-select presenter drives, plus the progress methods.
 */
public interface FolderSelectView extends ProgressView {
    void showFolder(Folder2 current);

    /**
     * Either list may be null; treat null as empty.
     */
    void showFolderContent(List<Folder2> folder2s, List<Document2> document2s);

    void showSelectedFolder(Folder2 f);

    void showFolderChanged(Folder2 from, Folder2 to);

    /**
     * Adds folders to the rows already shown.
     */
    void showFolders(List<Folder2> folders);
}
