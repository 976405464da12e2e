/*
 * Feeds a list of BinderPage items to a RecyclerView grid. It picks one of four item layouts for
 * each page from its page type and gives every cell a fixed height. Each PageViewHolder it creates
 * shares the adapter's single FileItemSelector and takes the listener current at creation time, so
 * setListener must come before holders are created for them to use it. Binding fills the holder
 * from the page and then reports the holder's position and id to the selector.
 */
package com.belrazo.binder.ui.files;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.sdk.R;

import java.util.List;

/**
 * Adapter for displaying different kinds of pages
 */
public class PageAdapter extends RecyclerView.Adapter {
    private List<BinderPage> items;
    /**
     * One selector instance is handed to every holder this adapter creates, so all of them report
     * to the same object.
     */
    private FileItemSelector selectionHelper = new FileItemSelector();
    private PageActionListener listener;

    public PageAdapter(List<BinderPage> pages) {
        // The list is kept by reference, and a null list gives an item count of zero.
        this.items = pages;
    }

    public PageAdapter() {
        this(null);
    }

    public void setItems(List<BinderPage> items) {
        this.items = items;
        //  As items were passed in then we'd better refresh the view
        notifyDataSetChanged();
    }

    public void setListener(PageActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        BinderPage page = items.get(position);
        // A null entry in the list falls back to view type 2.
        if (page == null) {
            return 2;
        }
        return viewTypeFor(page);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPage(((PageViewHolder) holder), position);
    }

    // View types: 1 media, 2 image, 3 web, 4 whiteboard
    private int viewTypeFor(BinderPage page) {
        // Page types 10 and 50 share the image layout, 20 and 60 share the web layout, and 30, 40
        // and 70 share the media layout. Type 0 alone gets the whiteboard layout. Any other type
        // falls back to image, so type 15, for example, returns 2.
        switch (page.getPageType()) {
            case 0: {
                return 4;
            }
            case 10: {
                return 2;
            }
            case 20: {
                return 3;
            }
            case 30: {
                return 1;
            }
            case 40: {
                return 1;
            }
            case 50: {
                return 2;
            }
            case 60: {
                return 3;
            }
            case 70:
                return 1;
        }
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPageHolder(parent, viewType);
    }

    public PageViewHolder createPageHolder(ViewGroup parent, int viewType) {

        View view = null;
        // Only the values 1 to 4 that getItemViewType can return are handled. Each maps to its own
        // layout, inflated without attaching it to the parent.
        switch (viewType) {
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_group_image, parent, false);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_group_media, parent, false);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_group_web, parent, false);
                break;
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_group_whiteboard,
                    parent, false);
                break;
        }
        applyGridSize(parent.getContext(), view);
        return new PageViewHolder(view, selectionHelper, listener);
    }

    public void bindPage(PageViewHolder holder, int position) {
        holder.bindPage(items.get(position));
        // Reporting after binding lets the selector record this holder against its current
        // position and item id.
        holder.reportState();
    }

    private void applyGridSize(Context context, View view) {
        int height = 0;
        if (AppUtils.isTablet(context)) {
            // Cell height is a fixed dp value scaled by display density and then truncated to an
            // int. At density 2.0 a tablet gets 480 px and a phone 400 px; at density 1.5 a phone
            // gets 300 px.
            height = (int) (240.0F * NavigationUtils.getDisplayDensity(context));
        } else {
            height = (int) (200 * NavigationUtils.getDisplayDensity(context));
        }
        // The cell fills its column width, and these params replace whatever size the inflated
        // layout declared.
        GridLayoutManager.LayoutParams layoutParams = new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        view.setLayoutParams(layoutParams);
    }

    /**
     * PageViewHolder calls this when a page is tapped, with one callback for selection toggles and
     * one for plain clicks.
     */
    public interface PageActionListener {
        /**
         * Event is fired when item is (de)selected.
         *
         * @param page       File node that changes state
         * @param isSelected where the item is selected or not.
         */
        void onPageToggled(BinderPage page, boolean isSelected);

        /**
         * Event is fired when single click on item happened.
         *
         * @param page The page that is clicked
         */
        void onPageClicked(BinderPage page);
    }
}
