/*
 * Presenter for binder search: it drives a BinderSearchView with a Binder as its data and runs
 * text queries.
 */
package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.ui.base.Presenter;

public interface BinderSearchPresenter extends Presenter<BinderSearchView, Binder> {

    void search(String query);
}
