/*
 * Shows a web page in a fragment with its own action bar. setPresenter must run before the view is
 * created, because onViewCreated reads the start URL, title and back label from the presenter's
 * params and loads them at once. Every load, whether first, from reload or from openNewUrl, goes
 * through loadPage, which updates the action bar and then sets up and loads the WebView. Links
 * with http or https stay in the WebView, other schemes go to other apps, and a tap on the left
 * text button reaches the OnBackListener.
 */
package com.belrazo.binder.ui.webapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

public class WebAppPageFragment extends BaseFragment2 implements WebAppContract.WebAppView {
    private static final String TAG = "e";
    protected ActionBarView actionBar;
    private WebAppContract.Presenter config;

    private WebView webView;
    private OnBackListener backListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it the presenter field, across configuration changes; the
        // view is still rebuilt each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webapp, container, false);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionBar = (ActionBarView) view.findViewById(R.id.webapp_action_bar);
        actionBar.setOnClickListener(clickListener);
        webView = (WebView) view.findViewById(R.id.webapp_webview);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setJavaScriptEnabled(true);
        // The mixed content setting exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 21) {
            // Blocks http resources from being loaded into https pages.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        loadPage(config.getParams().getUrl(), config.getParams().getTitle(), config.getParams().getFrom());
    }

    @Override
    public void setPresenter(WebAppContract.Presenter presenter) {
        this.config = presenter;
    }

    @Override
    public void openNewUrl(final String url, final String title) {
        // The page's bridge calls this off the UI thread, so the page is loaded on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // An empty string, not null, is passed, so the action bar shows the left text
                // button with an empty label instead of hiding it.
                loadPage(url, title, "");
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // webView is null if the view was never created; clearing it after destroy stops a second
        // call from touching a destroyed instance.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    public void setOnBackListener(OnBackListener listener) {
        this.backListener = listener;
    }

    public void reload() {
        // Loads the starting params again, not the last URL opened through openNewUrl.
        loadPage(config.getParams().getUrl(), config.getParams().getTitle(), config.getParams().getFrom());
    }

    private void loadPage(String url, String title, String from) {
        updateActionBar(title, from);

        try {
            // Setup runs before every load. If it throws, loadUrl is skipped and the exception is
            // only printed, though the action bar has already changed.
            WebViewHelper.setup(getContext(), webView, config);

            webView.loadUrl(url);
            Log.d(TAG, "openUrl: load url({})", url);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void updateActionBar(String title, String from) {
        actionBar.setTitle(title);

        // Only null hides the back button; any other value, even an empty one, becomes its label.
        if (from == null) {
            actionBar.hideLeftButton();
        } else {
            actionBar.showLeftTextButton(from);
        }

        actionBar.hideRightButton();
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the left text button triggers back; other clicks on the bar do nothing.
            if (R.id.btn_left_text == v.getId()) {
                if (backListener != null) {
                    backListener.onBack();
                }
            }
        }
    };

    private final WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null) {
                // Returning false lets the WebView handle the navigation itself.
                return false;
            }
            // Loading the URL here and returning true keeps web links inside this WebView.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                view.loadUrl(url);
                return true;
            } else {
                // hand other schemes to whatever app can view them
                try {
                    Intent intent = new Intent(
                        Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // With no component set, the system chooses the app that handles the URL.
                    intent.setComponent(null);
                    startActivity(intent);
                    return true;
                } catch (Exception ex) {
                    Log.d(TAG,
                        "shouldOverrideUrlLoading: unable to handle " + url);
                    // When no app can take the URL, startActivity throws, and false passes the URL
                    // back to the WebView.
                    return false;
                }
            }
        }
    };

    private final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            // Only a progress of 100 calls hideProgress; lower values are ignored.
            if (progress == 100) {
                hideProgress();
            }
        }
    };

    /**
     * Set by the host through setOnBackListener to act on the left text button.
     */
    public interface OnBackListener {
        void onBack();
    }

}
