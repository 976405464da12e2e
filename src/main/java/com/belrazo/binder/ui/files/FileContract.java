package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.base.ProgressView;

/**
 * This interface defines the contract that {@link FileInfoFragment} and {@link FileInfoPresenter}
 * must follow.
 */
public interface FileContract {

    /**
     * Binds a FileInfoView to the single BinderFile it presents.
     */
    interface Presenter extends com.belrazo.binder.ui.base.Presenter<FileInfoView, BinderFile> {

    }

    /**
     * A progress-capable view that displays one file's details.
     */
    interface FileInfoView extends ProgressView {

        void showFileInfo(BinderFile file);

    }

}
