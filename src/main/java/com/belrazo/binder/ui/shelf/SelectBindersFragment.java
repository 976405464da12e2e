/*
 * Screen for ticking boards to put into a category. onCreate reads an optional category and
 * initial topic from its arguments into a new CategoryPresenter. onViewCreated sets up the adapter
 * and search box and then attaches itself, which starts loading; the presenter calls back
 * showBinders and finish. Completed hands the selection to the presenter, and Back pops the
 * fragment.
 */
package com.belrazo.binder.ui.shelf;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseSupportFragment;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.CategoryItemVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ClearableEditText;

import java.util.List;

import org.parceler.Parcels;

/**
 * The UI fragment to select binders to put into a category.
 */
public class SelectBindersFragment extends BaseSupportFragment implements View.OnClickListener, ActionBarProvider, BinderSelectView {

	private BinderSelectPresenter presenter;

	private ClearableEditText searchEdit;

	private BinderSelectAdapter adapter = null;
	private String initialTopic = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BoardCategory userCategory = null;

		// Arguments must be present. Without "UserCategoryVO" the category stays null, and the
		// presenter shows all eligible boards.
		if (super.getArguments().containsKey("UserCategoryVO")) {
			CategoryItemVo vo = Parcels.unwrap(super.getArguments().getParcelable("UserCategoryVO"));
			userCategory = vo.toEntity();
		}

		presenter = new CategoryPresenter();
		presenter.attachData(userCategory);

		if (super.getArguments().containsKey("initial_topic")) {
			initialTopic = super.getArguments().getString("initial_topic");
			// The topic becomes the presenter's filter, so setBinders fetches a category by this
			// title before assigning.
			presenter.setFilter(initialTopic);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_category_add_binders, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		adapter = new BinderSelectAdapter(getActivity());
		getListView().setAdapter(adapter);

		searchEdit = (ClearableEditText) view.findViewById(R.id.et_search);
		searchEdit.setOnEventListener(new ClearableEditText.OnEventListener() {

			@Override
			public void onTextChanged(String s) {
				if (adapter != null) {
					// Stores the text, then reapplies the filter; clearing the text also hides the
					// keyboard.
					adapter.setFilterText(s);
					adapter.applyFilter();

					if (TextUtils.isEmpty(s)) {
						NavigationUtils.hideKeyboard(getActivity(), searchEdit);
					}
				}
			}

			@Override
			public void onClear() {

			}
		});

		if (presenter != null) {
			// Attached only after the adapter exists, because the load it starts sends its results
			// to showBinders, which ignores them while the adapter is null.
			presenter.attachView(this);
		}
	}

	@Override
	public void onDestroyView() {
		if (presenter != null) {
			// Detached first so that late presenter callbacks do not touch a destroyed view.
			presenter.detachView();
		}
		super.onDestroyView();
	}


	@Override
	public ActionBarConfig getActionBarConfig(boolean isTopLevelFragment) {
		return new ActionBarConfig() {
			@Override
			public void configure(ActionBarView actionBarView) {
				actionBarView.setTitle(R.string.Select);
				actionBarView.showRightTextButton(R.string.Completed);
				actionBarView.showLeftTextButton(R.string.Back);
				// The extra right button appears only when no initial topic was passed.
				if (TextUtils.isEmpty(initialTopic)) {
					actionBarView.showRightButton();
				}
			}
		};
	}


	@Override
	public void showBinders(List<UserBoard> binders) {
		if (adapter != null) {
			if (binders != null) {
				// Per-change notification is switched off during clear, addAll and sort, so the
				// list refreshes once at the end.
				adapter.setNotifyOnChange(false);
				adapter.clear();
				adapter.addAll(binders);
				adapter.sortByTime();
				adapter.notifyDataSetChanged();
			}
		}
	}


	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (R.id.btn_right_text == id) {
			if (this.presenter != null && this.adapter != null) {
				// Passes the adapter's live selection list, not a copy.
				presenter.setBinders(adapter.getSelectedBinders());
			}
		} else if (R.id.btn_left_text == id) {
			goBack();
		}
	}

	public void finishSelf() {
		NavigationUtils.finishActivity(getActivity());
	}

	protected void goBack() {
		NavigationUtils.popFragment(getActivity());
	}

	@Override
	public void finish() {
		// Finishes the whole activity rather than popping this fragment.
		finishSelf();
	}
}
