package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.ui.base.Presenter;

/**
 * Contract between the binder search result view and its presenter.
 */
public interface BinderSearchContract extends Presenter<BinderSearchResultView, Void> {

}
