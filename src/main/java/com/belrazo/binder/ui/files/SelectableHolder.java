package com.belrazo.binder.ui.files;

import android.view.View;

/**
 * Wrapper for {@link BasePageHolder} with added selection support.
 */
public class SelectableHolder extends BasePageHolder implements com.bignerdranch.android.multiselector.SelectableHolder {

    private boolean selectedFlag = false;

    public SelectableHolder(View itemView, FileItemSelector selection) {
        super(itemView, selection);
    }

    /**
     * Proxy call to view activation state.
     *
     * @return boolean state of the view
     */
    public boolean isActivated() {
        boolean result = itemView.isActivated();
        return result;
    }

    /**
     * Selection is kept as the item view's activated flag, and isActivated reads it back from the
     * same view.
     */
    @Override
    public void setActivated(boolean activated) {
        itemView.setActivated(activated);
    }

    @Override
    public boolean isSelectable() {
        return selectedFlag;
    }

    /**
     * This flag is stored apart from the view's activated state.
     */
    @Override
    public void setSelectable(boolean isSelected) {
        boolean changed = selectedFlag != isSelected;
        this.selectedFlag = isSelected;
    }
}
