/*
 * Callbacks through which the search presenter shows its counts, plus the progress display it
 * inherits from ProgressView.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.ui.base.ProgressView;

/**
 * Search view interface.
 */
public interface SearchView extends ProgressView {
    void showItemCount(int count);
    void showPageCount(int count);
    void showResultCount(int count);
    void showMemberCount(int count);
}
