/*
 * View contract the file selection presenter drives: progress display plus showing one folder's
 * subfolders and files.
 */
package com.belrazo.binder.ui.fileselect;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

public interface FileSelectView extends ProgressView {
    void showFolderContents(List<BinderFolder> folders, List<BinderFile> files);
}
