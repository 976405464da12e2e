package com.belrazo.binder.ui.bbcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Plays a YouTube video of a message full screen, in YouTube's embedded player.
 */
public class YoutubePlayActivity extends Activity {
    static final String EXTRA_VIDEO_ID = "youtube_video_id";

    private WebView webView;

    public static void start(Context context, String videoId) {
        if (context == null || TextUtils.isEmpty(videoId)) {
            return;
        }
        Intent intent = new Intent(context, YoutubePlayActivity.class);
        intent.putExtra(EXTRA_VIDEO_ID, videoId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The address of the embedded player that starts the video.
     */
    static String playerUrl(String videoId) {
        return "https://www.youtube.com/embed/" + Uri.encode(videoId) + "?autoplay=1&playsinline=1";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String videoId = getIntent().getStringExtra(EXTRA_VIDEO_ID);
        if (TextUtils.isEmpty(videoId)) {
            finish();
            return;
        }
        webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(playerUrl(videoId));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
