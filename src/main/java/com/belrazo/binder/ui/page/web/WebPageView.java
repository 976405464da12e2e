/*
 * Shows a binder page in an EnhancedWebView, either from a URL or as HTML read from a local file,
 * with an ActionLayer progress bar over it. Attaching to the window hands the page to a
 * WebPresenterImpl. The first visible hint then attaches this view as its renderer, and the
 * presenter calls back loadContent, loadWebDoc, onReady, onProgress and onClose. The chrome client
 * lays full-screen custom views over the page and reports entering and leaving full screen to the
 * inherited listener; download requests also go to that listener. Detaching from the window
 * detaches the presenter, and destroyWebView tears down the web view and allows a later visible
 * hint to attach again.
 */
package com.belrazo.binder.ui.page.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.page.PageView;
import com.belrazo.binder.ui.page.layer.ActionLayer;
import com.belrazo.binder.ui.page.layer.EnhancedWebView;
import com.belrazo.core.R;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URI;

public class WebPageView extends PageView implements WebPageRenderer {
    private static final String TAG = "a";
    /**
     * Holds at most one custom view and its callback at a time, in its own fields.
     */
    private final WebChromeClient chromeClient = new WebChromeClient() {
        private View customView;
        private WebChromeClient.CustomViewCallback customViewCallback;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Log.d(TAG, "onShowCustomView...");
            super.onShowCustomView(view, callback);
            // If a custom view is already showing, the new request is declined at once through its
            // own callback, so the first view stays in place.
            if (customViewCallback != null) {
                callback.onCustomViewHidden();
            } else {
                customView = view;
                // Added last and at full size, so it draws over the web view and the progress bar.
                WebPageView.this.addView(customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                customViewCallback = callback;
                if (listener != null) {
                    listener.onEnterFullScreen();
                }
            }
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            Log.i(TAG, "=======create a default bitmap, when get the default resource null on 8.0+=======");
            // A blank 50x50 ARGB bitmap is returned as the video poster.
            return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        }

        @Override
        public void onHideCustomView() {
            Log.d(TAG, "onHideCustomView...");
            super.onHideCustomView();
            // Only a view this client added is removed, and its callback is told once. The exit
            // notice goes to the listener even when nothing was showing.
            if (customView != null) {
                removeView(customView);
                customView = null;
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }
            }
            if (listener != null) {
                listener.onExitFullScreen();
            }
        }
    };

    private EnhancedWebView webView;
    private ActionLayer actionLayer;

    /**
     * Set from the view tag on each attach; kept from an earlier attach when the tag is neither a
     * page nor a file.
     */
    private BinderPage page;
    private WebPresenter presenter;
    /**
     * True once the presenter has this view as its renderer; reset in destroyWebView.
     */
    private boolean loaded = false;

    public WebPageView(Context context) {
        super(context);
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The tag may be a BinderPage, or a BinderFile whose first page is used. Any other tag leaves
        // page as it was.
        Object tag = super.getTag();
        if (tag instanceof BinderPage) {
            page = (BinderPage) tag;
        } else if (tag instanceof BinderFile) {
            BinderFile document = (BinderFile) tag;
            page = document.getFirstPage();
        }
        // Nothing is drawn here directly. The presenter renders when the view is attached, or when
        // its loader reports a page vector update.
        if (page != null) {
            presenter.attachDocument(page);
        }
        // Each attach reports leaving full screen, whether or not a custom view was showing.
        if (listener != null) {
            listener.onExitFullScreen();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // pass the event to onTouchEvent but never intercept it
        super.onTouchEvent(ev);
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the loader subscription and drops the renderer. The presenter object is kept for
        // the next attach.
        presenter.detach();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_web_page;
    }

    @Override
    public void loadContent(String content, boolean isURL) {
        // URL mode is switched on for both branches, including the local-file HTML branch.
        webView.setUrlMode(true);
        if (isURL && !TextUtils.isEmpty(content)) {
            String url = content.trim();
            if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")
                    && !url.startsWith("intent")) {
                url = "http://" + url;
            }
            if (webView != null) {
                webView.loadUrl(url);
            }
        } else {
            // In this branch, content is the path of a file holding the HTML, read as UTF-8.
            String rawHtml;
            try {
                File file = new File(content);
                rawHtml = org.apache.commons.io.FileUtils.readFileToString(file, "utf-8");
                if (rawHtml.length() > 0) {
                    // content not starting with a tag is wrapped in quotes; strip them
                    if (rawHtml.startsWith("<")) {
                        // Turns each backslash-quote into a plain quote and removes every line
                        // feed. For example, the file text <p a=\"1\">x</p> followed by a newline
                        // loads as <p a="1">x</p>.
                        rawHtml = rawHtml.replaceAll("\\\\\"", "\"");
                        rawHtml = rawHtml.replaceAll("\\n", "");
                    } else {
                        // Drops the first and last characters, whatever they are, before the same
                        // unescaping.
                        rawHtml = rawHtml.substring(1, rawHtml.length() - 1);
                        rawHtml = rawHtml.replaceAll("\\\\\"", "\"");
                        rawHtml = rawHtml.replaceAll("\\n", "");
                    }

                    Log.d(TAG, "raw html: " + rawHtml);
                    if (webView != null) {
                        // With a null base URL the HTML has no origin of its own to resolve
                        // relative links against.
                        webView.loadDataWithBaseURL(null, rawHtml, "text/html", "utf-8", null);
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "Error when loadContent.", e);
                // A read failure only hides the progress bar; onError is not called.
                actionLayer.hide();
            }
        }
    }

    @Override
    public void loadWebDoc(String content) {
        // Web documents turn URL mode off; the path is read through its file URI.
        webView.setUrlMode(false);
        if (!TextUtils.isEmpty(content)) {
            try {
                File file = new File(content);
                URI uri = file.toURI();
                String data = org.apache.commons.io.IOUtils.toString(uri);
                if (webView != null) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The mixed-content setting only exists from Lollipop on.
                        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                    }
                    webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
                }
            } catch (IOException e) {
                Log.e(TAG, "Error when loadWebDoc.", e);
            }
        }
    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void onReady() {
        // The presenter calls this when a page-type-20 document starts loading; onClose hides the
        // bar again once the document or its state arrives.
        actionLayer.show();
    }

    @Override
    public void onClose() {
        actionLayer.hide();
    }

    @Override
    public void onProgress(int progress, int total) {
        actionLayer.setProgress(progress, total);
    }

    protected void initViews() {
        webView = (EnhancedWebView) super.findViewById(R.id.webview);
        webView.setWebChromeClient(chromeClient);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                if (listener != null) {
                    // The suggested file name is built from the URL, the content disposition and
                    // the MIME type.
                    String hint = URLUtil.guessFileName(url, contentDisposition, mimetype);
                    Log.i(TAG, "onDownloadStart: suggestedFilename={}", hint);
                    listener.onDownloadRequested(url, hint, mimetype, contentLength, contentDisposition, userAgent);
                }
            }
        });

        // The whole user agent string is replaced by the app's agent string that SdkDelegate
        // stores in BinderSdk: "<app>/<version>/<build>/<model>/<release>", with no user id.
        webView.getSettings().setUserAgentString(BinderSdk.getUserId());

        actionLayer = (ActionLayer) super.findViewById(R.id.indicator);
        // One presenter per view; it has no renderer until setUserVisibleHint.
        presenter = new WebPresenterImpl();
    }

    @Override
    public void destroyWebView() {
        super.destroyWebView();
        loaded = false;
        if (webView != null) {
            // The web view is taken out of its parent before it is stopped, cleared and destroyed.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            // Any error from destroy is printed and swallowed, so teardown does not throw.
            try {
                webView.destroy();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    public Bitmap captureBitmap() {
        try {
            // Measures the web view without constraints and lays it out at its full measured size,
            // so the bitmap covers all the content rather than only the visible part.
            webView.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.UNSPECIFIED,
                    MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(MeasureSpec.UNSPECIFIED,
                    MeasureSpec.UNSPECIFIED));
            webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
            webView.setDrawingCacheEnabled(true);
            webView.buildDrawingCache();

            Bitmap bmp = Bitmap.createBitmap(webView.getMeasuredWidth(),
                    webView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            Paint paint = new Paint();
            canvas.drawBitmap(bmp, 0, webView.getMeasuredHeight(), paint);
            webView.draw(canvas);
            return bmp;
        } catch (Exception e) {
            Log.e(TAG, "create map error=" + e.getMessage());
        }
        // Any exception while capturing yields null.
        return null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first visible hint attaches the renderer; hiding the page later does not detach
        // it.
        if (isVisibleToUser & !loaded && presenter != null) {
            loaded = true;
            presenter.attachView(this);
        }
    }
}
