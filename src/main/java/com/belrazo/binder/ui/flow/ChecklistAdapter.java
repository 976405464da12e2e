/*
 * Shows checklist templates in a RecyclerView and narrows them by a case-insensitive name prefix.
 * Callers hand in the list with setItems, set the text with setFilterText and then call
 * applyFilter. The filter copies the list once into allItems, filters that copy on the Filter
 * worker thread and publishes the result back into items before notifying the view. Each row is a
 * ChecklistItemHolder showing the template name and a pluralized subtask count, and a tap goes to
 * the ChecklistItemListener given to the constructor.
 */
package com.belrazo.binder.ui.flow;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChecklistAdapter<T> extends RecyclerView.Adapter {
    public interface ChecklistItemListener {
        public void onChecklistItemClick(ChecklistTemplate checklist);
    }

    /**
     * List the rows are bound from; after a filter run it is replaced by the filtered result.
     */
    private List<T> items;
    /**
     * Unfiltered snapshot taken from items on the first filter run; every later filter searches
     * this copy, so lists passed to setItems after that run are not searched.
     */
    private List<T> allItems;
    /**
     * Guards the copies into and out of allItems made on the filter worker thread.
     */
    protected final Object lock = new Object();
    protected CharSequence constraint;
    protected Filter filter;
    private ChecklistItemListener listener;

    public ChecklistAdapter(ChecklistItemListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Every holder comes from createItemHolder, so the cast to BaseViewHolder holds.
        BaseViewHolder holder = (BaseViewHolder) viewHolder;
        bindItemHolder(holder, position);
    }

    public BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches item views itself.
        View itemView = inflater.inflate(R.layout.mx_item_flow_exist_check_list, parent, false);
        ChecklistItemHolder holder = new ChecklistItemHolder(itemView);
        return holder;
    }

    public void bindItemHolder(BaseViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        // setItems must be called before the adapter is attached, or items is null here.
        return items.size();
    }

    /**
     * Only stores the list; the caller must notify the adapter for the change to show.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    public void setFilterText(String filterText) {
        constraint = filterText;
    }

    public Filter getFilter() {
        // Created lazily and then reused, so the allItems snapshot lives as long as this adapter.
        if (filter == null)
            filter = new ChecklistFilter();
        return filter;
    }

    public void applyFilter() {
        Filter filter = getFilter();
        if (null != filter) {
            filter.filter(constraint);
        }
    }

    /**
     * Matching reads the constraint field rather than the prefix handed to performFiltering;
     * applyFilter passes that same field, which keeps the two in step.
     */
    protected boolean matchesFilter(T item) {
        if (TextUtils.isEmpty(constraint)) {
            return true;
        }

        if (TextUtils.isEmpty(item.toString()))
            return false;
        // Assumes every item is a ChecklistTemplate.
        ChecklistTemplate template = (ChecklistTemplate) item;
        CharSequence name = template.getName();
        // Prefix match on lowercased text, e.g. constraint "on" matches "Onboarding" but not
        // "Daily onboarding".
        return name.toString().toLowerCase(Locale.ENGLISH).startsWith(constraint.toString().toLowerCase(Locale.ENGLISH));
    }

    private class ChecklistFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // read only, do not modify
            if (allItems == null) {
                synchronized (lock) {
                    allItems = new ArrayList<T>(items);
                }
            }

            // An empty prefix publishes a full copy of the snapshot, undoing any earlier
            // narrowing.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<T> list;
                synchronized (lock) {
                    list = new ArrayList<T>(allItems);
                }
                results.values = list;
                results.count = list.size();
            } else {
                ArrayList<T> values;
                synchronized (lock) {
                    values = new ArrayList<T>(allItems);
                }

                final int count = values.size();
                final ArrayList<T> newValues = new ArrayList<T>();

                for (int i = 0; i < count; i++) {
                    final T contact = values.get(i);
                    final String valueText = contact.toString();

                    if (matchesFilter(contact)) {
                        newValues.add(contact);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            //noinspection unchecked
            items = (List<T>) results.values;
            notifyDataSetChanged();
        }
    }

    class ChecklistItemHolder extends BaseViewHolder {

        private TextView nameText, subTaskCountText;

        public ChecklistItemHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_checklist_name);
            subTaskCountText = (TextView) itemView.findViewById(R.id.tv_sub_task_count);
        }

        @Override
        public void onBind(int position) {
            // position indexes the current, possibly filtered, items list.
            ChecklistTemplate template = (ChecklistTemplate) items.get(position);
            if (null == template)
                return;
            if (null != nameText) {
                nameText.setText(template.getName());
            }

            if (null != subTaskCountText) {
                // The subtask count serves both as the plural quantity and as the format argument,
                // e.g. three subtasks pick the plural form for 3 and fill in 3.
                subTaskCountText.setText(SdkDelegate.getQuantityString(R.plurals.x_subtasks, template.getSubtasks().size(), template.getSubtasks().size()));
            }
        }

        @Override
        public void onItemClick(View itemView, int position) {
            if (listener != null) {
                // Reads the template from the filtered list, so the click matches the row that was
                // shown.
                listener.onChecklistItemClick((ChecklistTemplate) items.get(position));
            }
        }
    }
}
