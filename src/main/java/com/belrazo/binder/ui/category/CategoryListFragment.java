/*
 * Shows the user's board categories in a list and lets the user pick one. When the edit-category
 * feature flag is on, it also lets the user create, rename or delete categories through dialogs.
 * onCreate builds the adapter and presenter and registers on the event bus. onViewCreated wires
 * the list and then attaches the view, and the presenter calls back into showCategories and the
 * onCategories methods to fill and update the adapter. Picking a row or creating a category closes
 * the screen and posts the category on the bus under event code 130, while the tag given to
 * showDialog decides which branch getView and onClickPositive take.
 */
package com.belrazo.binder.ui.category;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.CategoryItemVo;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.List;

import org.parceler.Parcels;

/**
 * Acts as the list's click listener, the action bar's button listener and the callback target of
 * its own dialogs, since each dialog builder is given this for its custom view and buttons.
 */
public class CategoryListFragment extends PresenterFragment<CategoryActions>
		implements View.OnClickListener, AdapterView.OnItemClickListener, ActionBarProvider, CategoryView {

	private CategoryActions categoryPresenter;

	/**
	 * Protected so CategoryPickerFragment can read rows from it; it is built in onCreate, so it
	 * exists before the presenter is given the view.
	 */
	protected CategoryFilterAdapter categoryAdapter;

	protected ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter must exist before onViewCreated sets it on the list and attaches the view,
		// because the view callbacks write into it.
		initAdapter();
		// Registered here and unregistered in onDestroy, so the fragment receives bus events for
		// its whole lifetime, not only while a view exists.
		BusProvider.getBus().register(this);

		// also held by the base class, which detaches it with the view and releases it at destroy
		presenter = categoryPresenter = new CategoryPresenter();
		categoryPresenter.attachData(null);
	}

	/**
	 * 初始化adapter
	 */
	protected void initAdapter() {
		categoryAdapter = new CategoryFilterAdapter(getActivity(), true);
		// getArguments() is used without a null check, so this fragment must be created with an
		// arguments Bundle, even an empty one; the UserCategoryVO entry is optional and marks the
		// row to show as selected.
		if (getArguments().containsKey("UserCategoryVO")) {
			// The entry is a Parceler-wrapped CategoryItemVo, which is turned into a BoardCategory
			// entity for the adapter.
			CategoryItemVo itemVo = Parcels.unwrap(getArguments().getParcelable("UserCategoryVO"));
			if (itemVo != null && categoryAdapter != null) {
				categoryAdapter.setSelectedCategory(itemVo.toEntity());
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BusProvider.getBus().unregister(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (categoryAdapter != null) {
			// The tapped category is the result: the activity is finished, and the event with code
			// 130 is then posted; a row whose item is null does nothing.
			BoardCategory category = categoryAdapter.getItem(position);
			if (category != null) {
				navigateBack();
				BusEvent busEvent = new BusEvent(category, 130);
				BusProvider.getBus().post(busEvent);
			}
		}
	}

	/**
	 * 更新Category名称
	 */
	protected void renameCategory(BoardCategory category, String categoryName) {
		// Empty names and null categories are dropped silently; the presenter receives a category
		// that holds only its ids (see categoryFromDialog), with the new name passed separately.
		if (TextUtils.isEmpty(categoryName) || category == null) {
			return;
		}
		if (categoryPresenter != null) {
			categoryPresenter.updateCategoryName(category, categoryName);
		}
	}

	/**
	 * 创建新的Category
	 *
	 * @param name
	 */
	protected void createCategory(String name) {
		// This empty-name check repeats the one in onClickPositive, so direct callers are covered
		// as well.
		if (TextUtils.isEmpty(name)) {
			return;
		}
		ProgressHud.show(getActivity(), SdkDelegate.getString(R.string.create_category_c6461dada8e6dd1346ea1b23371bcac3));
		if (categoryPresenter != null) {
			categoryPresenter.createCategory(name);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_categories, container, false);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The fragment_categories layout must contain a ListView with the id tableView.
		listView = (ListView) view.findViewById(R.id.tableView);
		listView.setOnItemClickListener(this);
		listView.setAdapter(categoryAdapter);

		// The edit flag decides whether a long press offers Rename and Delete; with the flag off,
		// any earlier listener is cleared.
		if (FeatureFlags.getInstance().isEnabled(R.bool.enable_edit_category)) {
			listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
					// For a ListView the menu info is an AdapterContextMenuInfo, whose position
					// indexes the adapter.
					AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
					final int position = info.position;

					if (categoryAdapter != null) {
						BoardCategory category = categoryAdapter.getItem(position);
						if (category == null) {
							return;
						}
						// Personal, public and team categories get no menu at all, so only the
						// remaining rows can be renamed or deleted from here.
						if (category.isPersonal() || category.isPublicCategory() || category.isTeamCategory()) {
							return;
						}
						// Group 12 is what onContextItemSelected filters on; item id 1 means
						// Rename and 0 means Delete, matching its switch. Example: long-pressing
						// row 3 and choosing Rename gives item id 1, which leads to
						// showRenameDialog(getItem(3)).
						menu.add(12, 1, 0, R.string.Rename);
						menu.add(12, 0, 0, R.string.Delete);
					}
				}
			});
		} else {
			listView.setOnCreateContextMenuListener(null);
		}
		if (categoryPresenter != null) {
			// Attached last, after the list and adapter are wired, so categories the presenter
			// pushes land in a list that is already showing.
			categoryPresenter.attachView(CategoryListFragment.this);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		//属于该group内的menu才会被处理
		if (item.getGroupId() == 12) {
			// getMenuInfo returns the AdapterContextMenuInfo built for the long-pressed row, so
			// info.position picks the category the menu was opened on.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			switch (item.getItemId()) {
				case 0: {
					//删除对应的category
					if (categoryAdapter != null) {
						showDeleteDialog(categoryAdapter.getItem(info.position));
					}
				}
				break;
				case 1: {
					//更新对应category的name
					if (categoryAdapter != null) {
						showRenameDialog(categoryAdapter.getItem(info.position));
					}
				}
				break;
				default:
			}
		}
		// The super result is returned even for items handled above.
		return super.onContextItemSelected(item);
	}

	@Override
	public ActionBarConfig getActionBarConfig(boolean isChild) {
		return new ActionBarConfig() {
			@Override
			public void configure(ActionBarView actionBarView) {
				actionBarView.setTitle(R.string.Categories);
				// With editing on, Close moves to the left and the right slot becomes the create
				// button; with editing off, the only button is a Close on the right.
				if (FeatureFlags.getInstance().isEnabled(R.bool.enable_edit_category)) {
					// Add create action.
					actionBarView.showLeftTextButton(R.string.Close);
					actionBarView.showRightImageButton(R.drawable.create_conversation);
				} else {
					actionBarView.hideLeftButton();
					actionBarView.showRightTextButton(R.string.Close);
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both Close buttons, the left text one or the right text one depending on the flag,
		// finish the activity; the right image button exists only with editing on and opens the
		// create dialog.
		if (R.id.btn_left_text == id) {
			navigateBack();
		} else if (R.id.btn_right_text == id) {
			//返回 退出
			navigateBack();
		} else if (R.id.btn_right_image == id) {
			showCreateDialog();
		}
	}

	/**
	 * Finishes the hosting activity, whereas exitScreen pops only this fragment and is what
	 * CategoryPickerFragment uses.
	 */
	protected void navigateBack() {
		NavigationUtils.finishActivity(getActivity());
	}

	protected void exitScreen() {
		NavigationUtils.popFragment(getActivity());
	}

	/**
	 * 显示更新对话框
	 */
	private void showRenameDialog(BoardCategory category) {
		// Personal and public categories are refused here as well as in the context menu.
		if (category == null || category.isPersonal() || category.isPublicCategory()) {
			return;
		}

		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
		builder.setTitle(R.string.Rename_Category);
		// Passing this makes AlertDialogFragment call back getView with this dialog, which
		// inflates the edit field.
		builder.setCustomView(this);
		builder.setPositiveButton(R.string.Rename, this);
		builder.setNegativeButton(R.string.Cancel, this);

		Bundle data = new Bundle();
		// The object id and item id travel with the dialog; categoryFromDialog rebuilds the
		// category from these two values alone. The name travels only to prefill the field.
		data.putString("objectId", category.getObjectId());
		data.putString("itemId", category.getId());
		data.putString("name", category.getName());
		builder.putArguments(data);

		AlertDialogFragment dialog = builder.build();
		// The tag rename_category routes both getView and onClickPositive to their rename
		// branches.
		super.showDialog(dialog, "rename_category");
	}

	private void showDeleteDialog(BoardCategory category) {
		if (category == null || category.isPersonal() || category.isPublicCategory()) {
			return;
		}
		// The message is the Delete_category format string filled with the category name; no
		// custom view is set, so getView returns null for this tag.
		String title = getString(R.string.Delete_category, category.getName());
		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
		builder.setMessage(title);
		builder.setPositiveButton(R.string.Delete, this);
		builder.setNegativeButton(R.string.Cancel, this);

		Bundle data = new Bundle();
		// Only the ids are stored, because the name is no longer needed once the message is built.
		data.putString("objectId", category.getObjectId());
		data.putString("itemId", category.getId());
		builder.putArguments(data);

		AlertDialogFragment dialog = builder.build();
		super.showDialog(dialog, "delete_category");
	}

	private void showCreateDialog() {
		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
		builder.setTitle(R.string.Category_Name);
		builder.setCustomView(this);
		builder.setPositiveButton(R.string.Create, this);
		builder.setNegativeButton(R.string.Cancel, this);

		AlertDialogFragment dialog = builder.build();
		// Unlike the rename and delete dialogs, this one gets no arguments, so categoryFromDialog
		// must not be called for this tag.
		super.showDialog(dialog, "create_new_category");
	}

	@Override
	public View getView(AlertDialogFragment alertDialogFragment) {
		final String tag = alertDialogFragment.getTag();
		// Both edit dialogs share the dialog_with_edit layout; any other tag, such as
		// delete_category, gets null and so has no custom view.
		LayoutInflater inflater = getActivity().getLayoutInflater();
		if ("create_new_category".equals(tag)) {
			View createView = inflater.inflate(R.layout.dialog_with_edit, null);
			return createView;
		} else if ("rename_category".equals(tag)) {
			/**
			 * 如果是重命名category 对话框 设置默认值
			 */
			View createView = inflater.inflate(R.layout.dialog_with_edit, null);
			EditText nameView = (EditText) createView.findViewById(R.id.editText);

			BoardCategory category = categoryFromDialog(alertDialogFragment);
			if (category != null) {
				// The field is prefilled with the current name from the arguments and fully
				// selected, so typing replaces it.
				nameView.setText(alertDialogFragment.getArguments().getString("name"));
				nameView.selectAll();
			}

			return createView;
		}
		return null;
	}

	@Override
	public void onClickPositive(AlertDialogFragment alertDialogFragment) {
		final String tag = alertDialogFragment.getTag();

		if ("create_new_category".equals(tag)) {
			// getContentView is expected to return the view that getView inflated, so editText is
			// found inside it.
			EditText nameView = (EditText) alertDialogFragment.getContentView().findViewById(R.id.editText);
			String name = nameView.getText().toString();
			if (!TextUtils.isEmpty(name)) {
				createCategory(name);
			}
			// The keyboard is hidden whether or not a name was entered.
			NavigationUtils.hideKeyboard((Context) getActivity(), nameView);
		} else if ("rename_category".equals(tag)) {
			BoardCategory category = categoryFromDialog(alertDialogFragment);
			EditText nameView = (EditText) alertDialogFragment.getContentView().findViewById(R.id.editText);
			String name = nameView.getText().toString();
			if (category != null) {
				// An empty name still reaches renameCategory, which drops it.
				renameCategory(category, name);
			}
		} else if ("delete_category".equals(tag)) {
			BoardCategory category = categoryFromDialog(alertDialogFragment);
			if (category != null && categoryPresenter != null) {
				// The delete request gets a category with only objectId and id set.
				categoryPresenter.deleteCategory(category);
			}
		}
	}

	/**
	 * Builds a fresh BoardCategory holding just the objectId and itemId stored by the show-dialog
	 * methods, so the result is never null. getArguments must be non-null, which holds for the
	 * rename and delete dialogs.
	 */
	private BoardCategory categoryFromDialog(AlertDialogFragment alertDialogFragment) {
		Bundle bundle = alertDialogFragment.getArguments();
		String objectId = bundle.getString("objectId");
		String itemId = bundle.getString("itemId");
		BoardCategory category = new BoardCategory();
		category.setObjectId(objectId);
		category.setId(itemId);
		return category;
	}

	@Override
	public void onError(int errorCode, String message) {
		// Only the message is shown; the error code is not used.
		showError(message);
	}

	@Override
	public void showCategories(List<BoardCategory> values) {
		// Appends the given categories to whatever the adapter already holds, then redraws; a null
		// list is ignored.
		if (categoryAdapter != null && values != null) {
			categoryAdapter.addAll(values);
			categoryAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCategoriesAdded(List<BoardCategory> categories) {
		// A null or empty list skips the redraw.
		if (categoryAdapter != null && categories != null && !categories.isEmpty()) {
			categoryAdapter.addAll(categories);
			categoryAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCategoriesChanged(List<BoardCategory> categories) {
		// Redraws without changing the adapter's contents; the argument is not read.
		if (categoryAdapter != null) {
			categoryAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCategoriesRemoved(List<BoardCategory> categories) {
		if (categoryAdapter != null && categories != null && !categories.isEmpty()) {
			// Removes each listed category, then redraws once for the whole batch.
			for (BoardCategory category : categories) {
				categoryAdapter.remove(category);
			}
			categoryAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCategoryCreated(BoardCategory category) {
		// On phones the category screen closes; on other devices it stays open, and the new
		// category is posted with code 130 in either case.
		if (AppUtils.isPhone(SdkDelegate.getContext())) {
			navigateBack();
		}
		BusEvent busEvent = new BusEvent(category, 130);
		BusProvider.getBus().post(busEvent);
	}
}
