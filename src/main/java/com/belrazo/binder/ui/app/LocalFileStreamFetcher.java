package com.belrazo.binder.ui.app;

import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.belrazo.binder.ui.filebrowser.LocalFileModel;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Glide fetcher that opens a LocalFileModel's file path as a FileInputStream once the model
 * reports the file ready.
 */
public class LocalFileStreamFetcher implements com.bumptech.glide.load.data.DataFetcher<InputStream> {

    private final LocalFileModel model;
    private InputStream stream;

    public LocalFileStreamFetcher(LocalFileModel model) {
        this.model = model;
    }

    @Override
    public void loadData(Priority priority, final com.bumptech.glide.load.data.DataFetcher.DataCallback<? super InputStream> callback) {
        // A null model or an empty ready path never calls the callback.
        if (model != null) {
            model.requestFilePath(new LocalFileModel.FileListener() {
                @Override
                public void onFileReady(String path) {
                    if (!TextUtils.isEmpty(path)) {
                        try {
                            // If opening fails, the callback still runs, but with a null stream.
                            stream = new FileInputStream(path);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                        if (callback != null) {
                            callback.onDataReady(stream);
                        }
                    }
                }

                @Override
                public void onFileError(String path, int errorCode, String errorMessage) {
                    if (callback != null) {
                        callback.onLoadFailed(new com.bumptech.glide.load.engine.GlideException(errorMessage));
                    }
                }
            });
        }
    }

    @Override
    public void cleanup() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancel() {
        // don't support cancel fetching
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public com.bumptech.glide.load.DataSource getDataSource() {
        return com.bumptech.glide.load.DataSource.LOCAL;
    }
}
