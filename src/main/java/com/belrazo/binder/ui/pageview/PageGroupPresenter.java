package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.base.Presenter;

/**
 * Page group presenter interface
 */
public interface PageGroupPresenter extends Presenter<PageGroupView, BinderFile> {
}
