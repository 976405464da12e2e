/*
 * Shows a portal tab as one web page inside a WebView, under an action bar with a title and both
 * side buttons hidden. The layout is inflated lazily in onCreateViewLazy. initViews then finds the
 * views, turns on JavaScript and, on KitKat and later, prefers cached content. It also keeps link
 * navigation inside the same WebView before loading the start page.
 */
package com.belrazo.binder.ui.portal;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.widget.ActionBarView;

public class PortalFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "a";

    private ActionBarView actionBar;
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        super.setContentView(R.layout.fragment_tab_portal);
        this.initViews();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        actionBar = (ActionBarView) findViewById(R.id.navigation_bar);
        actionBar.setTitle(R.string.Portal);
        actionBar.hideLeftButton();
        actionBar.hideRightButton();

        webView = (WebView) findViewById(R.id.webview);

        //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // LOAD_CACHE_ELSE_NETWORK serves any cached copy, even a stale one, and uses the
            // network only when nothing is cached.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webView.setWebViewClient(new WebViewClient() {
            //重写 WebViewClient的shouldOverrideUrlLoading()方法
            //用 WebView显示即将打开网页内容
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps followed links in this WebView
                // instead of handing them to another app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl("http://baidu.com");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

}
