/*
 * Drives the category manager screen with a CategoryManager model. attachData creates the model,
 * attachView stores the view and loads the list, detachView drops the view, and release clears and
 * discards the model; while the model is null, loading, renaming and deleting do nothing. Rename
 * and delete show progress, hide it again on success or error, and reload the list on success.
 * Each callback checks the view for null, so results that arrive after detachView are dropped.
 */
package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.CategoryManager;
import com.belrazo.binder.model.service.CategoryService;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CategoryManagerPresenterImpl implements CategoryManagerPresenter {
    private static final String TAG = "i";
    /**
     * Set by attachView and cleared by detachView; callbacks may run while it is null.
     */
    private CategoryListView view;
    private CategoryService categoryModel;

    @Override
    public void attachData(Void data) {
        Log.d(TAG, "initialize()");
        categoryModel = new CategoryManager();
    }

    @Override
    public void attachView(CategoryListView view) {
        Log.d(TAG, "onViewCreate()");
        this.view = view;
        // Loading starts on every attach, so a recreated view is filled again.
        loadCategories();
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void release() {
        if (categoryModel != null) {
            // After release the model is null, so later calls do nothing until attachData runs
            // again.
            categoryModel.clear();
            categoryModel = null;
        }
    }

    // Only user-defined categories are listed; team, public and personal ones are skipped.
    private void loadCategories() {
        if (categoryModel != null) {
            categoryModel.subscribeCategories(new ApiCallbacks.Callback<List<BoardCategory>>() {
                @Override
                public void onCompleted(List<BoardCategory> categories) {
                    List<BoardCategory> userList = new ArrayList<>();
                    for (BoardCategory c : categories) {
                        if (!c.isTeamCategory() && !c.isPublicCategory() && !c.isPersonal()) {
                            userList.add(c);
                        }
                    }
                    if (view != null) {
                        view.showCategories(userList);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // Errors are only logged, and the view keeps its current list.
                    Log.e(TAG, "subscribeCategories(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void updateCategoryName(BoardCategory category, String name) {
        if (categoryModel != null) {
            if (view != null) {
                view.showProgress();
            }
            categoryModel.renameItem(category, name, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "updateCategoryName() success");
                    if (view != null) {
                        view.hideProgress();
                    }
                    // The renamed entry reaches the screen only through this reload; the presenter
                    // does not change the shown list itself.
                    loadCategories();
                }

                @Override
                public void onError(int errorCode, String message) {
                    // On failure the progress is hidden, and the error is only logged.
                    Log.e(TAG, "updateCategoryName(), errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void deleteCategory(BoardCategory category) {
        if (categoryModel != null) {
            if (view != null) {
                view.showProgress();
            }
            categoryModel.deleteItem(category, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "deleteCategory() success");
                    if (view != null) {
                        view.hideProgress();
                    }
                    // The deleted category leaves the screen only through this reload.
                    loadCategories();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteCategory(), errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }
}
