package com.tencent.map.geolocation;

/**
 * Stand-in for the Tencent location SDK's TencentLocation: a location fix.
 */
public interface TencentLocation {
    double getLatitude();

    double getLongitude();

    String getAddress();
}
