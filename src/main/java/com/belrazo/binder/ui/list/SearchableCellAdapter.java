/*
 * Adds text search to CellListAdapter. Each call to getFilter returns a new CellItemFilter. On its
 * first run, the filter copies the current items into originalItems. Every run then matches the
 * lowercased query against a copy of that full list. publishResults swaps the adapter's items for
 * the matches, so the shown list changes while originalItems stays the source for later queries.
 */
package com.belrazo.binder.ui.list;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public class SearchableCellAdapter extends CellListAdapter implements Filterable {
    public SearchableCellAdapter(Context context) {
        super(context);
    }

    private class CellItemFilter extends Filter {
        /**
         * A null query keeps every item; an empty query keeps all items while showAllOnEmptyQuery
         * is true. Otherwise, an item matches when its title, subtitle or subtitle2 contains the
         * query after lowercasing. For example, query "wi" matches title "Wi-Fi".
         */
        protected boolean matchesQuery(CellItem item, String query) {
            if (query == null) {
                return true;
            } else if (query.length() == 0) {
                return showAllOnEmptyQuery;
            }
            if (item.title != null &&
                    item.title.toString().toLowerCase().indexOf(query) != -1) {
                return true;
            }
            if (item.subtitle != null &&
                    item.subtitle.toString().toLowerCase().indexOf(query) != -1) {
                return true;
            }
            if (item.subtitle2 != null &&
                    item.subtitle2.toString().toLowerCase().indexOf(query) != -1) {
                return true;
            }

            return false;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // The snapshot is taken only once. Without it, a second query would search the matches
            // of the first one instead of the full list.
            if (originalItems == null) {
                synchronized (lock) {
                    originalItems = new ArrayList<>(items);
                }
            }

            final String query = constraint.toString().toLowerCase();
            ArrayList<CellItem> cloneValues;
            // The copy is taken under the lock, and the loop then runs on the copy without holding
            // the lock.
            synchronized (lock) {
                cloneValues = new ArrayList<>(originalItems);
            }

            final ArrayList<CellItem> filtered = new ArrayList<>();
            final int size = cloneValues.size();
            for (int i = 0; i < size; i++) {
                CellItem item = cloneValues.get(i);
                if (matchesQuery(item, query)) {
                    filtered.add(item);
                }
            }

            results.values = filtered;
            results.count = filtered.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
            items = (List<CellItem>) results.values;

            // An empty result invalidates the data set instead of only reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * The filter object holds no state of its own. The full list is kept in the adapter's
     * originalItems, so new filters all share it.
     */
    @Override
    public Filter getFilter() {
        return new CellItemFilter();
    }

    private boolean showAllOnEmptyQuery = true;

    public void addItem(CellItem item) {
        add(item);
    }
}
