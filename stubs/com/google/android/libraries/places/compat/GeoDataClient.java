package com.google.android.libraries.places.compat;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for the Places SDK's GeoDataClient, a place service that is not served here: every
 * look-up fails, as it does with no Places service to ask.
 */
public class GeoDataClient {
    public Task<PlaceBufferResponse> getPlaceById(String... placeIds) {
        return Tasks.forException(new IllegalStateException("The Places service is not available"));
    }

    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(String query, LatLngBounds bounds,
                                                                                 AutocompleteFilter filter) {
        return Tasks.forException(new IllegalStateException("The Places service is not available"));
    }
}
