package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.filebrowser.LocalFileModel;

import java.io.InputStream;

/**
 * Creates one LocalFileStreamFetcher per load. Instances come only from Factory.
 */
public class LocalStreamLoader implements com.bumptech.glide.load.c.n<LocalFileModel, InputStream> {

    private LocalStreamLoader(){}

    @Override
    public com.bumptech.glide.load.c.n.a_2<InputStream> a(LocalFileModel model, int width, int height, com.bumptech.glide.load.i options) {
        return new com.bumptech.glide.load.c.n.a_2<>(com.bumptech.glide.f.b_2.a(), new LocalFileStreamFetcher(model));
    }

    /**
     * Accepts every LocalFileModel.
     */
    @Override
    public boolean a(LocalFileModel model) {
        return true;
    }

    public static class Factory implements com.bumptech.glide.load.c.o<LocalFileModel, InputStream> {

        @Override
        public com.bumptech.glide.load.c.n<LocalFileModel, InputStream> a(com.bumptech.glide.load.c.r multiFactory) {
            return new LocalStreamLoader();
        }
    }
}
