/*
 * Loads the user's boards, drops ineligible ones, and assigns a chosen set to a category.
 * attachData must run before attachView, because loadBinders needs the data sources that
 * attachData creates. setBinders either assigns the boards to the attached category or, when a
 * filter title is set, first fetches a category by that title and then assigns the boards to it.
 * detachView nulls the view so callbacks that arrive later skip the UI, and release resets and
 * drops both data sources.
 */
package com.belrazo.binder.ui.shelf;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.UserBindersManager;
import com.belrazo.binder.model.service.CategoryManager;
import com.belrazo.binder.model.service.GroupMemberApi;
import com.belrazo.binder.model.service.CategoryService;
import com.belrazo.binder.ui.util.EntityUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The presenter layer interactor for category
 */

public class CategoryPresenter implements BinderSelectPresenter {

	private final static String TAG = "d";

	private BinderSelectView view;
	private GroupMemberApi binderDataSource;

	private BoardCategory category = null;
	private String filter = null;

	private CategoryService categoryRepository;

	/**
	 * Counts the updateItem calls in the current batch that have not answered yet; when it reaches
	 * 0, onAllAssigned runs.
	 */
	private int pendingCount = 0;

	@Override
	public void attachData(BoardCategory category) {

		Log.d(TAG, "initialize()");
		this.category = category;
		binderDataSource = new UserBindersManager();
		categoryRepository = new CategoryManager();

	}

	@Override
	public void attachView(BinderSelectView view) {
		Log.d(TAG, "onViewCreate()");
		this.view = view;
		loadBinders();
	}

	@Override
	public void detachView() {
		this.view = null;
	}

	@Override
	public void release() {
		if (binderDataSource != null) {
			binderDataSource.reset();
			binderDataSource = null;
		}
		if (categoryRepository != null) {
			categoryRepository.clear();
			categoryRepository = null;
		}
		category = null;
	}

	/**
	 * Does nothing if release has already dropped the data source.
	 */
	private void loadBinders() {
		if (binderDataSource != null) {
			if (view != null) {
				view.showProgress();
			}
			binderDataSource.listActiveMembers(true, new ApiCallbacks.Callback() {
				@Override
				public void onCompleted(Object resultValue) {
					handleBinders((Collection<UserBoard>)resultValue);
				}

				public void handleBinders(Collection<UserBoard> binders) {
					if (view != null) {
						view.hideProgress();
					}
					// The collection is copied into a list before filtering.
					filterAndShow(new ArrayList<>(binders));
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					if (view != null) {
						view.hideProgress();
					}
				}
			});
		}
	}

	private void filterAndShow(List<UserBoard> binders) {
		List<UserBoard> result = new ArrayList<>();
		for (UserBoard binder : binders) {
			// Two-member conversations are hidden; a conversation with three members stays.
			if (binder.isConversation() && binder.getTotalMembers() == 2) {
				continue;
			}
			BoardCategory c = binder.getCategory();
			// With a category, skip the binders already in it; without one, show all binders
			if (category != null) {
				if (EntityUtils.areEntitiesEqual(category, c)) {
					continue;
				}
				result.add(binder);
			} else {
				result.add(binder);
			}
		}

		if (view != null) {
			view.showBinders(result);
		}
	}

	@Override
	public void setBinders(List<UserBoard> binders) {
		if (!TextUtils.isEmpty(filter)) {
			createCategoryAndAssign(filter, binders);
		} else {
			assignBinders(category, binders);
		}
	}

	/**
	 * An empty selection or a released repository closes the screen without any request, for
	 * example when Completed is tapped with nothing ticked.
	 */
	public void assignBinders(BoardCategory category, List<UserBoard> binders) {
		if (binders == null || binders.isEmpty()) {
			if (view != null) {
				view.finish();
			}
			return;
		}

		if (categoryRepository == null) {
			if (view != null) {
				view.finish();
			}
			return;
		}

		if (view != null) {
			view.showProgress();
		}

		// Set before any request goes out, so an early callback cannot reach 0 too soon. With 3
		// boards, success, error and success bring it from 3 to 0, and onAllAssigned runs once.
		pendingCount = binders.size();
		for (UserBoard binder : binders) {
			categoryRepository.updateItem(binder, category, new ApiCallbacks.Callback() {
				@Override
				public void onCompleted(Object resultValue) {
					onAssigned((Void) resultValue);
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					Log.e(TAG, "Error Set Category errorCode {} message {}", errorCode, errorMessage);

					// Count the failed binder as done too
					pendingCount--;
					if (pendingCount == 0) {
						onAllAssigned();
					}
				}

				public void onAssigned(Void resultValue) {
					pendingCount--;
					if (pendingCount == 0) {
						onAllAssigned();
					}
				}

			});
		}
	}

	public void onAllAssigned() {
		// finish the ui
		if (view != null) {
			view.hideProgress();
		}
		// Reset so a later batch starts from a clean count.
		pendingCount = 0;
		if (view != null) {
			view.finish();
		}
	}

	@Override
	public void setFilter(String filter) {
		this.filter = filter;
	}


	private void createCategoryAndAssign(String title, List<UserBoard> binders) {
		// Nothing happens once release has dropped the repository.
		if (categoryRepository != null) {
			if (view != null) {
				view.showProgress();
			}
			// Uses the title as the fetch key. Success assigns the boards to the returned
			// category; an error only hides progress, so the screen stays open.
			categoryRepository.fetchById(title, new ApiCallbacks.Callback() {
				@Override
				public void onCompleted(Object resultValue) {
					onCategoryCreated((BoardCategory)resultValue);
				}

				public void onCategoryCreated(BoardCategory c) {
					Log.i(TAG, "createCategory() success");
					if (view != null) {
						view.hideProgress();
					}
					// assignBinders shows progress again for the update calls.
					assignBinders(c, binders);
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					Log.e(TAG, "createCategory(), errorCode={}, message={}", errorCode, errorMessage);
					if (view != null) {
						view.hideProgress();
					}
				}
			});
		}
	}

}
