/*
 * Presenter contract over a Binder and a PageSelectView, adding openFolder to load a folder's
 * contents.
 */
package com.belrazo.binder.ui.fileselect;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.base.Presenter;

public interface PageSelectPresenter extends Presenter<PageSelectView, Binder> {

    void openFolder(BinderFolder folder);
}
