/*
 * Presenter contract for the tabbed global search, receiving each typed keyword.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.ui.base.Presenter;

public interface GlobalSearchTabsPresenter extends Presenter<SearchView, Void> {

    void search(String keyword);
}
