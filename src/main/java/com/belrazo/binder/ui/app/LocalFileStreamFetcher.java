package com.belrazo.binder.ui.app;

import android.text.TextUtils;

import com.bumptech.glide.g_2;
import com.belrazo.binder.ui.filebrowser.LocalFileModel;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Glide fetcher that opens a LocalFileModel's file path as a FileInputStream once the model
 * reports the file ready.
 */
public class LocalFileStreamFetcher implements com.bumptech.glide.load.a.d<InputStream> {

    private final LocalFileModel model;
    private InputStream stream;

    public LocalFileStreamFetcher(LocalFileModel model) {
        this.model = model;
    }

    @Override
    public void a(g_2 priority, final com.bumptech.glide.load.a.d.a_2<? super InputStream> callback) {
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
                            callback.a(stream);
                        }
                    }
                }

                @Override
                public void onFileError(String path, int errorCode, String errorMessage) {
                    if (callback != null) {
                        callback.a(new com.bumptech.glide.load.b.q(errorMessage));
                    }
                }
            });
        }
    }

    @Override
    public void b() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void c() {
        // don't support cancel fetching
    }

    @Override
    public Class<InputStream> a() {
        return InputStream.class;
    }

    @Override
    public com.bumptech.glide.load.a_2 d() {
        return com.bumptech.glide.load.a_2.LOCAL;
    }
}
