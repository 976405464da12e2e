package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;

/**
 * Stand-in for the Tencent search SDK's Geo2AddressResultObject: the address of a point.
 */
public class Geo2AddressResultObject extends BaseObject {
    public ReverseAddressResult result;

    public static class ReverseAddressResult {
        public String address;
        public AdInfo ad_info;
    }

    public static class AdInfo {
        public String city;
    }
}
