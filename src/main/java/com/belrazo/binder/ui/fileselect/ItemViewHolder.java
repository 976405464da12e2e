package com.belrazo.binder.ui.fileselect;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.binder.ui.files.FileItemSelector;
import com.belrazo.binder.ui.files.SelectableHolder;
import com.belrazo.binder.ui.util.BinderItemUtils;
import com.belrazo.sdk.R;

/**
 * A tile of the page grid: a folder opens on tap; a page is picked on tap, or selected when the
 * grid is in selection mode.
 */
public class ItemViewHolder extends SelectableHolder implements View.OnClickListener {
    private final PageGridAdapter.Callback callback;
    private final FileList.FolderSelectCallback selectCallback;
    private final ImageView thumbnailView;
    private final TextView nameView;
    private final TextView indexView;
    private final CheckBox checkBox;
    private FileItem item;
    private int index = -1;

    public ItemViewHolder(View itemView, FileItemSelector selector, PageGridAdapter.Callback callback,
                          FileList.FolderSelectCallback selectCallback) {
        super(itemView, selector);
        this.callback = callback;
        this.selectCallback = selectCallback;
        thumbnailView = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        indexView = (TextView) itemView.findViewById(R.id.tv_index);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        itemView.setOnClickListener(this);
    }

    public void bind(FileItem item) {
        this.item = item;
        index = -1;
        if (nameView != null) {
            nameView.setText(item.getTitle());
        }
        BinderPage page = item.getFirstPage();
        if (thumbnailView != null && page != null) {
            BinderItemUtils.loadThumbnail(page, thumbnailView);
        }
    }

    /**
     * The number shown on a page tile, counted from the files header.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Shows the index and the selection state of the tile.
     */
    public void refresh() {
        if (indexView != null) {
            indexView.setVisibility(index > 0 ? View.VISIBLE : View.GONE);
            indexView.setText(String.valueOf(index));
        }
        boolean selectionMode = selection != null && selection.isSelectable();
        if (checkBox != null) {
            checkBox.setVisibility(selectionMode && item != null && !item.isFolder() ? View.VISIBLE : View.GONE);
            checkBox.setChecked(selectionMode && selection.isSelected(getAdapterPosition(), getItemId()));
        }
    }

    @Override
    public void onClick(View v) {
        if (item == null) {
            return;
        }
        int position = getAdapterPosition();
        if (item.isFolder()) {
            if (selectCallback != null) {
                selectCallback.onItemClick(itemView, position, getItemId());
            }
            return;
        }
        if (selection != null && selection.tapSelection(this)) {
            boolean selected = selection.isSelected(position, getItemId());
            refresh();
            if (selectCallback != null) {
                selectCallback.onItemSelected(itemView, position, getItemId(), selected);
            }
            if (callback != null) {
                if (selected) {
                    callback.onItemSelected(position);
                } else {
                    callback.onItemUnselected(position);
                }
            }
            return;
        }
        if (callback != null) {
            callback.onPreviewClick(item);
        }
    }
}
