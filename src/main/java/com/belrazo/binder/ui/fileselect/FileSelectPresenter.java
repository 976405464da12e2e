/*
 * Presenter contract for the file selection screen: load a folder, with null for the root, and
 * report the picked items along with the screen's arguments.
 */
package com.belrazo.binder.ui.fileselect;

import android.os.Bundle;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.files.FileItem;

import java.util.List;

public interface FileSelectPresenter extends Presenter<FileSelectView, Binder> {
    void loadFolder(BinderFolder folder);

    void onFilesSelected(List<FileItem> list, Bundle bundle);
}
