/*
 * Holds the rows of a folder-and-file picker list and turns them into view holders. Callers clear
 * the list, add folders and files one at a time, with a header row inserted before the first entry
 * of each kind, and then call sortItems, which reorders everything with fileOrder and refreshes
 * the whole list. Items whose isSelected() is true are treated as folders: they get the folder row
 * layout, while other non-header items get the selectable file row. Picked rows are kept in
 * selectedItems, which toggleSelection updates and returns, while the FileItemSelector carries the
 * selection mode flags handed to every view holder.
 */
package com.belrazo.binder.ui.fileselect;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.common.GridSizes;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.binder.ui.files.FileItemSelector;
import com.belrazo.binder.ui.files.FileViewHolder;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter {
    /**
     * Header rows are static, so each new adapter replaces the pair seen by every instance; both
     * are rebuilt in the constructor from string resources.
     */
    private static FileItem folderHeaderItem;
    /**
     * Built with ofShared, so getItemViewType and the comparator treat this header as a shared
     * item.
     */
    private static FileItem fileHeaderItem;
    /**
     * Rows in display order once sortItems has run; list indexes are the adapter positions.
     */
    private List<FileItem> items = new ArrayList<>();
    private FileItemSelector selectionManager = new FileItemSelector();
    /**
     * The user's picks, kept apart from the rows, so they survive clearItems and moves between
     * folders.
     */
    private List<FileItem> selectedItems = new ArrayList<FileItem>();
    private FileList.FolderSelectCallback listener;
    // content loader
    private final com.bumptech.glide.RequestBuilder<Drawable> imageLoader;

    // Headers, pending and sign items come first; within a group larger items come before smaller ones.
    public static Comparator<FileItem> fileOrder = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((FileItem) o1, (FileItem) o2);
        }

        // Header and sort flags are checked before sizes, so a tiny pending item still precedes a
        // large ordinary one.
        public int compareItems(FileItem fileItem, FileItem fileItem2) {
            if (fileItem.isRootFolder()) {
                return -1;
            }
            if (fileItem2.isRootFolder()) {
                return 1;
            }
            if (fileItem.isPending()) {
                return fileItem2.isPending() ? 0 : -1;
            }
            if (fileItem2.isPending()) {
                return 1;
            }
            if (fileItem.isSignFolder()) {
                return fileItem2.isSignFolder() ? 0 : -1;
            }
            if (fileItem2.isSignFolder()) {
                return 1;
            }
            // Rows with isSelected() (the folder rows) sort ahead of other rows and among
            // themselves by descending size, e.g. folders of 10 and 20 compare as 1, putting 20
            // first.
            if (fileItem.isSelected()) {
                if (!fileItem2.isSelected()) {
                    return -1;
                }
                long size = fileItem.getSize();
                long otherSize = fileItem2.getSize();
                if (size < otherSize) {
                    return 1;
                }
                return size > otherSize ? -1 : 0;
            } else if (fileItem2.isSelected()) {
                return 1;
            } else {
                // Reached only when neither row is a folder row, so the shared Files header lands
                // right after the folders and before the files.
                if (fileItem.isShared()) {
                    return -1;
                }
                if (fileItem2.isShared()) {
                    return 1;
                }
                long size = fileItem.getSize();
                long otherSize = fileItem2.getSize();
                if (size < otherSize) {
                    return 1;
                }
                if (size > otherSize) {
                    return -1;
                }
                // Files of equal size fall back to putting locked ones first.
                if (fileItem.isLocked()) {
                    return fileItem2.isLocked() ? 0 : -1;
                }
                if (fileItem2.isLocked()) {
                    return 1;
                }
                return 0;
            }
        }
    };

    public FileListAdapter(FileList.FolderSelectCallback listener, com.bumptech.glide.RequestBuilder<Drawable> imageLoader) {
        this.listener = listener;
        folderHeaderItem = FileItem.ofRoot(SdkDelegate.getString(R.string.Folders));
        fileHeaderItem = FileItem.ofShared(SdkDelegate.getString(R.string.Files));
        this.imageLoader = imageLoader;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((FileViewHolder) holder, position);
    }

    /**
     * Maps a view type to a row layout; of these cases getItemViewType produces only 1 (headers),
     * 2 (folder rows) and 9 (file rows), and the grid layouts also get a fixed height.
     */
    public FileViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_header, parent, false);
                break;
            case 2:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_list_view, parent, false);
                break;
            case 3:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_media_file, parent, false);
                applyGridLayout(parent.getContext(), v);
                break;
            case 4:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_image_file, parent, false);
                applyGridLayout(parent.getContext(), v);
                break;
            case 5:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_web_file, parent, false);
                applyGridLayout(parent.getContext(), v);
                break;
            case 6:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_whiteboard_file, parent, false);
                applyGridLayout(parent.getContext(), v);
                break;
            case 7:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_multi_pages_file, parent, false);
                applyGridLayout(parent.getContext(), v);
                break;
            case 8:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_tile_view, parent, false);
                break;
            case 9:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_select_file_list_view, parent, false);
                break;
            default:
                v = null;
                break;
        }
        // Every holder shares this adapter's selector and listener and starts dimmed.
        FileViewHolder viewHolder = new FileViewHolder(v, this.selectionManager, false, this.listener, true);
        viewHolder.setDimmed(true);
        return viewHolder;
    }

    public void bindItemViewHolder(FileViewHolder holder, int position) {
        // Always binds in LIST mode, whatever layout the holder was inflated with.
        holder.bind(items.get(position), position, true, FileList.DisplayMode.LIST);
        holder.reportState();
    }

    @Override
    public int getItemViewType(int position) {
        FileItem fileItem = this.items.get(position);
        // Both headers match here: the folder header is a root item and the file header a shared
        // item.
        if (fileItem.isRootFolder() || fileItem.isShared()) {
            return 1;
        }
        if (fileItem.isSelected()) {
            return 2;
        }
        return 9;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void setSelectionMode(boolean selectionMode) {
        // Acts only when the mode really changes; leaving selection mode clears the selector's
        // selections first, then every row is rebound.
        if (this.selectionManager != null && this.selectionManager.isSelectable() != selectionMode) {
            if (!selectionMode) {
                this.selectionManager.clearSelections();
            }
            this.selectionManager.setSelectable(selectionMode);
            super.notifyDataSetChanged();
        }
    }

    public void setSingleSelect(boolean isSingle) {
        this.selectionManager.setSingleSelect(isSingle);
    }

    public void setUploadingSelect(boolean isUploading) {
        this.selectionManager.setUploadingSelect(isUploading);
    }

    /**
     * Updates selectedItems for the row at position and returns that same live list, which the
     * fragment uses to show or hide its Select button. Selecting skips rows without an entity,
     * folder rows and rows already picked; in single-select mode the earlier pick is dropped, so
     * with A picked, selecting B leaves [B].
     */
    public List<FileItem> toggleSelection(int position, boolean isSelected) {
        FileItem item = items.get(position);
        if (isSelected) {
            if (item == null || item.getEntity() == null) {
                return selectedItems;
            }
            if (!item.isSelected() && !isSelected(item)) {
                if (selectionManager.isSingleSelect()) {
                    selectedItems.clear();
                }
                selectedItems.add(item);
            }
        } else {
            if (isSelected(item)) {
                deselectItem(item);
            }
        }
        return selectedItems;
    }

    public List<FileItem> getSelectedItems() {
        return selectedItems;
    }

    private boolean isSelected(FileItem file) {
        if (selectedItems != null) {
            for (FileItem item : selectedItems) {
                // A row counts as picked when it is the same object or hasEntity matches its
                // entity, so a row rebuilt for the same entity after a reload still matches.
                if (item == file || item.hasEntity(file.getEntity())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void deselectItem(FileItem file) {
        if (selectedItems != null) {
            for (FileItem item : selectedItems) {
                if (item == file || item.hasEntity(file.getEntity())) {
                    selectedItems.remove(item);
                    // Leaving the loop right after the removal keeps the for-each iterator from
                    // advancing over the changed list, which would throw
                    // ConcurrentModificationException.
                    break;
                }
            }
        }
    }

    /**
     * Empties the rows and the selector's selections but leaves selectedItems alone; no refresh is
     * sent here, since sortItems does that.
     */
    public void clearItems() {
        if (items != null) {
            this.items.clear();
        }
        if (selectionManager != null) {
            this.selectionManager.clearSelections();
        }
    }

    public FileItem getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public void addFolder(BinderFolder folder) {
        // The header goes in just before the first folder added after a clear; the final order
        // comes from sortItems.
        if (!items.contains(folderHeaderItem)) {
            items.add(folderHeaderItem);
        }
        items.add(FileItem.ofFolder(folder));
    }

    public void addFile(BinderFile file) {
        if (!items.contains(fileHeaderItem)) {
            items.add(fileHeaderItem);
        }
        items.add(FileItem.ofFile(file));
    }

    public void sortItems() {
        // Collections.sort is stable, so rows that compare as equal keep the order they were added
        // in.
        Collections.sort(items, fileOrder);
        super.notifyDataSetChanged();
    }

    private void applyGridLayout(Context context, View itemView) {
        // Row height is the second grid-size entry for tablet or phone scaled by display density,
        // e.g. 100 at density 2.0 gives 200 pixels; width fills the parent.
        float dens = NavigationUtils.getDisplayDensity(context);
        int itemHeight = AppUtils.isTablet(context) ? (int) (GridSizes.tabletGridSize[1] * dens)
                : (int) (GridSizes.phoneGridSize[1] * dens);
        itemView.setLayoutParams(new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
    }
}
