package com.tencent.mapsdk.raster.model;

/**
 * Stand-in for the Tencent map SDK's MarkerOptions: what a marker is made with.
 */
public class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
