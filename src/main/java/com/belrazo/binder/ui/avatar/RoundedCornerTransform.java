package com.belrazo.binder.ui.avatar;

import android.graphics.Color;

import java.security.MessageDigest;

/**
 * Crops a cover to a circle, inside a ring of the given width (in dp) and colour, or without a
 * ring.
 */
public class RoundedCornerTransform extends CircleTransform {
    private static final String ID = "com.belrazo.binder.ui.avatar.RoundedCornerTransform";

    private final int ringWidth;
    private final int ringColor;

    public RoundedCornerTransform() {
        super();
        this.ringWidth = 0;
        this.ringColor = Color.TRANSPARENT;
    }

    public RoundedCornerTransform(int ringWidth, int ringColor) {
        super(ringWidth, ringColor, 0, Color.TRANSPARENT);
        this.ringWidth = ringWidth;
        this.ringColor = ringColor;
    }

    private String key() {
        return ID + ":" + ringWidth + ":" + ringColor;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(key().getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornerTransform && ((RoundedCornerTransform) o).key().equals(key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }
}
