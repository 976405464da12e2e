package com.belrazo.binder.ui.util;

import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.ui.media.MediaInfo;
import com.belrazo.sdk.R;

import java.util.Map;

/**
 * Texts about shared places.
 */
public class LocationUtils {
    private static final String TAG = "LocationUtils";

    private LocationUtils() {
    }

    /**
     * The place's title, else its address, else "Location", from the "geo_location" tag of its map
     * snapshot.
     */
    public static String getLocationLabel(MediaInfo.ImageInfo info, Context context) {
        if (info != null && info.attributes != null) {
            Map<String, Object> location = JsonUtils.toMap(info.attributes.get("geo_location"));
            if (location != null) {
                Object title = location.get("title");
                if (title != null && !TextUtils.isEmpty(title.toString())) {
                    return title.toString();
                }
                Object address = location.get("address");
                if (address != null && !TextUtils.isEmpty(address.toString())) {
                    return address.toString();
                }
            }
        }
        return context.getString(R.string.Location);
    }
}
