/*
 * Declares the shelf view's one callback, which receives the categories to show, beside
 * ProgressView's members.
 */
package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.ui.base.ProgressView;
import com.belrazo.binder.ui.vo.BinderCategory;

import java.util.List;

/**
 * A view interface for shelves.
 */
public interface ShelfView extends ProgressView {
    void showCategories(List<BinderCategory> categories);
}
