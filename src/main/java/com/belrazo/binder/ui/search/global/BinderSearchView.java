/*
 * Display side of the binder search: a BinderSearchPresenter pushes local and server binder lists,
 * in-binder content results, errors and load-more state through these calls.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

public interface BinderSearchView extends ProgressView {

    /**
     * fromServer is false for the instant local matches and true for each server page.
     */
    void showBinders(List<UserBoard> binders, String queryString, boolean fromServer);

    void showSearchError(int errorCode, String errorMessage, String queryString);

    void showSearchedItems(List<Feed> feedList, List<BinderPage> pageList, List<BinderFile> documentList, List<BinderTodo> todoList, UserBoard binder, String queryString);

    void showLoadItemsError(int errorCode, String errorMessage, UserBoard binder, String queryString);

    void showSearchResult(String oldText, String newText);

    /**
     * The presenter switches these by the size of each server page.
     */
    void enableLoadMore();

    void disableLoadMore();
}
