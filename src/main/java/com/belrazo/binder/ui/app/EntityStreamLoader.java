/*
 * Registers BinderPage as a Glide model: the Factory builds the loader, and for each request the
 * loader pairs a key on the page object with an EntityFileFetcher that streams the page's file.
 */
package com.belrazo.binder.ui.app;

import android.support.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.belrazo.binder.model.entity.BinderPage;

import java.io.InputStream;

/**
 * Glide loader for BinderPage models. It is created only through its Factory.
 */
public class EntityStreamLoader implements ModelLoader<BinderPage, InputStream> {
    private EntityStreamLoader() {
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull BinderPage entity, int inputWidth, int inputHeight, @NonNull Options options) {
        // The memory key is the page object itself through ObjectKey, compared with the page's
        // equals; width, height and options are ignored, so every requested size uses the same
        // fetch.
        return new LoadData<>(new ObjectKey(entity), new EntityFileFetcher(entity));
    }

    @Override
    public boolean handles(@NonNull BinderPage entity) {
        // Every BinderPage is accepted, whatever its state.
        return true;
    }

    /**
     * Each build call returns a new loader, which keeps no state of its own.
     */
    public static class Factory implements ModelLoaderFactory<BinderPage, InputStream> {
        @NonNull
        @Override
        public ModelLoader<BinderPage, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new EntityStreamLoader();
        }

        @Override
        public void teardown() {
            // The loaders hold no shared resources.
        }

    }
}
