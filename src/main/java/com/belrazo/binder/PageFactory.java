/*
 * Maps a page type code to the view that shows it. Several codes share a view class, and type 50
 * picks its view from a feature flag and the platform version. Any code not listed returns null,
 * so callers must handle that.
 */
package com.belrazo.binder;

import android.content.Context;
import android.os.Build;

import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.page.BasePageFactory;
import com.belrazo.binder.ui.page.PageView;
import com.belrazo.binder.ui.page.UnknownPageView;
import com.belrazo.binder.ui.page.image.ImagePageView;
import com.belrazo.binder.ui.page.pdf.PdfPageView;
import com.belrazo.binder.ui.page.split.SplitPageView;
import com.belrazo.binder.ui.page.web.WebPageView;
import com.belrazo.meetsdk.screenshare.ScreenSharePageView;

/**
 * Creates the page view for a page type.
 */
public abstract class PageFactory extends BasePageFactory {

    @Override
    public PageView createPage(Context context, int type) {
        switch (type) {
            case 0:
            case 10:
                return new ImagePageView(context);
            case 30:
            case 40:
            case 70:
                return new SplitPageView(context);
            case 50:
                // The choice for type 50 runs in three steps. With the enable_native_pdf flag on,
                // it uses PdfPageView(context, false). With the flag off on API 23 or later, it
                // uses PdfPageView(context, true). With the flag off on API 21, it falls back to
                // ImagePageView.
                return FeatureFlags.getInstance().isEnabled(R.bool.enable_native_pdf) ?
                        new PdfPageView(context, false) : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                        new PdfPageView(context, true) : new ImagePageView(context));
            case 80:
                return new ScreenSharePageView(context);
            case 20:
            case 60:
                return new WebPageView(context);
            case 1:
                return new UnknownPageView(context);
            // A code with no case, for example 90, gives null rather than a fallback view; only
            // code 1 maps to UnknownPageView.
            default:
                return null;
        }
    }
}
