package com.belrazo.isdk.response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A JSON object of an SDK answer, such as the "data" of a {@link JsonResponse}. A missing key
 * gives null for strings, objects and lists, and 0 or false for numbers and booleans.
 */
public class ResponseData {
    private final JSONObject json;

    public ResponseData(JSONObject json) {
        this.json = json;
    }

    public boolean has(String key) {
        return json.has(key);
    }

    public List<String> getKeys() {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }

    /** The value as a string (numbers and objects in their JSON form), or null when missing. */
    public String getString(String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }

    public int getInt(String key) {
        return json.optInt(key);
    }

    public long getLong(String key) {
        return json.optLong(key);
    }

    public double getDouble(String key) {
        return json.optDouble(key, 0);
    }

    public boolean getBoolean(String key) {
        return json.optBoolean(key);
    }

    public ResponseData getObject(String key) {
        JSONObject obj = json.optJSONObject(key);
        return obj != null ? new ResponseData(obj) : null;
    }

    /** The objects of a JSON array; null when the key is missing or not an array. */
    public List<ResponseData> getList(String key) {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<ResponseData> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                list.add(new ResponseData(obj));
            }
        }
        return list;
    }

    /** The values of a JSON array as strings; null when the key is missing or not an array. */
    public List<String> getStringList(String key) {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i, null));
        }
        return list;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
