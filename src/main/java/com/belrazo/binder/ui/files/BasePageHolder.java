package com.belrazo.binder.ui.files;

import android.support.v7.widget.RebindReportingHolder;
import android.view.View;

/**
 * Base implementation that enables item selection features.
 */
public abstract class BasePageHolder extends RebindReportingHolder implements com.bignerdranch.android.multiselector.SelectableHolder {

    protected final FileItemSelector selection;

    public BasePageHolder(View itemView, FileItemSelector selection) {
        super(itemView);
        this.selection = selection;
    }

    /**
     * Reports current item state to the selection helper.
     */
    public void reportState() {
        // With a null selector, reporting is skipped.
        if (selection != null) {
            selection.bindHolder(this, getPosition(), getItemId());
        }
    }

    /**
     * A rebind reports again, so the selector stays in step with reused holders.
     */
    @Override
    protected void onRebind() {
        reportState();
    }
}
