package com.belrazo.binder.ui.location.map;

import android.content.Context;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.AutocompletePrediction;
import com.google.android.libraries.places.compat.AutocompletePredictionBufferResponse;
import com.google.android.libraries.places.compat.GeoDataClient;
import com.belrazo.binder.ui.location.LocationSearchAdapter;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Place suggestions for the search field from the Places service, biased to the bounds around the
 * last position. Each suggestion's title is the place id that LocationMapPresenter looks the
 * place up by, and its description the place's full text.
 */
public class PlaceAutoCompleteAdapter extends LocationSearchAdapter {
    private static final String TAG = "PlaceAutoCompleteAdapter";

    private final GeoDataClient geoDataClient;
    private final AutocompleteFilter filter;
    private LatLngBounds bounds;

    public PlaceAutoCompleteAdapter(Context context, int resource, GeoDataClient geoDataClient,
                                    LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, resource);
        this.geoDataClient = geoDataClient;
        this.bounds = bounds;
        this.filter = filter;
    }

    public void setBounds(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    /**
     * Runs on the filter's worker thread, so it waits (up to a minute) for the predictions. Null
     * when the service gives none.
     */
    @Override
    public ArrayList<Suggestion> search(CharSequence constraint) {
        if (geoDataClient == null) {
            return null;
        }
        Task<AutocompletePredictionBufferResponse> results =
                geoDataClient.getAutocompletePredictions(constraint.toString(), bounds, filter);
        AutocompletePredictionBufferResponse predictions;
        try {
            predictions = Tasks.await(results, 60, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e(TAG, "Error getting autocomplete prediction API call: {}", e.getMessage());
            return null;
        }
        ArrayList<Suggestion> suggestions = new ArrayList<>();
        for (AutocompletePrediction prediction : predictions) {
            suggestions.add(new Suggestion(prediction.getPlaceId(), prediction.getFullText(null)));
        }
        predictions.release();
        return suggestions;
    }
}
