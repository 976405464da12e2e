package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.filebrowser.LocalFileModel;

import java.io.InputStream;

/**
 * Creates one LocalFileStreamFetcher per load. Instances come only from Factory.
 */
public class LocalStreamLoader implements com.bumptech.glide.load.model.ModelLoader<LocalFileModel, InputStream> {

    private LocalStreamLoader(){}

    @Override
    public com.bumptech.glide.load.model.ModelLoader.LoadData<InputStream> buildLoadData(LocalFileModel model, int width, int height, com.bumptech.glide.load.Options options) {
        return new com.bumptech.glide.load.model.ModelLoader.LoadData<>(new com.bumptech.glide.signature.ObjectKey(model), new LocalFileStreamFetcher(model));
    }

    /**
     * Accepts every LocalFileModel.
     */
    @Override
    public boolean handles(LocalFileModel model) {
        return true;
    }

    public static class Factory implements com.bumptech.glide.load.model.ModelLoaderFactory<LocalFileModel, InputStream> {

        @Override
        public com.bumptech.glide.load.model.ModelLoader<LocalFileModel, InputStream> build(com.bumptech.glide.load.model.MultiModelLoaderFactory multiFactory) {
            return new LocalStreamLoader();
        }

        @Override
        public void teardown() {
            // The loaders hold no shared resources.
        }
    }
}
