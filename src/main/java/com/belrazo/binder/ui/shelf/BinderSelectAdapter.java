/*
 * Lists UserBoard items as rows with a checkbox and records which ones the user ticks. createView
 * inflates a row and stores a ViewHolder in its tag, and bindView fills that holder from the item
 * at the position. Row clicks toggle both the checkbox and selectedBinders, which holds entities
 * rather than positions, so a selection survives filtering and sorting. BinderFilter copies items
 * into originalItems on its first run and filters that copy from then on, using matchesFilter with
 * the base class's filterText. sortByTime orders rows newest first.
 */
package com.belrazo.binder.ui.shelf;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.FilterableListAdapter;
import com.belrazo.binder.ui.cover.CoverLoader;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.util.ViewBinder;
import com.belrazo.binder.ui.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The user category match view adapter
 */
public class BinderSelectAdapter extends FilterableListAdapter implements View.OnClickListener {

	/**
	 * Sorts newest first: if time0 is 100 and time1 is 200, compare returns 1, so arg1 comes
	 * before arg0.
	 */
	private Comparator<UserBoard> binderComparator = new Comparator<UserBoard>() {
		@Override
		public int compare(UserBoard arg0, UserBoard arg1) {
			return compareByTime(arg0, arg1);
		}

		public int compareByTime(UserBoard arg0, UserBoard arg1) {
			long time0;
			long time1;
			// A started meet uses its start time and an unstarted meet its creation time. Other
			// boards use the last feed timestamp, or the inner board's updated time when that
			// value is zero or negative.
			if (arg0.isMeet()) {
				if (arg0.isMeetStarted()) {
					time0 = arg0.getMeetStartTime();
				} else {
					time0 = arg0.getCreatedTime();
				}
			} else {
				time0 = arg0.getLastFeedTimestamp();
				if (time0 <= 0) {
					time0 = arg0.getInnerBoard().getUpdatedTime();
				}
			}

			if (arg1.isMeet()) {
				if (arg1.isMeetStarted()) {
					time1 = arg1.getMeetStartTime();
				} else {
					time1 = arg1.getCreatedTime();
				}
			} else {
				time1 = arg1.getLastFeedTimestamp();
				if (time1 <= 0) {
					time1 = arg1.getInnerBoard().getUpdatedTime();
				}
			}

			if (time0 < time1) {
				return 1;
			} else if (time0 > time1) {
				return -1;
			}

			return 0;
		}
	};

	/**
	 * Holds entities, not row positions; contains and remove depend on how UserBoard defines
	 * equality.
	 */
	private List<UserBoard> selectedBinders = new ArrayList<>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.belrazo.binder.ui.base.FilterableListAdapter#matches(java.lang.Object)
	 */
	@Override
	protected boolean matches(Object object) {
		// Every item must be a UserBoard; any other object throws ClassCastException here.
		return matchesFilter((UserBoard) object);
	}

	public BinderSelectAdapter(Context context) {
		super(context);
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		UserBoard binder = (UserBoard) getItem(position);
		// The tag is set in createView, so this works only for views that createView made.
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.bind(context, binder, position);
	}

	@Override
	protected View createView(Context context, int position, ViewGroup parent, int flags) {
		ViewHolder holder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.row_category_select_binder, null);

		holder.thumbnailView = (RoundedImageView) view.findViewById(R.id.iv_binder_thumbnail);
		holder.nameView = (TextView) view.findViewById(R.id.tv_binder_name);
		holder.checkBox = (CheckBox) view.findViewById(R.id.tv_binder_checkbox);
		holder.externalIndicator = (ImageView) view.findViewById(R.id.external_indicator);

		ViewBinder.bind(this, view);

		// The whole row is the click target, and onClick finds its holder through the row's tag.
		view.setOnClickListener(this);

		if (view != null) {
			view.setTag(holder);
		}
		return view;
	}

	public void sortByTime() {
		super.sort(binderComparator);
	}


	public class ViewHolder {
		public RoundedImageView thumbnailView;
		public TextView nameView;
		public CheckBox checkBox;
		public ImageView externalIndicator;

		public void bind(Context context, UserBoard binder, int position) {
			if (binder == null) {
				return;
			}

			// The checkbox tag carries the entity so onClick can find it without a position, which
			// changes after filtering.
			nameView.setTag(binder);
			String binderName = BinderUtils.getDisplayName(binder);
			nameView.setText(binderName);

			String coverImagePath = binder.getCoverPath();
			// An empty cover path falls back to the CoverLoader default cover.
			if (TextUtils.isEmpty(coverImagePath)) {
				coverImagePath = CoverLoader.getInstance().getCoverPath();
			}
			ImageLoader.loadTeamPersonaCover(thumbnailView, coverImagePath, false);
			checkBox.setTag(binder);
			// Recycled rows are reused for other items, so the tick is rebuilt from
			// selectedBinders on every bind rather than kept from the previous item.
			if (selectedBinders.contains(binder)) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
			// Shown only when the board is external and the feature flag is on; if either is false
			// the indicator is GONE.
			externalIndicator.setVisibility(binder.isExternal() && FeatureFlags.getInstance().isEnabled(R.bool.enable_external_indicator)
					? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
		UserBoard binder = (UserBoard) holder.checkBox.getTag();

		// An unticked row becomes ticked and is added once (the contains check stops duplicates);
		// a ticked row is unticked and removed.
		boolean selected = holder.checkBox.isChecked();
		if (selected == false) {
			holder.checkBox.setChecked(true);

			if (!selectedBinders.contains(binder)) {
				selectedBinders.add(binder);
			}
		} else {
			holder.checkBox.setChecked(false);

			selectedBinders.remove(binder);
		}
	}

	public List<UserBoard> getSelectedBinders() {
		// Returns the live list, so later ticks and unticks change what the caller holds.
		return selectedBinders;
	}


	/**
	 * Gets the filter used by the adapter
	 *
	 * @return the adapter's filter, created on first use
	 */
	@Override
	public Filter getFilter() {
		// Created on first use and reused for later calls.
		if (filter == null) {
			filter = new BinderFilter();
		}

		return filter;
	}


	// Filter Class
	private class BinderFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Create a FilterResults object
			FilterResults results = new FilterResults();

			// If the original database object was not stored in a field,
			// make a copy of the database so that the original is not lost
			// after the first filter
			if (originalItems == null) {
				// The copy is taken only on the first run; after that every filter starts from it,
				// and items holds only the filtered view.
				synchronized (lock) {
					originalItems = new ArrayList<>(items);
				}
			}

			// If there is no search value to be applied, set the values to the original database copy
			if (constraint == null || constraint.length() == 0) {
				// An empty constraint returns every stored item without calling matchesFilter, so
				// boards with empty names appear here but are dropped by any non-empty search.
				synchronized (lock) {
					ArrayList<Object> list = new ArrayList<>(originalItems);

					results.values = list;
					results.count = list.size();
				}
			} else {

				// Create a new string and convert it to all lower case
				String filterString = constraint.toString().toLowerCase();

				//Create a local variable to store originalItems
				ArrayList<Object> localList;
				synchronized (lock) {
					// The list is copied under the lock and matched outside it, so the lock is not
					// held during matching.
					localList = new ArrayList<>(originalItems);
				}
				//Get the size of originalItems object
				final int count = localList.size();
				//Create a new object to hold the filtered results
				final ArrayList<Object> newItemList = new ArrayList<>();

				//For each object in local database
				for (int i = 0; i < count; i++) {
					final Object userCategory = localList.get(i);
					//If this object matches the filter criteria
					if (matchesFilter((UserBoard) userCategory)) {
						newItemList.add(userCategory);
					}
				}
				results.values = newItemList;
				results.count = newItemList.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Filter delivers results on the UI thread, where items is replaced by the filtered
			// list.
			items = (List) results.values;

			// An empty result invalidates the data set; any other result reports a normal change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	// Matches a binder entity
	protected boolean matchesFilter(UserBoard binder) {
		// An empty display name never matches, even with no filter text. Otherwise the test is a
		// substring match after lowercasing both sides in an English locale, so "pro" matches
		// "Project A".
		String binderName = BinderUtils.getDisplayName(binder);
		if (TextUtils.isEmpty(binderName)) {
			return false;
		}
		if (TextUtils.isEmpty(filterText)) {
			return true;
		}

		if (binderName.toLowerCase(Locale.ENGLISH).indexOf(filterText.toString().toLowerCase(Locale.ENGLISH)) != -1)
			return true;

		return false;
	}

}
