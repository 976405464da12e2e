package com.tencent.map.geolocation;

import android.content.Context;

/**
 * Stand-in for the Tencent location SDK's TencentLocationManager, a location service that is not
 * served here: there is no location fix. Asking for updates answers 1, the code with which the
 * service reports that the device cannot locate itself, and no update ever comes.
 */
public class TencentLocationManager {
    private static TencentLocationManager instance;
    private int coordinateType;

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager();
        }
        return instance;
    }

    public void setCoordinateType(int coordinateType) {
        this.coordinateType = coordinateType;
    }

    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        return 1;
    }

    public void removeUpdates(TencentLocationListener listener) {
    }
}
