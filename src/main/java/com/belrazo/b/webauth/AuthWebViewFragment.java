/*
 * Runs a browser-based sign-in inside a WebView and pulls the resulting authorization code out of
 * the page title. onViewCreated finds the WebView and configures it through setupWebView, which
 * clears all cookies, enables JavaScript and installs AuthWebViewClient. That client shows a
 * progress HUD while each page loads and checks every finished page's title for the "Success
 * code=" prefix. When the prefix is found, the rest of the title goes to the subclass through
 * onAuthCodeReceived. The action bar's Cancel button finishes the host activity.
 */
package com.belrazo.b.webauth;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.api.client.http.HttpTransport;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

public abstract class AuthWebViewFragment extends BaseFragment2 implements View.OnClickListener, ActionBarProvider {

    private final static String TAG = "a";

    protected WebView webView;
    protected com.google.api.client.googleapis.auth.oauth2.GoogleCredential  credential;
    protected com.google.api.client.json.JsonFactory jsonFactory;
    protected HttpTransport transport;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_auth_view, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The WebView must be assigned before setupWebView runs, because that method configures
        // this field and also needs getActivity() for the cookie manager.
        webView = (WebView) v.findViewById(R.id.wvBrowser);
        setupWebView();

        transport = com.google.api.client.extensions.android.http.AndroidHttp.newCompatibleTransport();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isChild) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView view) {
                configureActionBar(view);
            }
        };
    }

    /**
     * Subclasses can override this to change the bar; the default clears the bar and shows a
     * single Cancel text button on the right.
     */
    protected void configureActionBar(ActionBarView view) {
        view.reset();
        view.showRightTextButton(R.string.Cancel);
    }

    @Override
    public void onClick(View view) {
        // Only the right text button is handled; clicks from any other view are ignored.
        if (view.getId() == R.id.btn_right_text) {
            NavigationUtils.finishActivity(getActivity());
        }
    }

    /**
     * Receives everything after "Success code=" in the page title, which onPageFinished only
     * passes on when it is non-empty.
     */
    protected abstract void onAuthCodeReceived(String code);

    private class AuthWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.d(TAG, "Redirect URL: " + url);
            // Returning the default result lets the WebView load every URL itself, redirects
            // included; the URL is only logged.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Dismisses the HUD so that a failed load does not leave the spinner from
            // onPageStarted showing.
            ProgressHud.dismiss();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "onPageStarted URL: " + url);
            // A HUD is shown on every page start; onPageFinished or onReceivedError dismisses it.
            ProgressHud.show(getActivity());
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished URL: " + url);
            ProgressHud.dismiss();
            super.onPageFinished(view, url);

            // The authorization page reports the code through its title
            String title = view.getTitle();
            // For example, the title "Success code=xyz" yields the code "xyz". A title of exactly
            // "Success code=" fails the length check, so the page is shown instead.
            if (!TextUtils.isEmpty(title) && title.startsWith("Success code=")
                    && title.length() > ("Success code=").length()) {
                String code = title.substring("Success code=".length());
                onAuthCodeReceived(code);
            } else {
                // The WebView is made visible only for pages that do not carry a code, so this
                // code never reveals the success page.
                webView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupWebView() {
        // The sync manager is created before CookieManager is used; clearing every cookie means
        // each sign-in starts without sessions left over from earlier pages.
        CookieSyncManager.createInstance(getActivity().getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // JavaScript is enabled because the sign-in pages loaded here rely on it.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new AuthWebViewClient());
    }
}
