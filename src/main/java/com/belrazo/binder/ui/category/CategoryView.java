package com.belrazo.binder.ui.category;

import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

/**
 * Interface for categories list.
 *
 */
public interface CategoryView extends ProgressView {

    /**
     * Shows list of categories.
     *
     * @param categories list to show.
     */
    void showCategories(final List<BoardCategory> categories);

    /**
     * Indicates that categories have been added
     *
     * @param categories new categories.
     */
    void onCategoriesAdded(final List<BoardCategory> categories);

    /**
     * Indicates that categories have been modified
     *
     * @param categories updated categories.
     */
    void onCategoriesChanged(final List<BoardCategory> categories);

    /**
     * Indicates that categories have been removed
     *
     * @param categories removed categories.
     */
    void onCategoriesRemoved(final List<BoardCategory> categories);

    /**
     * Indicates that category has been created
     *
     * @param category created category.
     */
    void onCategoryCreated(final BoardCategory category);

    /**
     * Show error
     *
     * @param errorCode error code which indicates error.
     * @param message   error message.
     */
    void onError(final int errorCode, final String message);

}
