package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent map SDK's TencentMap, a map service that is not served here: a map
 * that shows nothing. It keeps the centre, the zoom and the markers, tells the camera listener of
 * every move, reports itself loaded at once and takes blank screenshots.
 */
public class TencentMap {

    public interface OnMapCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);
    }

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private LatLng center = new LatLng(0, 0);
    private float zoom;
    private OnMapCameraChangeListener cameraChangeListener;

    TencentMap(View view) {
        this.view = view;
    }

    public void setOnMapCameraChangeListener(OnMapCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public void animateTo(LatLng target) {
        center = target;
        if (cameraChangeListener != null) {
            CameraPosition position = new CameraPosition(center, zoom);
            cameraChangeListener.onCameraChange(position);
            cameraChangeListener.onCameraChangeFinish(position);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clearAllOverlays() {
        markers.clear();
    }

    public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
        // Nothing is drawn, so the map is loaded as soon as the main thread gets to it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onMapLoaded();
            }
        });
    }

    public void getScreenShot(final OnScreenShotListener listener) {
        final Bitmap blank = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onMapScreenShot(blank);
            }
        });
    }
}
