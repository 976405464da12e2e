/*
 * A progress view that also shows per-tab result counts and the mention and bookmark tag counts.
 */
package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.ui.base.ProgressView;

public interface BinderSearchView extends ProgressView {

    void setMentionsCount(int count);

    void setBookmarksCount(int count);

    void setMessagesCount(int count);

    void setFilesCount(int count);

    void setTodosCount(int count);
}
