package com.google.android.libraries.places.compat;

import android.content.Context;

/**
 * Stand-in for the Places SDK's entry point, a place service that is not served here: it hands
 * out a GeoDataClient whose look-ups all fail.
 */
public class Places {
    public static GeoDataClient getGeoDataClient(Context context) {
        return new GeoDataClient();
    }
}
