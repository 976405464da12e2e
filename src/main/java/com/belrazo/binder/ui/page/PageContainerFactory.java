package com.belrazo.binder.ui.page;

import android.content.Context;

/**
 * Creates the view that contains a page of a given type. Subclasses add their own page types and
 * leave the others to this base, which asks the registered page factory.
 */
public class PageContainerFactory {

    public PageView createPageContainer(Context context, int pageType) {
        BasePageFactory factory = PageViewFactory.getInstance().getPageFactory();
        return factory != null ? factory.createPage(context, pageType) : null;
    }
}
