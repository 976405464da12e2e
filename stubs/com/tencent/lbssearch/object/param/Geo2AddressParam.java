package com.tencent.lbssearch.object.param;

import com.tencent.lbssearch.object.Location;

/**
 * Stand-in for the Tencent search SDK's Geo2AddressParam: a reverse geocoding request.
 */
public class Geo2AddressParam {
    public Location location;

    public Geo2AddressParam location(Location location) {
        this.location = location;
        return this;
    }
}
