/*
 * Declares the requests a category screen can send to its presenter: creating, renaming and
 * deleting board categories.
 */
package com.belrazo.binder.ui.category;

import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.ui.base.Presenter;

public interface CategoryActions extends Presenter<CategoryView,Void> {

    void createCategory(String categoryName);

    void updateCategoryName(BoardCategory bc, String categoryName);

    void deleteCategory(BoardCategory bc);

}
