package com.belrazo.binder.ui.app;

import android.content.Context;

import com.bumptech.glide.d_2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.filebrowser.LocalFileModel;
import com.belrazo.sdk.R;

import java.io.InputStream;

/**
 * Glide module that adds loaders for Page2 and LocalFileModel.
 */
public class MXGlideModule implements com.bumptech.glide.c.c_2 {
    @Override
    public void a(Context context, d_2 builder) {
        com.bumptech.glide.e.a.i.a(R.id.glide_tag_id);
    }

    @Override
    public void a(Context context, com.bumptech.glide.c_2 glide, com.bumptech.glide.h registry) {
        // Page2 and LocalFileModel models each resolve to an InputStream through their own loader
        // factory.
        registry.a(Page2.class, InputStream.class, new EntityStreamLoader.Factory());
        registry.a(LocalFileModel.class, InputStream.class, new LocalStreamLoader.Factory());
    }
}
