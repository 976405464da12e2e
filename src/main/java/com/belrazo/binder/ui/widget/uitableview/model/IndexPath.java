package com.belrazo.binder.ui.widget.uitableview.model;

import com.belrazo.binder.ui.widget.uitableview.adapter.TableViewAdapter;

/**
 * The place of a row in a table: its section, its row in the section, and how many rows the
 * section has (which tells the first and last rows). A path of a section's header has row -1.
 */
public class IndexPath {
    private final int section;
    private final int row;
    private int rowCount;
    private final TableViewAdapter<?> adapter;

    public IndexPath(int section, int row, int rowCount) {
        this(section, row, rowCount, null);
    }

    public IndexPath(int section, int row, int rowCount, TableViewAdapter<?> adapter) {
        this.section = section;
        this.row = row;
        this.rowCount = rowCount;
        this.adapter = adapter;
    }

    public int getSection() {
        return section;
    }

    public int getRow() {
        return row;
    }

    /**
     * The number of rows of the section, as last read.
     */
    public int getRowCount() {
        return rowCount;
    }

    public boolean isFirstRow() {
        return row == 0;
    }

    /**
     * Whether the path points at no row: a negative section or row, or a row past the section's.
     */
    public boolean isInvalid() {
        return section < 0 || row < 0 || row >= rowCount;
    }

    /**
     * Reads the section's row count again from the table's adapter, after its rows changed.
     */
    public void refresh() {
        if (adapter != null && section >= 0 && section < adapter.getSectionCount()) {
            rowCount = adapter.getRowCount(section);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IndexPath && ((IndexPath) o).section == section && ((IndexPath) o).row == row;
    }

    @Override
    public int hashCode() {
        return section * 31 + row;
    }

    @Override
    public String toString() {
        return "IndexPath{" + section + ", " + row + " of " + rowCount + "}";
    }
}
