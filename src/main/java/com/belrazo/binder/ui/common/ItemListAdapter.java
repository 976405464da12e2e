/*
 * Holds a list of items for an Android list view and leaves creating and binding views to
 * subclasses. Each mutator changes the list inside the lock and then calls notifyDataSetChanged,
 * unless notifications are turned off. That call also turns them back on. getView and
 * getDropDownView share one path that reuses a recycled view when one is given and always binds it
 * again.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * BaseAdapter over a List with add, insert, remove, sort and clear mutators. Subclasses supply
 * newView and bindView.
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {

    /**
     * Guards only the mutators. getCount, getItem and getPosition read objects without taking it.
     */
    protected final Object lock = new Object();
    /**
     * The list the adapter shows. getCount, getItem and getPosition read only this list.
     */
    protected List<T> objects;
    // When non-null, modifications go here instead of objects
    protected ArrayList<T> backupObjects;
    private int resource;
    private int dropDownResource;

    /**
     * setNotifyOnChange(false) clears it for a batch of changes. Any call to notifyDataSetChanged
     * sets it back to true, so the batch ends with the first notification.
     */
    private boolean notifyOnChange = true;

    private Context context;
    protected LayoutInflater inflater;

    public ItemListAdapter(Context context) {
        init(context, 0, new ArrayList<T>());
    }

    public void add(T object) {
        synchronized (lock) {
            if (backupObjects != null) {
                backupObjects.add(object);
            } else {
                objects.add(object);
            }
        }
        // The notification is sent outside the lock, after the change is complete.
        if (notifyOnChange) notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> collection) {
        synchronized (lock) {
            if (backupObjects != null) {
                backupObjects.addAll(collection);
            } else {
                objects.addAll(collection);
            }
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    /**
     * index must be between 0 and the list size, as List.add requires. Otherwise List.add throws.
     */
    public void insert(T object, int index) {
        synchronized (lock) {
            if (backupObjects != null) {
                backupObjects.add(index, object);
            } else {
                objects.add(index, object);
            }
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    /**
     * Removes only the first element equal to object by equals. An absent item leaves the list
     * unchanged but still triggers a notification.
     */
    public void remove(T object) {
        synchronized (lock) {
            if (backupObjects != null) {
                backupObjects.remove(object);
            } else {
                objects.remove(object);
            }
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    public void clear() {
        synchronized (lock) {
            if (backupObjects != null) {
                backupObjects.clear();
            } else {
                objects.clear();
            }
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    public void sort(Comparator<? super T> comparator) {
        synchronized (lock) {
            if (backupObjects != null) {
                Collections.sort(backupObjects, comparator);
            } else {
                Collections.sort(objects, comparator);
            }
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Because of this reset, one explicit notify after setNotifyOnChange(false) restores
        // automatic notification.
        notifyOnChange = true;
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    private void init(Context context, int resource, List<T> objects) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The only constructor passes 0, so both resources are 0 and newView receives 0.
        this.dropDownResource = resource;
        this.resource = resource;
        this.objects = objects;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public T getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift with inserts and removals. After an insert at 0, the
        // item that had id 0 has id 1.
        return position;
    }

    public int getPosition(T item) {
        // Compares with equals and returns -1 when the item is absent.
        return objects.indexOf(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getOrCreateView(position, convertView, parent, resource);
    }

    /**
     * Recycled views skip newView, but bindView runs every time, so it must set all view state
     * itself.
     */
    private View getOrCreateView(int position, View convertView, ViewGroup parent, int resource) {
        View view;

        if (convertView == null) {
            view = newView(context, position, parent, resource);
        } else {
            view = convertView;
        }

        bindView(view, context, position);

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getOrCreateView(position, convertView, parent, dropDownResource);
    }

    protected abstract View newView(Context context, int position, ViewGroup viewGroup, int textResourceId);

    protected abstract void bindView(View view, Context context, int position);


    /** Replaces the items with these, in their order. */
    public void setItems(Collection<? extends T> items) {
        // With notifications off, clear and addAll skip their own calls, so replacing the contents
        // sends one notification instead of two. Null items leave the adapter empty and still
        // notify.
        setNotifyOnChange(false);
        clear();
        if (items != null) {
            addAll(items);
        }
        setNotifyOnChange(true);
        notifyDataSetChanged();
    }
}
