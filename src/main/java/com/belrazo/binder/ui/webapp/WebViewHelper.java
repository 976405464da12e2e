/*
 * Prepares a WebView for an embedded page. It appends a client tag to the user agent, writes user
 * and token cookies scoped to the page host, and registers two JavaScript interfaces. Pages not
 * marked embedded are left unchanged. Cookies and interfaces apply to pages loaded afterwards, so
 * setup should run before the page URL is loaded.
 */
package com.belrazo.binder.ui.webapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.net.URL;

import org.json.JSONException;

import com.belrazo.core.subscription.IpcMap;

public class WebViewHelper {


    public static void setup(Context context, WebView webView, WebAppContract.Presenter config) throws Exception {
        // only integrated pages get the user agent tag, session cookies and JS bridge
        if (!config.getParams().isEmbedded()) {
            return;
        }
        String uaSuffix = getUserAgentSuffix();
        WebSettings ws = webView.getSettings();
        appendUserAgent(ws, uaSuffix);
        syncCookies(context, webView, config);
        injectJsBridge(webView, config);
    }

    private static void appendUserAgent(WebSettings ws, String uaSuffix) {
        String androidUA = ws.getUserAgentString();
        // Appending keeps the platform agent and adds the tag after a space, giving "<default
        // agent> Belrazo(Android)/6.0.0".
        androidUA += (" " + uaSuffix);
        ws.setUserAgentString(androidUA);
    }

    private static void syncCookies(Context context, WebView webView, WebAppContract.Presenter config) {
        String pageUrl = config.getParams().getUrl();
        String host = pageUrl;
        try {
            URL url = new URL(pageUrl);
            host = url.getHost();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String domain = "domain=" + host + ";path=/";

        // getUrl supplies the user id and getTitle the token, matching what the presenter returns
        // from its session.
        String userId = config.getUrl();
        String token = config.getTitle();
        String c_user = "c_user=" + userId + ";" + domain;
        String pass = "token=" + token + ";" + domain;

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Drops existing session cookies before the new user and token pair is set.
        cookieManager.removeSessionCookie();
        cookieManager.setCookie(pageUrl, c_user);
        cookieManager.setCookie(pageUrl, pass);
        // From API 21, third-party cookies are enabled per WebView and flush persists the store.
        // Older versions sync through CookieSyncManager, whose createInstance must run before
        // getInstance.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(context);
            CookieSyncManager.getInstance().sync();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private static void injectJsBridge(WebView webView, WebAppContract.Presenter config) throws JSONException {
        IpcMap ipcObj = new IpcMap();
        // The entry's target names the bridge object registered below under
        // "android_object_postMessageListener".
        ipcObj.addEntry("appIntegration", "android_object_postMessageListener.onMessagePosted", null);
        // Without JavaScript enabled, neither interface registered below can be called by the
        // page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(ipcObj, ipcObj.getName());
        webView.addJavascriptInterface(config.getJsBridge(), "android_object_postMessageListener");
    }

    private static String getUserAgentSuffix() {
        return "Belrazo(Android)/6.0.0";
    }
}
