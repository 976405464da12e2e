/*
 * Tab page that shows the app portal URL in a WebView. The constructor binds a config made from
 * the portal URL, the Embedded_App title and the feature-check service. onCreateViewLazy sets the
 * title bar, attaches the clients, blocks mixed content where supported and loads the URL, showing
 * progress until the page reports 100. Pause, resume and destroy are passed on to the WebView.
 * openNewUrl opens a WebAppActivity only while this tab is visible to the user.
 */
package com.belrazo.binder.ui.webapp;

import android.os.Build;
import android.os.Bundle;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.core.subscription.SubscriptionRepository;
import com.belrazo.util.Log;

public class WebAppFragment extends BaseFragment implements WebAppContract.WebAppView {
    private static final String TAG = "a";
    private WebView webView;
    private WebAppContract.Presenter presenter;
    private boolean visible = false;
    /**
     * Returning true keeps every link navigation inside this WebView rather than handing it to
     * another app.
     */
    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    };
    private final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Hide the progress indicator once the page has fully loaded
            if (newProgress == 100) {
                hideProgress();
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            // Logs page console output with its source line number to help debug the loaded page.
            Log.d(TAG, "onConsoleMessage: line={}, msg={}", cm.lineNumber(), cm.message());
            return super.onConsoleMessage(cm);
        }
    };

    /**
     * onCreateViewLazy reads presenter without a null check, so it must be set before the view is
     * created.
     */
    public WebAppFragment() {
        WebAppContract.Params params = new WebAppContract.Params(true, SdkDelegate.getInstance().getAppPortalUrl(), SdkDelegate.getString(R.string.Embedded_App));
        WebAppConfigImpl      config = new WebAppConfigImpl(params, SubscriptionRepository.getInstance().getFeatureCheck());
        config.bind(this);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.setContentView(R.layout.fragment_tab_portal);
        // Keeps the fragment instance across configuration changes, so its fields and presenter
        // survive a rotation.
        setRetainInstance(true);
        Log.d(TAG, "onCreateViewLazy...");

        ActionBarView actionBar = (ActionBarView) super.findViewById(R.id.navigation_bar);
        actionBar.setTitle(presenter.getParams().getTitle());
        actionBar.hideLeftButton();
        actionBar.hideRightButton();

        this.webView = (WebView) super.findViewById(R.id.webview);
        this.webView.setWebViewClient(webViewClient);
        this.webView.setWebChromeClient(chromeClient);
        // MIXED_CONTENT_NEVER_ALLOW exists only from API 21, so older devices keep the WebView
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // If setup or loading throws, the error is printed and progress is never shown.
        try {
            WebViewHelper.setup(getContext(), this.webView, this.presenter);
            this.webView.loadUrl(presenter.getParams().getUrl());
            showProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPauseLazy() {
        Log.d(TAG, "onPauseLazy...");
        this.webView.onPause();
    }

    @Override
    public void onResumeLazy() {
        Log.d(TAG, "onResumeLazy...");
        this.webView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy...");
        if (this.webView != null) {
            this.webView.destroy();
            this.webView = null;
        }
    }

    @Override
    public void openNewUrl(String url, String title) {
        Log.d(TAG, "openNewUrl(url={}, title={})...", url, title);
        // visible follows setUserVisibleHint, so requests from a hidden tab are ignored.
        if (visible) {
            // start takes from before title, so this tab's own title is passed as from and the new
            // page title as title.
            WebAppActivity.start(getActivity(), url, this.presenter.getParams().getTitle(), title);
        }
    }

    @Override
    public void setPresenter(WebAppContract.Presenter presenter) {
        Log.d(TAG, "setPresenter...");
        this.presenter = presenter;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
    }
}
