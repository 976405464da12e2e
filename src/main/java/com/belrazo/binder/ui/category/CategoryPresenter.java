/*
 * Connects a CategoryView to a CategoryService model, turning model events and call results into
 * view updates. attachData must come first: it registers on the event bus, creates the
 * CategoryManager and listens to it. attachView then subscribes to the category list; if the model
 * does not exist yet, nothing is subscribed. Added, updated and deleted notifications, and the
 * outcomes of create, rename and delete requests, reach the view only while one is attached.
 * release unregisters from the bus and clears the model.
 */
package com.belrazo.binder.ui.category;

import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.CategoryManager;
import com.belrazo.binder.model.service.CategoryService;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.util.Log;

import java.util.List;

public class CategoryPresenter
        extends BasePresenter<CategoryView,Void>
        implements CategoryActions, CategoryService.Listener {

    private static final String TAG = "c";

    /**
     * Created in attachData; every request method does nothing while it is still null.
     */
    private CategoryService categoryModel;

    @Override
    public void attachData(Void data) {
        BusProvider.getBus().register(this);
        this.categoryModel = new CategoryManager();
        categoryModel.addListener(this);
    }

    @Override
    public void release() {
        // Releases the base presenter before unregistering from the bus and clearing the model;
        // categoryModel is still null if attachData never ran.
        super.release();
        BusProvider.getBus().unregister(this);
        if (categoryModel != null) {
            categoryModel.clear();
        }
    }

    @Override
    public void attachView(final CategoryView view) {
        super.attachView(view);
        if (categoryModel != null) {
            // The full list arrives through showCategories; a result delivered after the view
            // detaches is dropped by the null check in handleCategories.
            categoryModel.subscribeCategories(new ApiCallbacks.Callback<List<BoardCategory>>() {

                @Override
                public void onCompleted(final List<BoardCategory> categories) {
                    handleCategories(categories);
                }

                private void handleCategories(final List<BoardCategory> categories) {
                    if (CategoryPresenter.this.view != null) {
                        CategoryPresenter.this.view.showCategories(categories);
                    }
                }

                @Override
                public void onError(final int errorCode, final String message) {
                    // Subscription failures are only logged; the view is not told.
                    Log.e(TAG, "subscribeCategories(), errorCode={}, message={}", errorCode, message);
                }

            });
        }
    }

    @Override
    public void onAdded(List<BoardCategory> categories) {
        if (view != null) {
            view.onCategoriesAdded(categories);
        }
    }

    @Override
    public void onUpdated(List<BoardCategory> categories) {
        if (view != null) {
            view.onCategoriesChanged(categories);
        }
    }

    @Override
    public void onDeleted(List<BoardCategory> categories) {
        if (view != null) {
            view.onCategoriesRemoved(categories);
        }
    }

    @Override
    public void createCategory(final String categoryName) {
        if (categoryModel != null) {
            // Passes the entered name to fetchById. On success the returned category goes to the
            // view; on failure the view gets the error code and message. Both outcomes hide the
            // loading indicator.
            categoryModel.fetchById(categoryName,new ApiCallbacks.Callback<BoardCategory>() {
                @Override
                public void onCompleted(final BoardCategory category) {
                    handleCategoryCreated(category);
                }

                private void handleCategoryCreated(final BoardCategory category) {
                    Log.i(TAG, "createCategory() success");
                    hideLoading();
                    if (view != null) {
                        view.onCategoryCreated(category);
                    }
                }

                @Override
                public void onError(final int errorCode, final String message) {
                    Log.e(TAG, "createCategory(), errorCode={}, message={}", errorCode, message);
                    hideLoading();
                    if (view != null) {
                        view.onError(errorCode, message);
                    }
                }
            });
        }
    }

    @Override
    public void updateCategoryName(final BoardCategory category, final String categoryName) {
        if (categoryModel != null) {
            // Loading is shown before the request and hidden on either outcome.
            showLoading();
            categoryModel.renameItem(category,categoryName,new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(final Void result) {
                    handleCategoryRenamed(result);
                }

                // Success only logs and hides the indicator; nothing is passed to the view here.
                private void handleCategoryRenamed(final Void result) {
                    Log.i(TAG, "updateCategoryName() success");
                    hideLoading();
                }

                @Override
                public void onError(final int errorCode, final String message) {
                    // Rename failures are logged but not reported to the view.
                    Log.e(TAG, "updateCategoryName(), errorCode={}, message={}", errorCode, message);
                    hideLoading();
                }
            });
        }
    }

    @Override
    public void deleteCategory(final BoardCategory category) {
        if (categoryModel != null) {
            showLoading();
            // Works like updateCategoryName: loading is shown first and hidden on completion or
            // error, and neither outcome reaches the view directly.
            categoryModel.deleteItem(category,new ApiCallbacks.Callback<Void>() {

                @Override
                public void onCompleted(Void result) {
                    handleCategoryDeleted(result);
                }

                private void handleCategoryDeleted(final Void result) {
                    Log.i(TAG, "deleteCategory() success");
                    hideLoading();
                }

                @Override
                public void onError(final int errorCode, final String message) {
                    Log.e(TAG, "deleteCategory(), errorCode={}, message={}", errorCode, message);
                    hideLoading();
                }
            });
        }
    }

}
