package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.object.Location;

import java.util.List;

/**
 * Stand-in for the Tencent search SDK's SuggestionResultObject: the places suggested for a
 * keyword.
 */
public class SuggestionResultObject extends BaseObject {
    public List<SuggestionData> data;

    public static class SuggestionData {
        public String id;
        public String title;
        public Location location;
    }
}
