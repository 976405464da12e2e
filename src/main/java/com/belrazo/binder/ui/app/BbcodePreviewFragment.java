package com.belrazo.binder.ui.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

/**
 * Shows either bbcode HTML or an image URL in a zoomable WebView.
 */
public class BbcodePreviewFragment extends BaseFragment2 implements View.OnClickListener, ActionBarProvider {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_bbcode_preview, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // bbcode takes precedence over img_url. With neither argument set, the WebView stays
        // empty.
        String bbcode = getBbcode();
        if (!TextUtils.isEmpty(bbcode)) {
            // The text is loaded as HTML data in UTF-8, not as a URL.
            webView.loadDataWithBaseURL(null, bbcode, "text/html", "utf-8", null);
        } else {
            String imgUrl = getImgUrl();
            if (!TextUtils.isEmpty(imgUrl)) {
                webView.loadUrl(imgUrl);
            }
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean portrait) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.showRightTextButton(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only the right text button finishes the activity.
        if (viewId == R.id.btn_right_text) {
            NavigationUtils.finishActivity(getActivity());
        }
    }

    /**
     * Both argument getters return null when no arguments bundle was set.
     */
    private String getBbcode() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString("bbcode");
    }

    private String getImgUrl() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString("img_url");
    }
}
