package com.belrazo.binder.ui.widget.uitableview.adapter;

import android.content.Context;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.model.SectionHeader;
import com.belrazo.binder.ui.widget.uitableview.model.TableItem;
import com.belrazo.binder.ui.widget.uitableview.view.TableCellView;
import com.belrazo.binder.ui.widget.uitableview.view.TableHeaderView;

/**
 * What a table (ListViewLayout) shows: its sections, their headers and rows, and the views that
 * show them. The table asks for the views again on each reload, handing back the ones it made
 * before, so that an adapter binds them anew rather than making them again.
 *
 * @param <V> the kind of row view
 */
public abstract class TableViewAdapter<V extends TableCellView> {

    public abstract int getSectionCount();

    public abstract int getRowCount(int section);

    /**
     * The number of rows of the path's section.
     */
    public int getRowCount(IndexPath indexPath) {
        return indexPath == null ? 0 : getRowCount(indexPath.getSection());
    }

    /**
     * What the row at the path stands for; 0 unless the adapter tells.
     */
    public int getItemType(IndexPath indexPath) {
        return 0;
    }

    /**
     * The row at the path.
     */
    public abstract TableItem getItem(Context context, IndexPath indexPath);

    /**
     * The view of the row: the view given, bound to the item, or a new one when none is given.
     */
    public abstract V bindItemView(Context context, IndexPath indexPath, TableItem item, V itemView);

    /**
     * The header of the section; none by default.
     */
    public SectionHeader createSectionHeader(Context context, IndexPath indexPath) {
        return null;
    }

    /**
     * The view of a section's header: the view given (or a new one) showing the header's title.
     */
    public TableHeaderView bindSectionHeader(Context context, IndexPath indexPath, SectionHeader header,
                                             TableHeaderView headerView) {
        if (headerView == null) {
            headerView = new TableHeaderView(context, indexPath);
        }
        headerView.setTitle(header != null ? header.getTitle() : null);
        return headerView;
    }
}
