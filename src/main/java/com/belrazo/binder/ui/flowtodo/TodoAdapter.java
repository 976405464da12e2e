package com.belrazo.binder.ui.flowtodo;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.feed.BinderProvider;
import com.belrazo.binder.ui.feed.EmptyHighlightsHolder;
import com.belrazo.binder.ui.feed.EntityCache;
import com.belrazo.binder.ui.widget.BaseViewHolder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class TodoAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * setItems replaces this with the caller's list without copying it, so clearItems empties that
     * same list object.
     */
    private List<BinderTodo> items = new ArrayList<>();
    private boolean hasFooter = true;
    private TodoViewHolder.TodoItemListener listener;
    protected String type = "type_assign_to_me";
    private Comparator<BinderTodo> dateComparator = new Comparator<BinderTodo>() {
        @Override
        public int compare(BinderTodo todo1, BinderTodo todo2) {
            return compareByTime(todo1, todo2);
        }
    };

    /**
     * Binders are looked up here by id when rows bind. It is reset in clearItems so that a refresh
     * starts from an empty cache.
     */
    private final BinderProvider stateStore = new EntityCache();

    public TodoAdapter(String type) {
        this.type = type;
    }

    public BinderProvider getStateStore() {
        return stateStore;
    }

    /**
     * Each row holder takes the listener set at the moment it is created, so setListener must be
     * called before rows are built, as the fragment does.
     */
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // 100 is the footer view type
        if (viewType == 100) {
            return createFooterViewHolder(parent);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_list_item_flow_todos, parent, false);
        TodoViewHolder vh = new TodoViewHolder(view, this);
        vh.setListener(listener);
        return vh;
    }

    public void bindItemViewHolder(BaseViewHolder holder, int position) {
        if (getItemViewType(position) == 100) {
            ((EmptyHighlightsHolder) holder).bind(position);
        } else {
            holder.bind(position);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    /**
     * An empty list gives zero rows, so the empty view shows instead of a lone footer. For
     * example, 3 items give 4 rows, and the last one is the footer.
     */
    @Override
    public int getItemCount() {
        int cnt = items.size();
        if (cnt == 0) return 0;

        return (hasFooter ? cnt + 1 : cnt);
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 items getItemCount is 4, so only position 3 gets type 100 and positions 0 to 2
        // get 101.
        if (hasFooter && position == getItemCount() - 1)
            return 100;
        return 101;
    }


    public void setItems(List<BinderTodo> items) {
        this.items = items;
        refreshItems();
    }

    public void clearItems() {
        items.clear();
        if (stateStore != null)
            stateStore.reset();
        super.notifyDataSetChanged();
    }

    public BinderTodo getItem(int position) {
        if (hasFooter && position == getItemCount() - 1) {
            return null;
        }
        return items.get(position);
    }

    public void setListener(TodoViewHolder.TodoItemListener listener) {
        this.listener = listener;
    }

    public void refreshItems() {
        super.notifyDataSetChanged();
    }

    protected BaseViewHolder createFooterViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_highlights_footer, parent, false);
        return new EmptyHighlightsHolder(v, null, 2);
    }

    /**
     * Sorts by created time, oldest first: 100 against 200 gives -1, and equal times give 0. The
     * explicit comparison avoids subtracting longs and casting the difference to int.
     */
    private int compareByTime(BinderTodo todo1, BinderTodo todo2) {
        long firstTime = todo1.getCreatedTime();
        long secondTime = todo2.getCreatedTime();
        if (firstTime == secondTime) {
            return 0;
        }
        return firstTime > secondTime ? 1 : -1;
    }
}
