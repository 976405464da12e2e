/*
 * Requests the global search fragment sends its presenter: load one binder's matches, search, and
 * fetch more results.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.Presenter;

public interface GlobalSearchPresenter extends Presenter<BinderSearchView, Void> {

    void loadBinder(UserBoard binder);

    void search(String keyword, String userId);

    void loadMore();

}
