package com.belrazo.binder.ui.tags;

import android.text.TextUtils;

import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.BinderSdk;
import com.belrazo.isdk.SdkApi;
import com.belrazo.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the tags of an organization (a group), the switches that it sets for its binders, e.g.
 * "Show_Todo" = "0" hides their to-dos. The result holds them under "tags", as a map of names to
 * values; an organization without tags, or none given, gives an empty result.
 */
public class TagLoader {
    private static final String TAG = "TagLoader";

    private TagLoader() {
    }

    public static void loadTags(String groupId, ApiCallbacks.Callback<Map<String, Object>> callback) {
        if (callback == null) {
            return;
        }
        Map<String, Object> result = new HashMap<>();
        if (TextUtils.isEmpty(groupId)) {
            callback.onCompleted(result);
            return;
        }
        SdkApi sdk = BinderSdk.getSdk();
        if (sdk == null) {
            callback.onError(-1, "no SDK");
            return;
        }
        try {
            Map<String, String> tags = parse(sdk.getPropertyStringValue(groupId, "", "tags"));
            if (!tags.isEmpty()) {
                result.put("tags", tags);
            }
            callback.onCompleted(result);
        } catch (JSONException e) {
            Log.w(TAG, "loadTags(), unreadable tags of {}", groupId, e);
            callback.onError(-1, e.getMessage());
        }
    }

    /**
     * The tags of the JSON: an object of names to values, or a list of {"key", "value"}.
     */
    static Map<String, String> parse(String json) throws JSONException {
        Map<String, String> tags = new HashMap<>();
        if (TextUtils.isEmpty(json)) {
            return tags;
        }
        String text = json.trim();
        if (text.startsWith("[")) {
            JSONArray list = new JSONArray(text);
            for (int i = 0; i < list.length(); i++) {
                JSONObject tag = list.optJSONObject(i);
                if (tag != null && tag.has("key")) {
                    tags.put(tag.getString("key"), tag.optString("value"));
                }
            }
        } else {
            JSONObject object = new JSONObject(text);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                tags.put(key, object.optString(key));
            }
        }
        return tags;
    }
}
