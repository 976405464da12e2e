package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's Marker: a pin on the map whose info window can be shown and
 * hidden.
 */
public final class Marker {
    private final MarkerOptions options;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public void showInfoWindow() {
        // Like the Maps SDK, a marker without a title has no info window to show.
        infoWindowShown = options.title != null;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
