package com.belrazo.binder.ui.webclip;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of the web clip screen: it tells its listener when the page scrolls down, so that
 * the clip buttons make room, and when it scrolls back up.
 */
public class MXClipWebView extends WebView {

    public interface Listener {
        /**
         * true while the page scrolls down, false when it scrolls up.
         */
        void setButtonsVisible(boolean scrolldown);
    }

    private Listener listener;

    public MXClipWebView(Context context) {
        super(context);
    }

    public MXClipWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MXClipWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null && t != oldt) {
            listener.setButtonsVisible(t > oldt);
        }
    }
}
