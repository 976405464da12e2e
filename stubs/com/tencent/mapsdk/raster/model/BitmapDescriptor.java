package com.tencent.mapsdk.raster.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the Tencent map SDK's BitmapDescriptor: the image a marker is drawn with.
 */
public class BitmapDescriptor {
    private final Bitmap bitmap;

    public BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
