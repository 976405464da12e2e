/*
 * Presenter contract for category management, bound to CategoryListView with no attach data,
 * adding delete and rename.
 */
package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.ui.base.Presenter;

public interface CategoryManagerPresenter extends Presenter<CategoryListView, Void> {
    void deleteCategory(BoardCategory category);

    void updateCategoryName(BoardCategory category, String name);

}
