/*
 * Contract the folder picker's view calls into: choosing a folder to show, creating a folder
 * inside the current one, and passing on the chosen action with the current folder as its target.
 */
package com.belrazo.binder.ui.folderselect;

import android.os.Bundle;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.Presenter;

public interface FolderSelectPresenter extends Presenter<FolderSelectView, Binder>  {

    void performAction(UserBoard userBinder, Bundle arguments);

    void createFolder(String folderName);

    void selectFolder(BinderFolder f);
}
