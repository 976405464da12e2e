/*
 * Holds the file import items as an array and shows each as a cell with icon, title and click
 * listener. setItems replaces the whole array without notifying, so callers must call
 * notifyDataSetChanged afterwards. The view type picks between two cell layouts: 0 for types that
 * FileImportTypes.isSelectableType rejects, 1 for the others, which use the layout without the
 * colour filter.
 */
package com.belrazo.binder.ui.fileimport;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.sdk.R;

/**
 * An adapter for file import.
 */
class FileImportAdapter extends RecyclerView.Adapter<FileImportViewHolder> {
    private final Context context;
    /**
     * Starts as an empty array, so the list shows nothing until setItems is called.
     */
    private FileImportItem[] items = new FileImportItem[0];

    public FileImportAdapter(Context context) {
        this.context = context;
    }

    public void setItems(FileImportItem[] items) {
        // Keeps the caller's array itself; later changes to it show up at the next rebind.
        this.items = items;
    }

    @Override
    public FileImportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public FileImportViewHolder newViewHolder(ViewGroup parent, int viewType) {
        final int layout;
        if (viewType == 0) {
            layout = R.layout.layout_file_import_recycleview_cell;
        } else {
            layout = R.layout.layout_file_import_recycleview_cell_no_colorfilter;
        }

        // Inflated against the parent without attaching, so the cell gets the parent's layout
        // params.
        final View view = LayoutInflater.from(context).inflate(layout, parent, false);
        return new FileImportViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        final int type = items[position].getType();
        if (!FileImportTypes.isSelectableType(type)) {
            return 0;
        }

        return 1;
    }

    @Override
    public void onBindViewHolder(FileImportViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(FileImportViewHolder holder, int position) {
        final FileImportItem item = items[position];
        holder.iconView.setImageResource(item.getIconRes());
        holder.titleView.setText(item.getTitle());
        // Replaced on every bind, so a recycled cell always fires the action of the item it
        // currently shows.
        holder.itemView.setOnClickListener(item.getClickListener());
    }

    @Override
    public int getItemCount() {
        return items.length;
    }
}
