package com.belrazo.binder.ui.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrazo.binder.model.entity.Entity;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * <p>
 * A {@link ListAdapter} which shows a filtered sub-set of its items.
 * This class is meant to be subclassed to customize rendering and filtering.
 * </p>
 */
public abstract class FilterableDynamicArrayAdapter<T> extends BaseAdapter {

    /**
     * Keeps allItems as the full data and visibleItems as the filtered view. Mutators never call
     * notifyDataSetChanged, so callers must.
     */
    private final static String TAG = "d";

    private int dropDownResourceId;
    private int resourceId;

    private Context context;
    protected LayoutInflater inflater;

    protected final Object lock = new Object();

    /**
     * Rebuilt from allItems on every mutation. Any earlier sort of visibleItems is lost, so
     * sortItems must follow refreshVisibleItems.
     */
    protected List<T> visibleItems = null;
    protected List<T> allItems = null;

    /**
     * current filter value
     */
    private String filterText = null;

    /**
     * Creates a new dynamic array adapter without a data set to begin with.
     */
    public FilterableDynamicArrayAdapter(Context context) {
        init(context, 0, new ArrayList<T>());
    }

    /**
     * Adds the specified object at the end of the array.
     *
     * @param object The object to add at the end of the array.
     */
    public void add(T object) {
        synchronized (lock) {
            allItems.add(object);
        }
        refreshVisibleItems();
    }

    /**
     * Adds the specified Collection at the end of the array.
     *
     * @param collection The Collection to add at the end of the array.
     */
    public void addAll(Collection<? extends T> collection) {
        synchronized (lock) {
            allItems.addAll(collection);
        }
        refreshVisibleItems();
    }

    /**
     * Inserts the specified object at the specified index in the array.
     *
     * @param object The object to insert into the array.
     * @param index  The index at which the object must be inserted.
     */
    public void insert(T object, int index) {
        synchronized (lock) {
            // index must lie within 0..size of allItems, or add throws IndexOutOfBoundsException.
            allItems.add(index, object);
        }
        refreshVisibleItems();
    }

    /**
     * Removes the specified object from the array.
     *
     * @param object The object to remove.
     */
    public void remove(T object) {
        synchronized (lock) {
            allItems.remove(object);
        }
        refreshVisibleItems();
    }

    /**
     * Remove all elements from the list.
     */
    public void clear() {
        synchronized (lock) {
            allItems.clear();
        }
        refreshVisibleItems();
    }

    /**
     * Create the comparator to sort the list
     *
     * @return
     */
    protected abstract Comparator<? super T> createComparator();

    /**
     * Sort the visible items with the comparator.
     */
    public void sortItems() {
        // Only the first visible item is inspected. If it is an Entity, all of them must be Entity
        // for the casts to hold.
        boolean isEntity = visibleItems != null && !visibleItems.isEmpty() && visibleItems.get(0) instanceof Entity;

        try {
            if (isEntity) {
                for (Entity obj : (List<Entity>) (List) visibleItems) {
                    obj.setCacheEnabled(true);
                }
            }

            // Collections.sort can throw IllegalArgumentException when the comparator breaks its
            // contract. The exception is logged below and not rethrown.
            Collections.sort(visibleItems, createComparator());

            if (isEntity) {
                for (Entity obj : (List<Entity>) (List) visibleItems) {
                    obj.setCacheEnabled(false);
                }
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "FilterableDynamicArrayAdapter", "sort()", e);
        }
    }

    /**
     * Rebuild the visible items from all items and reapply the current filter
     */
    public void refreshVisibleItems() {
        // Reset visible items
        synchronized (lock) {
            // Runs under the lock because allItems may be changed from other callers. applyFilter
            // then trims the fresh copy.
            visibleItems.clear();
            visibleItems.addAll(allItems);
            applyFilter(filterText);
        }
    }

    private void init(Context context, int resource, List<T> objects) {

        // With a null context no field is set, so allItems and visibleItems stay null.
        if (context == null) {
            return;
        }

        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dropDownResourceId = resource;
        this.resourceId = resource;
        // The given list is held without copying, so mutators change the caller's list.
        this.allItems = objects;
        this.visibleItems = new ArrayList<T>();
        if (allItems != null) {
            visibleItems.addAll(allItems);
        }
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public T getItem(int position) {
        return visibleItems.get(position);
    }

    public int getPosition(T item) {
        return visibleItems.indexOf(item);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewInternal(position, convertView, parent, resourceId);
    }

    private View getViewInternal(int position, View convertView, ViewGroup parent, int resId) {
        final View view;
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

    /**
     * Apply filter to the list
     */
    public void applyFilter(final String prefix) {

        // Nothing to do when neither an old nor a new filter is set. visibleItems then already
        // equals allItems, as refreshVisibleItems just copied it.
        if (TextUtils.isEmpty(filterText) && TextUtils.isEmpty(prefix)) return;

        // Filter out visible items
        if (prefix != null) {
            filterText = prefix;

            List<T> invisibles = new ArrayList<>();
            visibleItems.clear();
            visibleItems.addAll(allItems);
            // Non-matches are collected first because removing from visibleItems while iterating
            // it would throw ConcurrentModificationException. For example, allItems [a, b, c] with
            // only b failing gives [a, c].
            for (T p : visibleItems) {
                if (!matchesFilter(p, prefix)) {
                    invisibles.add(p);
                }
            }
            // removeAll works by equals, so every element equal to a non-matching item is dropped.
            visibleItems.removeAll(invisibles);
        }
    }

    /**
     * Creates a view
     *
     * @param context
     * @param position
     * @param parent
     * @param resId
     * @return
     */
    protected abstract View createView(Context context, int position, ViewGroup parent, int resId);

    /**
     * Bind the view
     *
     * @param view
     * @param context
     * @param position
     */
    protected abstract void bindView(View view, Context context, int position);

    /**
     * matches the filter to the item
     *
     * @param item
     * @param prefix
     * @return
     */
    public abstract boolean matchesFilter(T item, final String prefix);
}
