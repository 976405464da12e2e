package com.belrazo.binder.ui.base;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.belrazo.binder.model.entity.Entity;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * A {@link ListAdapter} which supports filtering using a dynamic sub-set of the array passed
 * into the constructor. This class is meant to be subclassed to customize rendering and filtering.
 * </p>
 */
public abstract class FilterableListAdapter<T> extends BaseAdapter implements Filterable {

    /**
     * Works in two layers. items is what the list shows; originalItems is the full set, created on
     * the first filtering pass.
     */
    private final static String TAG = "c";

    private int dropDownResourceId;
    private int resourceId;

    private Context context;
    protected LayoutInflater inflater;

    protected final Object lock = new Object();

    /**
     * Stays null until ItemFilter first runs. Before that, mutators only change items.
     */
    protected ArrayList<T> originalItems;
    /**
     * Initially the list passed to the constructor, held without copying. After filtering, it is a
     * new list from the filter results.
     */
    protected List<T> items;

    /**
     * Not applied automatically. Call applyFilter after changing it.
     */
    protected CharSequence filterText;

    private boolean notifyOnChange = true;

    /**
     * Filtering runs on a Filter worker thread while mutators run on the main thread, so lock
     * guards both lists.
     */
    protected Filter filter;

    public FilterableListAdapter(Context context) {
        init(context, 0, new ArrayList<T>());
    }

    public FilterableListAdapter(Context context, int resource, List<T> objects) {
        init(context, resource, objects);
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /*
     * Accessor
     */

    /**
     * Control how the show is filtered
     */
    public CharSequence getFilterText() {
        return filterText;
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    /**
     * Accessor method to check whether an item appears in a list given the current filter.
     */
    protected boolean matches(T p) {
        // An empty filter matches everything. An item whose toString() is empty never matches a
        // non-empty filter.
        if (TextUtils.isEmpty(filterText)) {
            return true;
        }
        if (TextUtils.isEmpty(p.toString())) {
            return false;
        }
        // Case-insensitive prefix match using English lowercasing, e.g. filter "Jo" matches "john
        // smith" but not "mary jo".
        return p.toString().toLowerCase(Locale.ENGLISH).startsWith(filterText.toString().toLowerCase(Locale.ENGLISH));
    }

    protected CharSequence toDisplayString(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /*
     * Modify array
     */

    /**
     * Adds the specified object at the end of the array based
     * on filter condition.
     *
     * @param object The object to add at the end of the array.
     */
    public void add(T object) {
        // Mutators are meant for the main thread. Other threads only get a log and a stack trace;
        // the call still proceeds.
        if (!isMainThread()) {
            Log.d(TAG, "!!!!!!! add() was called from outside the main thread!");
            new Exception().printStackTrace();
        }
        synchronized (lock) {
            if (originalItems != null) {
                originalItems.add(object);
            }
            // While a filter is active, a new item appears in items only if it matches the current
            // filterText.
            if (items != null && matches(object)) {
                items.add(object);
            }
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void applyFilter() {
        if (!isMainThread()) {
            Log.d(TAG, "!!!!!!! filter() was called from outside the main thread!");
            new Exception().printStackTrace();
        }
        Filter filter = getFilter();
        if (filter != null) {
            // Filter.filter runs asynchronously, so items changes later in publishResults, not on
            // return.
            filter.filter(filterText);
        }
    }

    /**
     * Adds the specified Collection at the end of the array without
     * calling filter.
     *
     * @param collection The Collection to add at the end of the array.
     */
    public void addAll(Collection<? extends T> collection) {
        if (!isMainThread()) {
            Log.d(TAG, "!!!!!!! addAll() was called from outside the main thread!");
            new Exception().printStackTrace();
        }
        synchronized (lock) {
            if (originalItems != null) {
                originalItems.addAll(collection);
            }
            // The whole collection goes into items regardless of the filter, so non-matching
            // entries stay visible until applyFilter runs.
            if (items != null) {
                items.addAll(collection);
            }
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the specified object.
     *
     * @param object The object to remove.
     */
    public void remove(T object) {
        if (!isMainThread()) {
            Log.d(TAG, "!!!!!!! remove() was called from outside the main thread!");
            new Exception().printStackTrace();
        }
        synchronized (lock) {
            if (originalItems != null) {
                // remove() drops only the first equal element from each list.
                originalItems.remove(object);
            }
            if (items != null) {
                items.remove(object);
            }
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Remove all elements from the list.
     */
    public void clear() {
        if (!isMainThread()) {
            Log.d(TAG, "!!!!!!! clear() was called from outside the main thread!");
            new Exception().printStackTrace();
        }
        synchronized (lock) {
            if (originalItems != null) {
                originalItems.clear();
            }
            if (items != null) {
                items.clear();
            }
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    private void sortList(List<T> list, Comparator<? super T> comparator) {
        // Lists with fewer than two elements are already in order.
        if (list == null || list.size() < 2) {
            return;
        }
        // Only the first element is inspected. If it is an Entity, every element must be one or
        // the cast loops throw ClassCastException.
        boolean isEntity = list != null && !list.isEmpty() && list.get(0) instanceof Entity;

        if (isEntity) {
            // Entity caching is switched on for the sort only and switched off again afterwards.
            for (Entity obj : (List<Entity>) (List) list) {
                obj.setCacheEnabled(true);
            }
        }

        Collections.sort(list, comparator);

        if (isEntity) {
            for (Entity obj : (List<Entity>) (List) list) {
                obj.setCacheEnabled(false);
            }
        }
    }

    /*
     * Methods
     */

    /**
     * Sort the array with Comparator based on filter condition.
     */
    public void sort(Comparator<? super T> comparator) {
        if (!isMainThread()) {
            Log.d(TAG, "!!!!!!! sort() was called from outside the main thread!");
            new Exception().printStackTrace();
        }
        // Both lists are sorted so a later empty filter, which copies originalItems, keeps the
        // same order.
        synchronized (lock) {
            if (originalItems != null) {
                sortList(originalItems, comparator);
            }
            if (items != null) {
                sortList(items, comparator);
            }
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Any notify resets the flag, so setNotifyOnChange(false) lasts only until the next
        // notifyDataSetChanged.
        notifyOnChange = true;
    }

    /**
     * Control whether methods that change the list ({@link #add},
     * {@link #remove}, {@link #clear}) automatically call
     * {@link #notifyDataSetChanged}.  If set to false, caller must
     * manually call notifyDataSetChanged() to have the changes
     * reflected in the attached view.
     *
     * The default is true, and calling notifyDataSetChanged()
     * resets the flag to true.
     *
     * @param notifyOnChange if true, modifications to the list will
     *                       automatically call {@link
     *                       #notifyDataSetChanged}
     */
    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
        if (!isMainThread()) {
            Log.d(TAG, "!!!!!!! setNotifyOnChange() was called from outside the main thread!");
            new Exception().printStackTrace();
        }
    }

    private void init(Context context, int resource, List<T> objects) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dropDownResourceId = resource;
        this.resourceId = resource;
        // originalItems is deliberately left null here. ItemFilter creates it from items on first
        // use.
        this.items = objects;
    }

    /*
     * Implement methods for BaseAdapter
     */

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    public int getPosition(T item) {
        return items.indexOf(item);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across filtering or sorting.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewInternal(position, convertView, parent, resourceId);
    }

    private View getViewInternal(int position, View convertView, ViewGroup parent, int resId) {
        final View view;
        // A new view is created only when none is recycled, but bindView runs every time.
        if (convertView == null) {
            view = createView(context, position, parent, resId);
        } else {
            view = convertView;
        }

        bindView(view, context, position);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getViewInternal(position, convertView, parent, dropDownResourceId);
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so repeated applyFilter calls share one Filter and its queue.
        if (filter == null) {
            filter = new ItemFilter();
        }
        return filter;
    }

    protected abstract View createView(Context context, int position, ViewGroup parent, int dropDownResourceId);

    protected abstract void bindView(View view, Context context, int position);

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults result = new FilterResults();

            // First run: the current items become the full set. Later mutators keep both lists in
            // step.
            if (originalItems == null) {
                synchronized (lock) {
                    originalItems = new ArrayList<T>(items);
                }
            }

            if (prefix == null || prefix.length() == 0) {
                ArrayList<T> list;
                synchronized (lock) {
                    // Returns a copy so publishResults never makes items the same object as
                    // originalItems.
                    list = new ArrayList<T>(originalItems);
                }
                result.values = list;
                result.count = list.size();
            } else {
                ArrayList<T> values;
                synchronized (lock) {
                    // The snapshot is taken under the lock; matching then runs without holding it.
                    values = new ArrayList<T>(originalItems);
                }

                final int count = values.size();
                final ArrayList<T> newValues = new ArrayList<T>();

                for (int i = 0; i < count; i++) {
                    final T p = values.get(i);
                    p.toString();

                    // Matching uses the adapter's current filter text
                    if (matches(p)) {
                        newValues.add(p);
                    }
                }
                result.values = newValues;
                result.count = newValues.size();
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // items now refers to the filtered copy, not to the list given to the constructor.
            items = (List<T>) results.values;
            // Zero results invalidates the data set instead of reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return toDisplayString(resultValue);
        }
    }
}
