/*
 * View contract adding showContents to the progress calls; either list it receives may be null.
 */
package com.belrazo.binder.ui.fileselect;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

public interface PageSelectView extends ProgressView  {

    void showContents(List<BinderFolder> folders, List<BinderFile> files);
}
