package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.ui.base.Presenter;

/**
 * Page group presenter interface
 */
public interface PageGroupPresenter extends Presenter<PageGroupView, Document2> {
}
