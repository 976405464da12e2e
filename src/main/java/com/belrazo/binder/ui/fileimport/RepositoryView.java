package com.belrazo.binder.ui.fileimport;

import com.belrazo.binder.ui.base.ProgressView;
import com.belrazo.binder.ui.vo.FileOption;

import java.util.List;

/**
 * The screen where the user chooses which file sources to show.
 */
public interface RepositoryView extends ProgressView {
    void showItems(List<FileOption> items);
}
