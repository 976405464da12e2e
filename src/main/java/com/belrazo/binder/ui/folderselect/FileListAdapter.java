/*
 * Feeds a RecyclerView a flat list of FileItem rows: folder rows sit under a "Folders" header and
 * file rows under a "Files" header. Callers clear the list, add entities through addFolder and
 * addFile, then call sortItems. sortItems orders the rows with itemComparator and is the only step
 * in this class that tells the view about new data. getItemViewType picks a layout per row, and
 * inflateViewHolder builds a FileViewHolder that shares this adapter's selection state and
 * callback. bindItem always binds in list display mode.
 */
package com.belrazo.binder.ui.folderselect;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.common.GridSizes;
import com.belrazo.binder.ui.fileselect.FileList;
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
     * Rows in display order after sortItems. The list starts empty in the constructor and changes
     * only through clear, addFolder, addFile and sortItems.
     */
    private List<FileItem> items;

    private FileList.FolderSelectCallback listener;
    private FileItemSelector selection;

    /**
     * The two header rows are static, so all adapter instances share them, and each constructor
     * call replaces both with new objects built from the string resources.
     */
    private static FileItem folderHeader;
    private static FileItem fileHeader;

    private final static int VIEW_TYPE_HEADER = 1;
    private final static int VIEW_TYPE_FOLDER = 2;
    private final static int VIEW_TYPE_AUDIO_FILE = 3;
    private final static int VIEW_TYPE_IMAGE_FILE = 4;
    private final static int VIEW_TYPE_WEB_FILE = 5;
    private final static int VIEW_TYPE_SINGLE_PAGE_FILE = 6;
    private final static int VIEW_TYPE_MULTI_PAGE_FILE = 7;
    private final static int VIEW_TYPE_FOLDER_TILE = 8;
    private final static int VIEW_TYPE_FILE_LIST = 9;

    public FileListAdapter(FileList.FolderSelectCallback listener) {
        this.items = new ArrayList<>();
        this.selection = new FileItemSelector();
        this.listener = listener;
        folderHeader = FileItem.ofRoot(SdkDelegate.getString(R.string.Folders));
        fileHeader = FileItem.ofShared(SdkDelegate.getString(R.string.Files));
    }

    /**
     * Maps a view type to its layout. The tile-style file types also get a fixed grid height from
     * setItemHeight, while header, folder, list and folder-tile rows keep their layout's own size.
     * A type not listed leaves view null, and that null is passed to the holder.
     */
    public FileViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_file_header, parent, false);
                break;
            case VIEW_TYPE_SINGLE_PAGE_FILE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_whiteboard_file, parent, false);
                setItemHeight(parent.getContext(), view);
                break;
            case VIEW_TYPE_FOLDER:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_folder_list_view, parent, false);
                break;
            case VIEW_TYPE_FILE_LIST:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_file_list_view, parent, false);
                break;
            case VIEW_TYPE_MULTI_PAGE_FILE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_multi_pages_file, parent, false);
                setItemHeight(parent.getContext(), view);
                break;
            case VIEW_TYPE_AUDIO_FILE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_media_file, parent, false);
                setItemHeight(parent.getContext(), view);
                break;
            case VIEW_TYPE_WEB_FILE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_web_file, parent, false);
                setItemHeight(parent.getContext(), view);
                break;
            case VIEW_TYPE_IMAGE_FILE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_image_file, parent, false);
                setItemHeight(parent.getContext(), view);
                break;
            case VIEW_TYPE_FOLDER_TILE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mx_item_folder_tile_view, parent, false);
                break;
        }
        // Every holder gets the same FileItemSelector and callback, so a selection made through
        // one row is seen by all rows.
        return new FileViewHolder(view, selection, false, false, listener, false);
    }

    public void bindItem(FileViewHolder holder, int position) {
        holder.bind(items.get(position), position, true, FileList.DisplayMode.LIST);
        holder.reportState();
    }

    /**
     * Headers are found by their flags, not their position. Any other row whose isSelected() is
     * true is laid out as a folder, and all remaining rows use the file list layout.
     */
    @Override
    public int getItemViewType(int position) {
        FileItem item = items.get(position);
        if (item.isFolderHeader() || item.isFileHeader()) {
            return VIEW_TYPE_HEADER;
        } else if (item.isSelected()) {
            return VIEW_TYPE_FOLDER;
        } else  {
            return VIEW_TYPE_FILE_LIST;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FileViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Acts only when the mode really changes. Turning selection off first drops all current
     * selections, and the full rebind makes each row redraw its check state.
     */
    public void setSelectionMode(boolean mode) {
        if (selection != null && selection.isSelectable() != mode) {
            if (!mode) {
                selection.clearSelections();
            }
            selection.setSelectable(mode);
            super.notifyDataSetChanged();
        }
    }

    /**
     * Does not notify the view, so the rows on screen stay until sortItems or another notification
     * runs.
     */
    public void clear() {
        if (items != null) {
            items.clear();
        }
    }

    public FileItem getItem(int i) {
        if (items == null) {
            return null;
        }
        return items.get(i);
    }

    /**
     * The folder header is added the first time a folder arrives; contains finds it as the shared
     * header object. sortItems later moves it to the top, so where it is inserted here does not
     * matter. Folders themselves are not checked for duplicates.
     */
    public void addFolder(BinderFolder folder) {
        if(!items.contains(folderHeader)) {
            items.add(folderHeader);
        }
        items.add(FileItem.ofFolder(folder));

    }

    public void addFile(BinderFile file) {
        if(!items.contains(fileHeader)) {
            items.add(fileHeader);
        }
        items.add(FileItem.ofFile(file));
    }

    /**
     * Orders rows as follows: the folder header, top-priority rows, high-priority rows, rows with
     * isSelected() true (newest time first), the file header, then the rest by time descending.
     * Among rows with equal times, tie-priority rows go first. Example: for two selected rows with
     * times 100 and 200, compare(100, 200) reaches lv < rv and returns 1, so the 200 row sorts
     * ahead.
     */
    public static Comparator<FileItem> itemComparator = new Comparator<FileItem>(){
        @Override
        public int compare(FileItem lhs, FileItem rhs) {
            if (lhs.isFolderHeader()) {
                return -1;
            }

            if (rhs.isFolderHeader()) {
                return 1;
            }

            if (lhs.hasTopPriority()) {
                return rhs.hasTopPriority() ? 0 : -1;
            }

            if (rhs.hasTopPriority()) {
                return 1;
            }

            if (lhs.hasHighPriority()) {
                return rhs.hasHighPriority() ? 0 : -1;
            }

            if (rhs.hasHighPriority()) {
                return 1;
            }

            if (lhs.isSelected()) {
                if (rhs.isSelected()) {
                    long lv = lhs.getTime();
                    long rv = rhs.getTime();
                    if (lv < rv) {
                        return 1;
                    } else if (lv > rv) {
                        return -1;
                    } else {
                        return 0;
                    }
                } else {
                    return -1;
                }
            } else {
                if (rhs.isSelected()) {
                    return 1;
                }
            }

            if (lhs.isFileHeader()) {
                return -1;
            }

            if (rhs.isFileHeader()) {
                return 1;
            }

            // Times compare descending: a larger lhs time returns -1 and places lhs earlier.
            long ltime = lhs.getTime();
            long rtime = rhs.getTime();
            if (ltime < rtime) {
                return 1;
            }
            if (ltime > rtime) {
                return -1;
            }

            // Reached only when the times are equal. The side with the tie flag goes first; if
            // both have it, lhs is put first.
            if (lhs.hasTiePriority()) {
                return -1;
            }

            if (rhs.hasTiePriority()) {
                return 1;
            }

            return 0;
        }
    };

    /**
     * Sorting and notifying in one step keeps the view in step with the reordered list. Callers
     * rely on this after add calls, because those do not notify.
     */
    public void sortItems() {
        Collections.sort(items, itemComparator);
        super.notifyDataSetChanged();
    }

    /**
     * Height is the second entry of the tablet or phone item size, scaled by display density and
     * cut to an int; for example, 120 at density 1.5 gives 180 pixels. Width always matches the
     * parent.
     */
    private void setItemHeight(Context context, View view) {
        float density = NavigationUtils.getDisplayDensity(context);
        int height;
        if (AppUtils.isTablet(context)) {
            height = (int) (GridSizes.tabletItemSize[1] * density);
        } else {
            height = (int) (GridSizes.phoneItemSize[1] * density);
        }

        view.setLayoutParams(new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

}
