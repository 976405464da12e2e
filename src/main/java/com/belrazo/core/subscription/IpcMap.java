package com.belrazo.core.subscription;

import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells a web page of the server how to reach the app: each entry names a channel and the
 * JavaScript function that the page calls to post to it, with its options. The page reads the
 * entries through the object that the WebView exposes under getName().
 */
public class IpcMap {
    private final JSONObject entries = new JSONObject();

    public void addEntry(String channel, String function, JSONObject options) throws JSONException {
        JSONObject entry = new JSONObject();
        entry.put("function", function);
        entry.putOpt("options", options);
        entries.put(channel, entry);
    }

    /**
     * @return the name of the JavaScript object of this map
     */
    public String getName() {
        return "android_object_ipcMap";
    }

    /**
     * @return the entries as JSON text, for the page
     */
    @JavascriptInterface
    public String getEntries() {
        return entries.toString();
    }
}
