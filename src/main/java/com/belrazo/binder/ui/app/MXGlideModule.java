package com.belrazo.binder.ui.app;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.filebrowser.LocalFileModel;
import com.belrazo.sdk.R;

import java.io.InputStream;

/**
 * Glide module that adds loaders for BinderPage and LocalFileModel.
 */
public class MXGlideModule implements com.bumptech.glide.module.GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        com.bumptech.glide.request.target.ViewTarget.setTagId(R.id.glide_tag_id);
    }

    @Override
    public void registerComponents(Context context, com.bumptech.glide.Glide glide, com.bumptech.glide.Registry registry) {
        // BinderPage and LocalFileModel models each resolve to an InputStream through their own loader
        // factory.
        registry.append(BinderPage.class, InputStream.class, new EntityStreamLoader.Factory());
        registry.append(LocalFileModel.class, InputStream.class, new LocalStreamLoader.Factory());
    }
}
