package com.belrazo.binder.ui.fileimport;

import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.FileOption;

import java.util.List;

/**
 * A presenter to visualize the file import.
 */
public interface FileImportPresenter extends Presenter<FileImportView, String> {
    /**
     * Returns all available options with their selection state.
     * @return The list of options. May be empty, but not <code>null</code>.
     */
    List<FileOption> getSelectedItems();
}
