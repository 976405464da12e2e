/*
 * A picker variant of the category list: it keeps the list, dialogs and presenter of
 * CategoryListFragment but leaves by popping its own fragment instead of finishing the activity.
 * Its action bar shows a Back button on the left and shows the create button on the right only
 * when the edit-category flag is on.
 */
package com.belrazo.binder.ui.category;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.widget.ActionBarView;

public class CategoryPickerFragment extends CategoryListFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public ActionBarConfig getActionBarConfig(boolean isChild) {
		return new ActionBarConfig() {
			@Override
			public void configure(ActionBarView actionBarView) {
				actionBarView.setTitle(R.string.Categories);
				// The left back button replaces the parent's Close text button, and no Close
				// button is shown on the right.
				actionBarView.showLeftBackButton(R.string.Back);
				if (FeatureFlags.getInstance().isEnabled(R.bool.enable_edit_category)) {
					actionBarView.showRightImageButton(R.drawable.create_conversation);
				} else {
					actionBarView.hideRightButton();
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// A left text button click pops the fragment; the create image button and any other id are
		// passed on to the parent.
		if (R.id.btn_left_text == id) {
			exitScreen();
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Pops the fragment first, then posts whatever getItem returns for the position, with
		// event code 130.
		exitScreen();

		if (categoryAdapter != null) {
			BoardCategory category = categoryAdapter.getItem(position);
			BusEvent busEvent = new BusEvent(category, 130);
			BusProvider.getBus().post(busEvent);
		}
	}

	@Override
	public void onCategoryCreated(BoardCategory category) {
		exitScreen();

		// Posting needs only the category argument, but it is skipped when the adapter is null.
		if (categoryAdapter != null) {
			BusEvent busEvent = new BusEvent(category, 130);
			BusProvider.getBus().post(busEvent);
		}
	}

	@Override
	public void onError(int errorCode, String message) {
		showError(message);
	}
}
