/*
 * Callbacks the presenter drives to show the current folder, its subfolders and files, newly added
 * subfolders and a newly created folder to open, plus the progress indicator from ProgressView.
 */
package com.belrazo.binder.ui.folderselect;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

public interface FolderSelectView extends ProgressView {
    void showFolder(BinderFolder current);

    void showFolderContent(List<BinderFolder> folders, List<BinderFile> files);

    void showSelectedFolder(BinderFolder f);

    void showFolderChanged(BinderFolder from, BinderFolder to);

    void showFolders(List<BinderFolder> folders);
}
