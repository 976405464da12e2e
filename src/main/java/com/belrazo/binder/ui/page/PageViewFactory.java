package com.belrazo.binder.ui.page;

import android.content.Context;

import com.belrazo.util.Log;

/**
 * Hands out page views by page type, through the container factory and the page factory that the
 * app registers at start.
 */
public class PageViewFactory {
    private static final String TAG = "PageViewFactory";
    private static final PageViewFactory instance = new PageViewFactory();

    private BasePageFactory pageFactory;
    private PageContainerFactory containerFactory = new PageContainerFactory();

    public static PageViewFactory getInstance() {
        return instance;
    }

    public BasePageFactory getPageFactory() {
        return pageFactory;
    }

    public void setPageFactory(BasePageFactory pageFactory) {
        this.pageFactory = pageFactory;
    }

    public void setContainerFactory(PageContainerFactory containerFactory) {
        this.containerFactory = containerFactory != null ? containerFactory : new PageContainerFactory();
    }

    /**
     * The page view for the type; null when no factory knows it.
     */
    public PageView createPageView(Context context, int pageType) {
        PageView view = containerFactory.createPageContainer(context, pageType);
        if (view == null) {
            Log.w(TAG, "createPageView: no page view for type {}", pageType);
        }
        return view;
    }
}
