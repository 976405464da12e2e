package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;

import java.util.List;

/**
 * What a binder's file list presenter is set up with and keeps: the binder, the folder shown and
 * the files picked for a move or copy.
 */
public interface FileListContract {
    /**
     * The folder shown; null at the top level.
     */
    BinderFolder getCurrentFolder();

    /**
     * Keeps the files that the next move acts on.
     */
    void onFilesDownloaded(List<BinderFile> files);

    /**
     * Keeps the files that the next copy acts on.
     */
    void onFilesShared(List<BinderFile> files);
}
