/*
 * Adapts a list of CellItem to five row kinds, chosen by each item's type. createView builds a
 * header, menu, plain, cell or static row through CellRows. bindView fills header rows with
 * bindHeader and all other rows with bindCell, using the view holder that CellRows stored in the
 * tag.
 */
package com.belrazo.binder.ui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.base.FilterableListAdapter;

public class CellListAdapter extends FilterableListAdapter<CellItem> {
    private boolean compact = false; // is this "compact" layout

    public CellListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        // Header rows are built without a view holder, so they must go to bindHeader. Casting
        // their tag would fail.
        int viewType = getItemViewType(position);
        if (viewType != 3) { // 3 is the header row type
            CellRows.bindCell(view, (CellRows.CellViewHolder) view.getTag(), getItem(position), compact);
        } else {
            CellRows.bindHeader(view, getItem(position));
        }
    }

    protected View createCellRow(Context context, CellItem item) {
        return CellRows.createCellRow(context);
    }

    private View createPlainRow(Context context, CellItem item) {
        return CellRows.createTopCellRow(context);
    }

    private View createMenuRow(Context context, CellItem item) {
        return CellRows.createMenuRow(context);
    }

    private View createStaticRow(Context context, CellItem item) {
        // With the chevron shown, the row gets horizontal padding. Without it, the row has no
        // padding and no inner background.
        if (item.isChevronVisible()) {
            return CellRows.createPaddedMenuRow(context);
        } else {
            return CellRows.createBareMenuRow(context);
        }
    }

    @Override
    protected View createView(Context context, int position, ViewGroup parent, int viewType) {
        // Any type outside 0 to 4 falls through default into a static row.
        switch (getItemViewType(position)) {
            case 3: // header
                return CellRows.createHeaderRow(context);
            case 1: // menu
                return createMenuRow(context, getItem(position));
            case 0: // plain
                return createPlainRow(context, getItem(position));
            case 4: // cell
                return createCellRow(context, getItem(position));
            default:
            case 2: // static
                return createStaticRow(context, getItem(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        CellItem item = getItem(position);
        return item.getType();
    }

    @Override
    public int getViewTypeCount() {
        // Android requires every getItemViewType result to lie in 0 to count-1, so each CellItem
        // type must be between 0 and 4.
        return 5;
    }
}
