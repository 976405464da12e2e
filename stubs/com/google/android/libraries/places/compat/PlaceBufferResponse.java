package com.google.android.libraries.places.compat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Places SDK's PlaceBufferResponse: the places that a look-up found.
 */
public class PlaceBufferResponse {
    private final List<Place> places = new ArrayList<Place>();

    public Place get(int index) {
        return places.get(index);
    }

    public void release() {
        places.clear();
    }
}
