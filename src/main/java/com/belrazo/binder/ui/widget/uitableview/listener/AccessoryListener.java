package com.belrazo.binder.ui.widget.uitableview.listener;

import android.view.View;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

/**
 * Told when the mark at the end of a row (its arrow or check) is tapped, apart from the row.
 */
public interface AccessoryListener {
    void onAccessoryClick(View cell, IndexPath indexPath);
}
