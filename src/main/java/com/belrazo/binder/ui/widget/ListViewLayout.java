package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.widget.uitableview.adapter.TableViewAdapter;
import com.belrazo.binder.ui.widget.uitableview.listener.AccessoryListener;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.model.SectionHeader;
import com.belrazo.binder.ui.widget.uitableview.model.TableItem;
import com.belrazo.binder.ui.widget.uitableview.view.TableCellView;
import com.belrazo.binder.ui.widget.uitableview.view.TableHeaderView;

/**
 * A table of grouped rows, such as a settings screen: each section's header, then its rows, one
 * under the other at their full height (the table sits in the screen's scroll view). The rows
 * come from its adapter, and are shown again by reloadData after they change; a row's view is
 * kept and handed back to the adapter, which binds it anew.
 */
public class ListViewLayout extends LinearLayout {
    private TableViewAdapter adapter;
    private OnCellClickListener cellClickListener;
    private final SparseArray<TableCellView> cellViews = new SparseArray<>();
    private final SparseArray<TableHeaderView> headerViews = new SparseArray<>();

    public ListViewLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ListViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public TableViewAdapter getAdapter() {
        return adapter;
    }

    /**
     * Shows the adapter's rows, dropping the views of the one before.
     */
    public void setAdapter(TableViewAdapter adapter) {
        this.adapter = adapter;
        cellViews.clear();
        headerViews.clear();
        reloadData();
    }

    public void setOnCellClickListener(OnCellClickListener listener) {
        this.cellClickListener = listener;
    }

    private static int key(int section, int row) {
        return (section << 16) + row + 1;
    }

    /**
     * Shows the adapter's sections and rows as they are now.
     */
    @SuppressWarnings("unchecked")
    public void reloadData() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        Context context = getContext();
        int sections = adapter.getSectionCount();
        for (int section = 0; section < sections; section++) {
            int rows = adapter.getRowCount(section);
            IndexPath headerPath = new IndexPath(section, -1, rows, adapter);
            SectionHeader header = adapter.createSectionHeader(context, headerPath);
            if (header != null) {
                TableHeaderView headerView = adapter.bindSectionHeader(context, headerPath, header,
                        headerViews.get(section));
                if (headerView != null) {
                    headerViews.put(section, headerView);
                    addView(headerView);
                }
            }
            for (int row = 0; row < rows; row++) {
                final IndexPath path = new IndexPath(section, row, rows, adapter);
                TableItem item = adapter.getItem(context, path);
                if (item == null) {
                    continue;
                }
                TableCellView cell = adapter.bindItemView(context, path, item, cellViews.get(key(section, row)));
                if (cell == null) {
                    continue;
                }
                item.setChanged(false);
                cell.setIndexPath(path);
                cell.applyBackground();
                cellViews.put(key(section, row), cell);
                final OnClickListener rowTap = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cellClickListener != null && v.isEnabled()) {
                            cellClickListener.onCellClick(v, path);
                        }
                    }
                };
                cell.setOnClickListener(rowTap);
                // the row's mark (its arrow) does what the row does
                cell.setInternalAccessoryListener(new AccessoryListener() {
                    @Override
                    public void onAccessoryClick(View view, IndexPath indexPath) {
                        rowTap.onClick(cell);
                    }
                });
                if (cell.getParent() instanceof android.view.ViewGroup) {
                    ((android.view.ViewGroup) cell.getParent()).removeView(cell);
                }
                addView(cell);
            }
        }
    }
}
