/*
 * Screen contract for category management: progress display from ProgressView, plus replacing the
 * shown category list.
 */
package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

public interface CategoryListView extends ProgressView {
    void showCategories(List<BoardCategory> categories);
}
