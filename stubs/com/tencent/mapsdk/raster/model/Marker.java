package com.tencent.mapsdk.raster.model;

/**
 * Stand-in for the Tencent map SDK's Marker: a pin on the map.
 */
public class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }
}
