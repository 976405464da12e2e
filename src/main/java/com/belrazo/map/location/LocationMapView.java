/*
 * Shows one saved location from a binder page on an embedded Google map, and can render that map
 * to a bitmap. The map view is created in the constructor, added beneath the page's other children
 * on attach, and asked for its map asynchronously. Once onMapReady delivers the map, getLocation
 * parses the page's "geo_location" tag into coordinates, centers the camera on them and places one
 * pin marker. Host lifecycle calls are passed on to the MapView, and snapshot copies its drawing
 * cache. googleMap, uiSettings, markerIcon and marker stay null until the map is ready.
 */
package com.belrazo.map.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.page.base.BasePageView;
import com.belrazo.binder.ui.util.JsonUtils;
import com.belrazo.core.R;
import com.belrazo.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationMapView extends BasePageView implements OnMapReadyCallback {

    private static final String TAG = "a";

    /**
     * Built once in the constructor, so the lifecycle forwarders find it set from the start.
     */
    private MapView mapView;
    private GoogleMap googleMap;
    private UiSettings uiSettings;
    /**
     * Set in onMapReady, and showLocationMarker draws nothing while it is still null.
     */
    private BitmapDescriptor markerIcon = null;
    /**
     * Holds the most recently added marker, which the click listener below toggles.
     */
    private Marker marker;

    public LocationMapView(Context context) {
        super(context);
        initMapView();
    }

    private void initMapView() {
        mapView = new MapView(getContext());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The map is inset at top and bottom by the action bar height, so with a 56dp value it
        // loses 112dp of height in total.
        int margin = (int) getResources().getDimension(R.dimen.action_bar_height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, margin, 0, margin);
        mapView.setLayoutParams(params);
        // Attach can happen more than once, and adding a child that already has a parent throws,
        // so the view is added only when it has none; index 0 draws it beneath the other children.
        if (mapView.getParent() == null) {
            super.addView(mapView, 0);
        }
        // This runs on every attach, so the map is requested again each time the view is
        // reattached.
        initMapAsync();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mapView != null) {
            // MapView needs the host's lifecycle calls forwarded to it, and its onCreate has to
            // come before onResume for the map to load.
            mapView.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    /**
     * Page comes from the view tag: a BinderPage directly, a BinderFile via its first page; any other
     * tag leaves page as it was. This must happen before getMapAsync, because onMapReady reads
     * page.
     */
    private void initMapAsync() {
        Object obj = super.getTag();
        if (obj != null) {
            if (obj instanceof BinderPage) {
                page = (BinderPage) obj;
            } else if (obj instanceof BinderFile) {
                page = ((BinderFile) obj).getFirstPage();
            }
        }
        if (mapView != null) {
            mapView.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Initializes the Maps SDK before BitmapDescriptorFactory is used a few lines below.
        MapsInitializer.initialize(getContext());
        this.googleMap = googleMap;
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        uiSettings = this.googleMap.getUiSettings();
        uiSettings.setAllGesturesEnabled(true);
        markerIcon = BitmapDescriptorFactory.fromResource(com.belrazo.binder.R.drawable.location_pin);
        // By now googleMap and markerIcon are set, so moveCamera and showLocationMarker pass their
        // null guards.
        getLocation();
    }

    private void getLocation() {
        if (page == null) {
            return;
        }
        Map<String, String> tags = page.getPageTags();
        if (tags == null) {
            return;
        }
        String json = tags.get("geo_location");
        // Each missing stage (no page, no tags, an empty tag, unparsable JSON, a non-object
        // location) ends the method without moving the camera or adding a marker.
        if (TextUtils.isEmpty(json)) {
            Log.e(TAG, "getLocation() geoLocation null ");
            return;
        }
        Map<String, Object> map = JsonUtils.toMap(json);
        if (map == null) {
            Log.e(TAG, "getLocation() map null ");
            return;
        }
        // Absent keys give null here, which showLocationMarker treats as empty.
        String title = (String) map.get("title");
        String address = (String) map.get("address");
        Object obj = map.get("location");
        // The nested location has to be an object such as {"lat":48.1,"lng":11.5} to be plotted.
        if (!(obj instanceof JSONObject)) {
            Log.e(TAG, "getLocation() ! location instanceof JSONObject ");
            return;
        }
        double latitude = 0;
        double longitude = 0;
        // getDouble throws when a key is missing or not numeric, so the method returns instead of
        // plotting a point at 0,0.
        try {
            latitude = ((JSONObject) obj).getDouble("lat");
            longitude = ((JSONObject) obj).getDouble("lng");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        LatLng latLng = new LatLng(latitude, longitude);
        moveCamera(latLng);
        showLocationMarker(latLng, title, address);
    }

    /**
     * Move Camera to LatLng
     */
    private void moveCamera(LatLng latLng) {
        if (googleMap == null || latLng == null) {
            return;
        }
        // A fixed zoom of 15 centered on the point, applied as a jump with no animation.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(15.0F).build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Show LatLng Marker
     */
    private void showLocationMarker(LatLng latLng, String title, String address) {
        if (googleMap == null || latLng == null || markerIcon == null) {
            return;
        }
        // An empty field borrows the other, so title "Home" with no address gives both title and
        // snippet "Home".
        if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(address)) {
            title = address;
        } else if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(address)) {
            address = title;
        }
        // When both are empty the marker gets only a position and an icon, so its info window has
        // no text.
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(address)) {
            marker = googleMap.addMarker(new MarkerOptions().title(title).snippet(address).position(latLng).icon(markerIcon));
        } else {
            marker = googleMap.addMarker(new MarkerOptions().position(latLng).icon(markerIcon));
        }
        // Opens the info window at once, so the label shows without a tap.
        marker.showInfoWindow();
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Each tap toggles the stored marker's info window rather than that of the marker
                // passed in.
                if (LocationMapView.this.marker.isInfoWindowShown()) {
                    LocationMapView.this.marker.hideInfoWindow();
                } else {
                    LocationMapView.this.marker.showInfoWindow();
                }
                LocationMapView.this.mapView.invalidate();
                // Returning true keeps the map's default marker-click handling from running.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The gesture detector result is only logged here; the superclass still decides
        // interception.
        if (gestureDetector.onTouchEvent(ev)) {
            Log.d(TAG, "onInterceptTouchEvent gesture is detected");
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public Bitmap snapshot() {
        try {
            mapView.clearFocus();
            mapView.setPressed(false);

            // Drawing cache is switched on for the capture, and the original flag is saved so it
            // can be restored afterwards.
            boolean willNotCache = mapView.willNotCacheDrawing();
            mapView.setWillNotCacheDrawing(false);

            // Reset the drawing cache background color to fully transparent
            // for the duration of this operation
            int color = mapView.getDrawingCacheBackgroundColor();
            // A zero background builds the cache with transparency, and if a color was set, the
            // cache built with it is destroyed first so the rebuild uses the new background.
            mapView.setDrawingCacheBackgroundColor(0);

            if (color != 0) {
                mapView.destroyDrawingCache();
            }
            mapView.buildDrawingCache();
            Bitmap cacheBitmap = null;
            cacheBitmap = mapView.getDrawingCache();

            if (cacheBitmap != null) {
                // The cache bitmap belongs to the view and is released by destroyDrawingCache
                // below, so a copy is returned instead.
                cacheBitmap = Bitmap.createBitmap(cacheBitmap);
            }

            // Restore the view
            mapView.destroyDrawingCache();
            // Restores both saved settings so the view behaves as it did before the snapshot.
            mapView.setWillNotCacheDrawing(willNotCache);
            mapView.setDrawingCacheBackgroundColor(color);

            return cacheBitmap;
        } catch (Exception e) {
            // Any failure during capture is logged and gives null, as does an empty drawing cache.
            Log.e(TAG, "create map error=" + e.getMessage());
        }
        return null;
    }

}
