package com.belrazo.binder.ui.widget.uitableview.view;

/**
 * The colours of the lines at the top and bottom of the table's rows, as the first row view
 * loads them.
 */
public class TableCellColors {
    public static int[] lineTopColors = new int[0];
    public static int[] lineBottomColors = new int[0];

    private TableCellColors() {
    }
}
