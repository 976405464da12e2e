package com.belrazo.binder.ui.widget.uitableview.listener;

import android.view.View;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

/**
 * Told when a row of a table is tapped.
 */
public interface OnCellClickListener {
    void onCellClick(View cell, IndexPath indexPath);
}
