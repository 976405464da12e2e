/*
 * Keeps the shelf's list of BinderCategory rows in step with the account's binders and categories
 * and pushes that list to a ShelfView. attachData registers on the event bus and creates the
 * binder and category providers, so it must run before attachView, which starts both loads and
 * shows any list already built; release undoes attachData. Each category subscription result
 * rebuilds the list from scratch, and binder results and member callbacks place binders into it
 * through placeBinder. Binders that arrive while categories load are deferred by bindersWaiting
 * and fetched again once the list exists.
 */
package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.UserBindersManager;
import com.belrazo.binder.model.service.CategoryManager;
import com.belrazo.binder.model.service.GroupMemberApi;
import com.belrazo.binder.model.service.CategoryService;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.EntityUtils;
import com.belrazo.binder.ui.vo.BinderCategory;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A presenter class for shelves.
 */
public class ShelfPresenterImpl implements GroupMemberApi.MemberListener, CategoryService.Listener, ShelfPresenter {

    private static final String TAG = "n";

    private ShelfView view;
    private GroupMemberApi binderProvider;
    private CategoryService categoryProvider;
    /**
     * Set by loadCategory and used by the category-assignment event, then cleared once that update
     * completes or fails.
     */
    private UserBoard selectedBinder = null;
    private List<BinderCategory> categories;
    /**
     * When false, team and public categories are left out of the list built in loadCategories.
     */
    private boolean showAllCategories = false;
    /**
     * Binders that come while the categories load are not placed in a list about to be replaced;
     * they are placed from the binder list once the categories have come.
     */
    private boolean loadingCategories = false;
    /**
     * Set by rebuildShelf when binders arrive before the categories are ready; the categories
     * callback then clears it and calls loadBinders again.
     */
    private boolean bindersWaiting = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public void attachData(Void param) {
        Log.d(TAG, "initialize()");
        BusProvider.getBus().register(this);
        //init the binder provider.
        binderProvider = new UserBindersManager();
        binderProvider.addMemberListener(this);
        categoryProvider = new CategoryManager();
        categoryProvider.addListener(this);
    }

    @Override
    public void attachView(ShelfView view) {
        this.view = view;

        // Categories are requested first so that loadingCategories is already true if the binder
        // result comes back before them.
        loadCategories();
        loadBinders();

        // Shows a list left over from an earlier attach; on the first attach categories is still
        // null, and the view waits for the load callbacks to show it.
        if (this.view != null && categories != null) {
            this.view.showCategories(categories);
        }
    }

    @Override
    public void detachView() {
        // Only the view is dropped; the providers and the list stay, so a later attachView can
        // show the list at once.
        view = null;
    }

    @Override
    public void release() {
        // clean up
        if (binderProvider != null) {
            binderProvider.reset();
            binderProvider = null;
        }

        if (categoryProvider != null) {
            categoryProvider.clear();
            categoryProvider = null;
        }

        selectedBinder = null;
        // Pairs with the register call in attachData.
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void onMembersAdded(List<UserBoard> members) {
        if (members != null) {
            // New binders go through rebuildShelf, which defers them while categories are loading.
            rebuildShelf(members);
        }
    }

    @Override
    public void onMembersRemoved(List<UserBoard> deleted) {
        if (categories == null || deleted == null) {
            return;
        }

        for (UserBoard b : deleted) {
            removeBinder(b);
        }
        // An empty rebuild places nothing, but it still removes favorites or recent if they became
        // empty, reloads the separately loaded categories and redraws the view.
        rebuildShelf(new ArrayList<UserBoard>());
    }

    @Override
    public void onMembersUpdated(List<UserBoard> updated) {
        // Updated binders are taken out of the shelf and placed again; the view is then redrawn.
        if (categories == null || updated == null) {
            return;
        }

        for (UserBoard b : updated) {
            // Removing before placing means a binder whose favorite flag or category changed moves
            // to its new rows instead of also staying in the old ones.
            removeBinder(b);
            placeBinder(b);
        }

        if (view != null)
            view.showCategories(categories);
    }

    /**
     * Visits categories in list order. A favorite is added to the type 4 category and the walk
     * goes on. A two-member conversation is added to the type 5 category and the walk ends. Any
     * other binder goes to the first type 0 or 3 category whose BoardCategory equals its own, and
     * to no category if none matches. Example: a favorite board in category X lands in favorites
     * and in X, and a favorite two-member conversation lands in favorites and the type 5 category,
     * provided favorites comes earlier in the list.
     */
    private void placeBinder(UserBoard binder) {
        if (categories == null) {
            return;
        }
        for (BinderCategory category : categories) {
            // a favorite binder is also placed in its own category
            if (binder.isFavorite() && category.getType() == 4) {
                category.getItems().add(binder);
            }
            if (binder.isConversation() && binder.getTotalMembers() == 2 && category.getType() == 5) {
                category.getItems().add(binder);
                return;
            }
            if (category.getType() != 3 && category.getType() != 0) {
                continue;
            }
            if (!EntityUtils.areEntitiesEqual(binder.getCategory(), category.getCategory())) {
                continue;
            }

            category.getItems().add(binder);
            break;
        }
    }

    private void removeBinder(UserBoard binderToRemove) {
        // Each category loses at most its first matching item, so a binder listed both in
        // favorites and in its own category is taken out of both.
        synchronized (categories) {
            List<UserBoard> list;
            // We search in all categories
            if (categories != null) {
                for (BinderCategory category : categories) {
                    list = category.getItems();
                    if (list == null) {
                        continue;
                    }
                    Iterator<UserBoard> it = list.iterator();
                    while (it.hasNext()) {
                        if (BinderUtils.isSameItem(binderToRemove, it.next())) {
                            it.remove();
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAdded(List<BoardCategory> added) {
        // Category changes are ignored until the first subscription result has built the list.
        if (categories == null) {
            return;
        }
        synchronized (categories) {
            for (BoardCategory c : added) {
                BinderCategory category = BinderCategory.forCategory(c);
                // New categories are appended after the existing ones and get binders only from
                // later placements or rebuilds.
                categories.add(category);
            }

            if (view != null)
                view.showCategories(categories);
        }

    }

    @Override
    public void onUpdated(List<BoardCategory> updated) {
        if (categories == null) {
            return;
        }

        if (view != null)
            view.showCategories(categories);
    }

    @Override
    public void onDeleted(List<BoardCategory> deleted) {
        if (categories == null) {
            return;
        }
        synchronized (categories) {
            List<UserBoard> binders = new ArrayList<UserBoard>();
            // Each deleted category is matched by entity equality, and the inner loop breaks right
            // after the removal, so the list is not iterated again after it changes.
            for (BoardCategory c : deleted) {
                for (BinderCategory category : categories) {
                    if (EntityUtils.areEntitiesEqual(c, category.getCategory())) {
                        binders.addAll(category.getItems());
                        categories.remove(category);
                        break;
                    }
                }
            }
            // binders of the deleted category move to the default category
            if (binders != null && !binders.isEmpty()) {
                // The collected binders go to the first type 0 category; if there is none, they
                // are not added back to any row.
                for (BinderCategory category : categories) {
                    if (category.getType() == 0) {
                        category.getItems().addAll(binders);
                        break;
                    }
                }
            }

            if (view != null)
                view.showCategories(categories);
        }
    }

    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        switch (event.getType()) {
            // For event type 130 the event data is the BoardCategory to assign, and selectedBinder
            // must already be set by loadCategory; otherwise the event is ignored.
            case 130: {
                BoardCategory category = (BoardCategory) event.getData();
                if (category == null || categoryProvider == null || selectedBinder == null) {
                    return;
                }
                if (view != null) view.showProgress();
                // Progress is shown for the call and hidden on either outcome, and selectedBinder
                // is cleared either way, so each assignment needs a fresh loadCategory call.
                categoryProvider.updateItem(selectedBinder, category, new ApiCallbacks.Callback<Void>() {

                    @Override
                    public void onCompleted(Void result) {
                        if (view != null) view.hideProgress();
                        selectedBinder = null;
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "assignToCategory() errorCode {} message {}", errorCode, errorMessage);
                        if (view != null) view.hideProgress();
                        selectedBinder = null;
                    }
                });
                break;
            }
        }
    }

    @Override
    public void loadCategory(UserBoard binder) {
        selectedBinder = binder;
    }

    private void loadCategories() {
        loadingCategories = true;
        categoryProvider.subscribeCategories(new ApiCallbacks.Callback<List<BoardCategory>>() {
            @Override
            public void onCompleted(List<BoardCategory> result) {
                // Each completion rebuilds the list from scratch: favorites first, then recent,
                // then the account's categories; binders that came meanwhile are placed after.
                // placeBinder depends on favorites coming early.
                categories = new ArrayList<BinderCategory>();
                synchronized (categories) {
                    BinderCategory favorites = BinderCategory.getFavorites();
                    categories.add(favorites);
                    BinderCategory recent = BinderCategory.getRecent();
                    categories.add(recent);

                    for (BoardCategory category : result) {
                        // A category is kept if it is neither a team nor a public category, and
                        // every category is kept when showAllCategories is set.
                        if ((!category.isTeamCategory() && !category.isPublicCategory()) || showAllCategories) {
                            BinderCategory c = BinderCategory.forCategory(category);
                            categories.add(c);
                        }
                    }

                }
                // Cleared only after the list is complete, so rebuildShelf calls from other
                // callbacks keep deferring until this point.
                loadingCategories = false;
                if (bindersWaiting) {
                    bindersWaiting = false;
                    // All binders are fetched again rather than replaying the deferred ones,
                    // because rebuildShelf kept none of the lists it deferred.
                    loadBinders();
                }
                if (view != null)
                    view.showCategories(categories);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "subscribeCategories(), errorCode={}, message={}", errorCode, errorMessage);
                // bindersWaiting stays set here, so deferred binders are loaded only after a later
                // successful result.
                loadingCategories = false;
            }
        });
    }

    private void loadBinders() {

        if (binderProvider != null) {
            binderProvider.listMembers(true, new ApiCallbacks.Callback<Collection<UserBoard>>() {
                @Override
                public void onCompleted(Collection<UserBoard> result) {
                    // The collection is copied into a list because rebuildShelf takes a List.
                    rebuildShelf(new ArrayList<UserBoard>(result));
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "retrieveBinders(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    private void rebuildShelf(List<UserBoard> binders) {
        boolean deleteFavorites = false, deleteRecent = false;
        // While categories are null or still loading, the given binders are not kept; only the
        // flag is set, and the full binder list is fetched again once the categories are ready.
        if (categories == null || loadingCategories) {
            bindersWaiting = true;
            return;
        }
        synchronized (categories) {
            for (UserBoard binder : binders) {
                placeBinder(binder);
            }

            // check for categories with the separate load
            for (BinderCategory category : categories) {
                // Categories of type 1 and 2 get their binders from their own request instead of
                // from placeBinder.
                if (category.getType() == 1 || category.getType() == 2)
                    loadCategoryBinders(category);
                else if (category.getType() == 4) {
                    if (category.getItems().isEmpty()) {
                        deleteFavorites = true;
                    }
                } else if (category.getType() == 5) {
                    if (category.getItems().isEmpty()) {
                        deleteRecent = true;
                    }
                }
            }
            // Empty favorites and recent rows are removed after the loop, so the list does not
            // change while it is being iterated.
            if (deleteFavorites) {
                categories.remove(BinderCategory.FAVORITES);
            }
            if (deleteRecent) {
                categories.remove(BinderCategory.RECENT);
            }

            if (view != null)
                view.showCategories(categories);
        }
    }

    private void loadCategoryBinders(final BinderCategory category) {

        // The result replaces the category's items in full; this callback does not redraw, so the
        // view shows them at the next showCategories call.
        categoryProvider.loadItems(category.getCategory(), new ApiCallbacks.Callback<List<UserBoard>>() {
            @Override
            public void onCompleted(List<UserBoard> result) {
                category.getItems().clear();
                category.getItems().addAll(result);

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "retrieveBinders(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

}
