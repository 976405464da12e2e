package com.belrazo.binder.ui.location.tencent.map;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.page.base.BasePageView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.tencent.mapsdk.raster.model.BitmapDescriptor;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Page view of a location page (page type 90) on the Tencent map: the page's stored geo location,
 * centred and pinned.
 */
public class LocationPageContainerImpl extends BasePageView {
    private static final String TAG = "LocationPageContainerImpl";

    private final MapView mapView;

    public LocationPageContainerImpl(Context context) {
        super(context);
        mapView = new MapView(context);
        // Index 0 places the map beneath any other children, so they draw over it.
        addView(mapView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * The page is the view's tag: a BinderPage, or a BinderFile through its first page. Its
     * "geo_location" tag is JSON with a location object holding lat and lng; without it the map
     * stays as it is.
     */
    private void showLocation() {
        Object tag = getTag();
        BinderPage page = tag instanceof BinderFile ? ((BinderFile) tag).getFirstPage()
                : tag instanceof BinderPage ? (BinderPage) tag : null;
        Map<String, String> tags = page != null ? page.getPageTags() : null;
        String json = tags != null ? tags.get("geo_location") : null;
        if (TextUtils.isEmpty(json)) {
            Log.e(TAG, "showLocation() geoLocation null ");
            return;
        }
        LatLng target;
        try {
            JSONObject location = new JSONObject(json).getJSONObject("location");
            target = new LatLng(location.getDouble("lat"), location.getDouble("lng"));
        } catch (JSONException e) {
            Log.e(TAG, "showLocation() no location in {}", json);
            return;
        }
        TencentMap map = mapView.getMap();
        map.setZoom(15);
        map.animateTo(target);
        map.clearAllOverlays();
        map.addMarker(new MarkerOptions().position(target)
                .icon(new BitmapDescriptor(BitmapFactory.decodeResource(getResources(), R.drawable.location_pin))));
    }
}
