package com.google.android.libraries.places.compat;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Places SDK's Place (the Places service is not served here).
 */
public interface Place {
    CharSequence getName();

    CharSequence getAddress();

    LatLng getLatLng();
}
