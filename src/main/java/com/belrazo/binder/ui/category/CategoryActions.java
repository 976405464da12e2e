package com.belrazo.binder.ui.category;

import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.ui.base.Presenter;

/**
 * Presenter for creating, renaming and deleting board categories; attach data is unused.
 */
public interface CategoryActions extends Presenter<CategoryView,Void> {

    void createCategory2(String categoryName);

    void updateCategoryName2(BoardCategory bc, String categoryName);

    void deleteCategory2(BoardCategory bc);

}
