/*
 * Glide fetcher that turns a BinderPage into a local file stream. loadData does not read at once:
 * it registers a property callback on the page, and when the page reports a non-empty file path
 * the fetcher opens that file and hands the stream to Glide. An int property change is reported to
 * Glide as a failure with its message. The opened stream is kept in a field so cleanup can close
 * it once Glide is done.
 */
package com.belrazo.binder.ui.app;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.GlideException;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderPage;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class EntityFileFetcher implements DataFetcher<InputStream> {
    private final BinderPage entity;
    private InputStream stream;

    public EntityFileFetcher(BinderPage entity) {
        this.entity = entity;
    }

    @Override
    public void loadData(Priority priority, final DataCallback<? super InputStream> callback) {

        // A null page registers nothing, so the callback is never invoked for that request.
        if (entity != null) {
            entity.addPropertyCallback(new Entity.PropertyCallback() {
                @Override
                public void onStringPropertyChanged(String property, String path) {
                    // An empty or null path is ignored, leaving the request waiting for a later
                    // notification.
                    if (!TextUtils.isEmpty(path)) {
                        try {
                            // If the file cannot be opened, the exception is only printed and
                            // stream keeps its previous value, which is null on first use, and
                            // that value is still passed to onDataReady.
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
                public void onLongPropertyChanged(String property, long value, long sequence) {

                }

                @Override
                public void onIntPropertyChanged(String property, int errorCode, String errorMessage) {
                    if (callback != null) {
                        // errorCode is not passed on; only errorMessage becomes the GlideException
                        // text.
                        callback.onLoadFailed(new GlideException(errorMessage));
                    }
                }
            });
        }
    }

    @Override
    public void cleanup() {
        try {
            // Closes the stream last opened by the callback; nothing happens if no path ever
            // arrived.
            if (stream != null)
                stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancel() {

    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        // LOCAL tells Glide the data came from the device rather than from a remote source or its
        // own cache.
        return DataSource.LOCAL;
    }
}
