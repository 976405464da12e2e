/*
 * Receives strings that page JavaScript posts through WebView and turns an "openApp" message into
 * a call to the view's openNewUrl. For example,
 * {"action":"openApp","data":{"title":"T","url":"U"}} results in openNewUrl("U", "T"). Any other
 * action is logged and dropped, and a message that is not valid JSON or lacks a key raises a
 * JSONException, which is printed.
 */
package com.belrazo.binder.ui.webapp;

import android.webkit.JavascriptInterface;

import com.belrazo.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAppBridge {

    private static final String TAG = "b";
    private final WebAppContract.WebAppView listener;

    WebAppBridge(WebAppContract.WebAppView listener) {
        this.listener = listener;
    }

    /**
     * WebView calls JavascriptInterface methods on a background thread, so the listener is also
     * called off the main thread.
     */
    @JavascriptInterface
    public void onMessagePosted(String message) {
        Log.d(TAG, "onMessagePosted: message={}", message);
        JSONObject msgObj;
        try {
            msgObj = new JSONObject(message);
            String action = msgObj.getString("action");
            if (!"openApp".equals(action)) {
                Log.w(TAG, "Malformed message, action is not {}", "openApp");
                return;
            }

            JSONObject data = msgObj.getJSONObject("data");
            if (data != null) {
                String title = data.getString("title");
                String url = data.getString("url");
                listener.openNewUrl(url, title);
            } else {
                Log.w(TAG, "onMessagePosted: invalid message={}", message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
