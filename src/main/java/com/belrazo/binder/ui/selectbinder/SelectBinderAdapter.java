/*
 * List adapter behind the binder picker that filters binders by display name and orders them. The
 * base createView and bindView build nothing, so a subclass must supply the row views and fill the
 * ViewHolder. Typing sets filterText, and getFilter's BinderFilter narrows a saved copy of the
 * full list. sortBinders orders the current items with the current binder first and the newest
 * activity next.
 */
package com.belrazo.binder.ui.selectbinder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.FilterableListAdapter;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.widget.BinderCoverContainer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SelectBinderAdapter extends FilterableListAdapter {

    /**
     * Row views cached in each row's tag so binding can reuse them.
     */
    public class ViewHolder {
        public TextView title;
        public BinderCoverContainer cover;
        public ImageView accessory;
        public ImageView externalIndicator;
    }

    /**
     * Board id that the sort comparator pins to the top; null or empty pins nothing.
     */
    private String currentBinderId;
    private boolean scrolling = false;

    public SelectBinderAdapter(Context context) {
        super(context);
    }

    @Override
    protected View createView(Context context, int position, ViewGroup parent, int type) {
        return null;
    }

    /**
     * Bind view
     */
    @Override
    protected void bindView(View view, Context context, int position) {
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void setCurrentBinderId(String currentBinderId) {
        this.currentBinderId = currentBinderId;
    }

    @Override
    public int getItemViewType(int position) {
        // Conversations use view type 1, and every other binder or a missing item uses type 0,
        // matching the count of 2 above.
        UserBoard feedObject = (UserBoard) super.getItem(position);
        if (feedObject == null) {
            return 0;
        }
        if (feedObject.isConversation()) {
            return 1;
        }
        return 0;
    }

    @Override
    protected boolean matches(Object object) {
        return matchesFilter((UserBoard) object);
    }

    protected boolean matchesFilter(UserBoard b) {
		/*
         * If there is no filter text, then it matches
		 */
        String name = BinderUtils.getDisplayName(b);
        // Binders with no display name never match, even when no filter text is set.
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        if (TextUtils.isEmpty(filterText)) {
            return true;
        }

        // Case-insensitive substring test with English lower-casing, so the filter "plan" matches
        // "Q3 Planning" at position 3.
        int pos = name.toLowerCase(Locale.ENGLISH).indexOf(filterText.toString().
                toLowerCase(Locale.ENGLISH));

        return pos != -1;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new BinderFilter();
        }
        return filter;
    }

    private boolean isCurrentBinder(UserBoard b) {
        if (TextUtils.isEmpty(currentBinderId)) {
            return false;
        }
        return TextUtils.equals(currentBinderId, b.getBoardId());
    }

    /**
	 * The following comparator is used whenever the list of items is changed.
     */
    private Comparator<UserBoard> sortComparator = new Comparator<UserBoard>() {
        @Override
        public int compare(UserBoard u1, UserBoard u2) {

            // The current binder sorts before everything else.
            if (isCurrentBinder(u1)) {
                return -1;
            }

            if (isCurrentBinder(u2)) {
                return 1;
            }

            // 拿最后信息时间来排序, 如果没有就拿更新时间来排序
            long time1 = u1.getLastFeedTimestamp() > 0 ? u1.getLastFeedTimestamp() : u1.getUpdatedTime();
            // Newer sorts first, using the last feed time when positive and the update time
            // otherwise. A binder with no feeds updated at 500 sorts ahead of one whose last feed
            // is at 300.
            long time2 = u2.getLastFeedTimestamp() > 0 ? u2.getLastFeedTimestamp() : u2.getUpdatedTime();
            if (time1 > time2) {
                return -1;
            } else if (time1 < time2) {
                return 1;
            }
            // 3. 时间也相同的话，拿名字字母序来排序
            String name1 = BinderUtils.getDisplayName(u1);
            String name2 = BinderUtils.getDisplayName(u2);
            // Equal times fall back to case-insensitive name order; a null name on either side
            // leaves the pair equal.
            if (name1 != null && name2 != null) {
                return name1.compareToIgnoreCase(name2);
            }

            return 0;
        }
    };

    public void sortBinders() {
        super.sort(sortComparator);
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    private class BinderFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first filtering run snapshots the unfiltered items, so each later run, including
            // clearing the text, starts from that full list and not from the previous result.
            if (originalItems == null) {
                synchronized (lock) {
                    originalItems = new ArrayList<Object>(items);
                }
            }

            if (prefix == null || prefix.length() == 0) {
                ArrayList<Object> list;
                synchronized (lock) {
                    list = new ArrayList<Object>(originalItems);
                }
                results.values = list;
                results.count = list.size();
            } else {
                prefix.toString().toLowerCase();

                ArrayList<Object> values;
                synchronized (lock) {
                    values = new ArrayList<Object>(originalItems);
                }

                final int count = values.size();
                final ArrayList<Object> newValues = new ArrayList<Object>();
                // Each item is tested with matchesFilter, which reads the adapter's filterText and
                // not the prefix passed here.
                for (int i = 0; i < count; i++) {
                    final UserBoard b = (UserBoard) values.get(i);
                    if (matchesFilter(b)) {
                        newValues.add(b);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            items = (List<Object>) results.values;
            // An empty result invalidates the list instead of only notifying a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
