package com.belrazo.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Writes lists, maps and arrays, nested in any way, as JSON text. Android before KitKat can't
 * put a collection into a JSONObject, so requests for those versions carry the text.
 */
public final class JsonHelper {

    private JsonHelper() {
    }

    /** The JSON text of a value: a collection or array as an array, a map as an object. */
    public static String stringify(Object value) {
        try {
            Object json = toJson(value);
            return json == JSONObject.NULL ? "null" : json instanceof String ? JSONObject.quote((String) json) : json.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException("value can't be written as JSON", e);
        }
    }

    private static Object toJson(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Map) {
            JSONObject obj = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                obj.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
            return obj;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                array.put(toJson(Array.get(value, i)));
            }
            return array;
        }
        return value;
    }
}
