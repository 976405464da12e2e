package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Maps SDK's SupportMapFragment, on the support library's fragments: holds a
 * {@link MapView} that shows nothing.
 */
public class SupportMapFragment extends Fragment {
    private MapView mapView;
    private OnMapReadyCallback pending;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(inflater.getContext());
        if (pending != null) {
            mapView.getMapAsync(pending);
            pending = null;
        }
        return mapView;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (mapView != null) {
            mapView.getMapAsync(callback);
        } else {
            // The map comes with the view; a request made before it waits for onCreateView.
            pending = callback;
        }
    }
}
