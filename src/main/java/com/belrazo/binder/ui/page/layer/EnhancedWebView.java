package com.belrazo.binder.ui.page.layer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view for pages: in URL mode it loads links inside itself with zoom controls; for web
 * documents it fits the content to its width.
 */
public class EnhancedWebView extends WebView {

    public EnhancedWebView(Context context) {
        super(context);
        init();
    }

    public EnhancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EnhancedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWebViewClient(new WebViewClient());
        WebSettings settings = getSettings();
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
    }

    public void setUrlMode(boolean urlMode) {
        WebSettings settings = getSettings();
        settings.setUseWideViewPort(urlMode);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setJavaScriptEnabled(boolean enabled) {
        getSettings().setJavaScriptEnabled(enabled);
    }
}
