package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFile;

/**
 * Holds the file shown by {@link FileInfoFragment} and hands it to the view once it is attached.
 */
public class FileInfoPresenter implements FileContract.Presenter {

    private BinderFile file;
    private FileContract.FileInfoView view;

    @Override
    public void attachData(BinderFile data) {
        this.file = data;
    }

    /**
     * The file is pushed immediately, so attachData must come first and the view must be non-null.
     */
    @Override
    public void attachView(FileContract.FileInfoView view) {
        this.view = view;
        this.view.showFileInfo(file);
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void release() {

    }

}
