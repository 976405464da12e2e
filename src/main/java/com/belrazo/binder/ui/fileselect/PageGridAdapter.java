/*
 * Shows a binder's folders and files as a grid of cells, with a header row above each group. The
 * adapter owns the item list. Callers empty it with clearItems, append with addFolder and addFile,
 * and then call sortItems, which orders the list and refreshes the view. getItemViewType picks a
 * cell kind for each item: a header, a folder tile, or a file cell chosen from the file's first
 * page. createItemViewHolder inflates the matching layout and gives file cells a fixed grid size.
 * Every holder shares the same single-select FileItemSelector and callbacks, and stable ids come
 * from entity sequence numbers.
 */
package com.belrazo.binder.ui.fileselect;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.binder.ui.files.FileItemSelector;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Grid adapter showing the folders and files of a binder.
 */
public class PageGridAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    /**
     * Backs every adapter position. Only sortItems tells the RecyclerView about changes, so it
     * must follow any batch of clearItems, addFolder or addFile calls.
     */
    private List<FileItem> items = new ArrayList<FileItem>();
    /**
     * The header items are static, so each new adapter replaces them for all instances. isHeader
     * recognizes them by their root and shared flags, while addFolder, addFile and
     * bindItemViewHolder find them through contains and indexOf.
     */
    private static FileItem foldersHeader;
    private static FileItem filesHeader;

    private Callback callback;
    private FileItemSelector selector;
    private FileList.FolderSelectCallback selectionCallback;

    /**
     * setHasStableIds runs here, before the adapter is attached, because RecyclerView rejects that
     * change once observers are registered. The selector is put in single-select mode and passed
     * to every holder.
     */
    public PageGridAdapter(Callback callback, FileList.FolderSelectCallback selectCallback) {
        this.selector = new FileItemSelector();
        this.selector.setSingleSelect(true);
        this.callback = callback;
        this.selectionCallback = selectCallback;
        foldersHeader = FileItem.ofRoot(SdkDelegate.getString(R.string.Folders));
        filesHeader = FileItem.ofShared(SdkDelegate.getString(R.string.Files));
        super.setHasStableIds(true);
    }

    /**
     * The position counts as a header when its item is the root or shared marker built in the
     * constructor. The fragment's span lookup uses this to stretch headers across every column.
     */
    public boolean isHeader(int position) {
        FileItem fi = items.get(position);
        return fi.isRootFolder() || fi.isShared();
    }

    public interface Callback {
        void onPreviewClick(FileItem item);

        void onItemSelected(int position);

        void onItemUnselected(int position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * createItemViewHolder
     *
     * @param parent The ViewGroup into which the new View will be added after it is bound to
     *               an adapter position.
     * @param viewType The view type of the new View.
     *
     * @return A new ViewHolder that holds a View of the given view type.
     *
     * @see #getItemViewType(int)
     * @see #onBindViewHolder(ItemViewHolder, int)
     */
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // The cases match the ITEM_VIEW_TYPE constants declared below. Only the four file-cell
        // layouts get fixed grid sizes; headers and folder tiles keep the sizes from their own
        // layouts.
        switch (viewType) {
            case 1://ITEM_VIEW_TYPE_MEDIA
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.page_grid_item_media, parent, false);
                applyGridLayoutParams(parent.getContext(), view);
                break;
            case 2://ITEM_VIEW_TYPE_IMAGE
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.page_grid_item_image, parent, false);
                applyGridLayoutParams(parent.getContext(), view);
                break;
            case 3://ITEM_VIEW_TYPE_WEBPAGE
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.page_grid_item_web, parent, false);
                applyGridLayoutParams(parent.getContext(), view);
                break;
            case 4://ITEM_VIEW_TYPE_WHITEBOARD
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.page_grid_item_whiteboard, parent, false);
                applyGridLayoutParams(parent.getContext(), view);
                break;
            case 5://ITEM_VIEW_TYPE_FILE_HEADER
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_file_header, parent, false);
                break;
            case 6://ITEM_VIEW_TYPE_FOLDER_SEL
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_folder_tile_view, parent, false);
                break;
            default:
                break;
        }
        ItemViewHolder holder =
                new ItemViewHolder(view, selector, callback, selectionCallback);

        return holder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    /**
     * bindItemViewHolder
     *
     * @param holder The ViewHolder which should be updated to represent the contents of the
     *               item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    public void bindItemViewHolder(ItemViewHolder holder, int position) {
        FileItem fi = items.get(position);
        holder.bind(fi);
        // Selected items, which getItemViewType shows as folder tiles, keep their index. Other
        // items are numbered from the files header: with that header at position 3, the item at
        // position 4 gets index 1.
        if (!fi.isSelected()) {
            int subIndex =  items.indexOf(filesHeader);
            if (subIndex != -1) {
                position = position - subIndex;
                holder.setIndex(position);
            }
        }
        holder.refresh();
    }

    private static final int ITEM_VIEW_TYPE_MEDIA = 1;
    private static final int ITEM_VIEW_TYPE_IMAGE = 2;
    private static final int ITEM_VIEW_TYPE_WEBPAGE = 3;
    private static final int ITEM_VIEW_TYPE_WHITEBOARD = 4;
    private static final int ITEM_VIEW_TYPE_FILE_HEADER = 5;
    private static final int ITEM_VIEW_TYPE_FOLDER_SEL = 6;

    @Override
    public int getItemViewType(int position) {
        FileItem fi = items.get(position);
        if (null == fi) {
            return ITEM_VIEW_TYPE_IMAGE;
        }

        if (fi.isRootFolder() || fi.isShared()) {
            return ITEM_VIEW_TYPE_FILE_HEADER;
        }

        if (fi.isSelected()) {
            return ITEM_VIEW_TYPE_FOLDER_SEL;
        }

        Entity entity = fi.getEntity();
        if (entity instanceof BinderFile) {
            return getFileViewType((BinderFile)entity);
        }

        return ITEM_VIEW_TYPE_IMAGE;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The folders header is appended only once, before the first folder. Its final position is
     * decided by sortItems.
     */
    public void addFolder(BinderFolder f) {
        if (!items.contains(foldersHeader)) {
            items.add(foldersHeader);
        }
        items.add(FileItem.ofFolder(f));
    }

    public void addFile(BinderFile f) {
        if (!items.contains(filesHeader)) {
            items.add(filesHeader);
        }
        items.add(FileItem.ofFile(f));
    }

    @Override
    public long getItemId(int position) {
        if (null == items) {
            return super.getItemId(position);
        }
        FileItem fi = items.get(position);
        // Headers take fixed negative ids; entities use their sequence number spread by kind.
        if (fi.isRootFolder()) {
            return -2;
        } else if (fi.isShared()) {
            return -3;
        }

        Entity entity = fi.getEntity();
        if (entity instanceof BinderFolder) {
            // Multiplying by 3L computes in long and gives folders, files and pages the remainders
            // 0, 1 and 2, so equal sequences never collide. For example, sequence 5 gives 15, 16
            // and 17.
            return ((BinderFolder)entity).getSequence() * 3L;
        } else if (entity instanceof BinderFile) {
            return ((BinderFile)entity).getSequence() * 3L + 1;
        } else if (entity instanceof BinderPage) {
            return ((BinderPage)entity).getSequence() * 3L + 2;
        }
        // Items without a known entity fall back to the base id, RecyclerView's NO_ID, which
        // differs from the header ids -2 and -3.
        return super.getItemId(position);
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    /**
     * Returns null instead of throwing for any position outside the list, and onItemClick checks
     * for that null.
     */
    public FileItem getItem(int position) {
        if (null != items && position >= 0 && position < items.size()) {
            return items.get(position);
        }

        return null;
    }

    /**
     * The order comes from FileList.comparator. The full notify that follows is the only refresh
     * after clearItems and the add calls.
     */
    public void sortItems() {
        Collections.sort(items, FileList.comparator);
        super.notifyDataSetChanged();
    }

    private int getFileViewType(BinderFile doc) {
        // A file that has no first page is shown as an image cell.
        BinderPage page = doc.getFirstPage();
        if (null == page) {
            return ITEM_VIEW_TYPE_IMAGE;
        }

        // maps the page type of the first page to a view type
        switch (page.getPageType()) {
            // Page types 30, 40 and 70 share the media cell, 20 and 60 the web cell, and 0 the
            // whiteboard cell. Types 10, 50 and any unlisted type use the image cell.
            case 30:
            case 40:
            case 70:
                return ITEM_VIEW_TYPE_MEDIA;
            case 10:
                return ITEM_VIEW_TYPE_IMAGE;
            case 20:
            case 60: {
                return ITEM_VIEW_TYPE_WEBPAGE;
            }
            case 0: {
                return ITEM_VIEW_TYPE_WHITEBOARD;
            }
            case 50: {
                return ITEM_VIEW_TYPE_IMAGE;
            }
        }

        return ITEM_VIEW_TYPE_IMAGE;
    }

    /**
     * Sizes are in pixels. Tablets get a fixed 196 by 233 cell. Phones split the screen width
     * minus 40 into two columns and keep the same 233/196 ratio: a width of 1080 gives w 520 and h
     * (int)618.16 = 618.
     */
    private void applyGridLayoutParams(Context context, View itemView) {
        int w = 0;
        int h = 0;

        if (AppUtils.isTablet(context)) {
            w = 196;
            h = 233;
        } else {
            android.view.WindowManager wm = (android.view.WindowManager)context.getSystemService(context.WINDOW_SERVICE);
            android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            w = (metrics.widthPixels - 40) / 2;
            h = (int)(w * 1.1887755f);
        }

        GridLayoutManager.LayoutParams p = new GridLayoutManager.LayoutParams(w, h);
        itemView.setLayoutParams(p);
    }
}
