package com.belrazo.binder.ui.fileimport;

import com.belrazo.binder.ui.app.ScreenProvider;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.FileOption;

import java.util.List;

/**
 * A presenter to visualize the list of available file options.
 */
public interface RepositoryPresenter extends Presenter<RepositoryView, ScreenProvider> {
    /**
     * Applies the options as chosen by the user.
     * @param items The list of options with their selection state. May be empty, but not <code>null</code>.
     */
    void showItems(List<FileOption> items);
}
