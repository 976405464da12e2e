package com.belrazo.binder.ui.files;

import com.bignerdranch.android.multiselector.MultiSelector;

import java.util.List;

/**
 * The selection of the file lists. In single-select mode a new selection replaces the previous
 * one; uploading selection lets items that are not available yet (still uploading) be selected
 * too.
 */
public class FileItemSelector extends MultiSelector {
    private boolean singleSelect = false;
    private boolean uploadingSelect = false;

    public boolean isSingleSelect() {
        return singleSelect;
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    public boolean isUploadingSelect() {
        return uploadingSelect;
    }

    public void setUploadingSelect(boolean uploadingSelect) {
        this.uploadingSelect = uploadingSelect;
    }

    @Override
    public void setSelected(int position, long id, boolean isSelected) {
        if (singleSelect && isSelected) {
            List<Integer> selected = getSelectedPositions();
            for (Integer other : selected) {
                if (other != position) {
                    super.setSelected(other, id, false);
                }
            }
        }
        super.setSelected(position, id, isSelected);
    }
}
