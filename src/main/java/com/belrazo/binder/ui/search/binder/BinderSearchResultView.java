/*
 * Callbacks a result tab gets from its presenter. `onSearchResult` delivers feeds, pages, files
 * and to-dos for a binder and query, and `append` chooses between adding rows and resetting the
 * list. `onSearchFailed` reports an error code and message.
 */
package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

public interface BinderSearchResultView extends ProgressView {

    void onSearchResult(List<Feed> feedList, List<BinderPage> pageList,
                        List<BinderFile> fileList, List<BinderTodo> todoList, Binder binder, String query,
                        boolean append);

    void onSearchFailed(int errorCode, String message, Binder binder, String query);
}
