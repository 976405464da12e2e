/*
 * Glide disk-cache key for a BinderPage, built from its object id, id and thumbnail, so a change
 * to any of the three gives a different cache entry.
 */
package com.belrazo.binder.ui.app;

import android.support.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.belrazo.binder.model.entity.BinderPage;

import java.security.MessageDigest;

public class EntityCacheKey implements Key {
    private final String cacheKey;

    private EntityCacheKey(BinderPage entity) {
        // For example, object id "b1", id "p2" and thumbnail "t" give the key "b1/p2/t".
        this.cacheKey = String.format("%s/%s/%s", entity.getObjectId(), entity.getId(), entity.getThumbnail());
    }

    public static EntityCacheKey create(BinderPage entity) {
        return new EntityCacheKey(entity);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // getBytes uses the platform default charset to turn the key into digest input.
        messageDigest.update(cacheKey.getBytes());
    }
}
