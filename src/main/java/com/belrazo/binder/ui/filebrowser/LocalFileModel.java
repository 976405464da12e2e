package com.belrazo.binder.ui.filebrowser;

/**
 * A picture that a file provider fetches to a local file, as Glide loads it (app.LocalStreamLoader):
 * the model finds the local path of its file and reports it.
 */
public interface LocalFileModel {

    void requestFilePath(FileListener listener);

    interface FileListener {
        void onFileReady(String path);

        void onFileError(String path, int errorCode, String errorMessage);
    }
}
