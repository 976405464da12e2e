package com.belrazo.binder.ui.fileimport;

import com.belrazo.binder.ui.base.ProgressView;
import com.belrazo.binder.ui.vo.FileOption;

import java.util.List;

/**
 * A view showing the file import options.
 */
public interface FileImportView extends ProgressView {
    /**
     * Shows the list of visible options to the user.
     * @param items The list of visible options. May be empty, but not <code>null</code>.
     */
    void showItems(List<FileOption> items);
}
