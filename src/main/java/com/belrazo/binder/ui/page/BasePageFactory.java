package com.belrazo.binder.ui.page;

import android.content.Context;

/**
 * Creates the page view for a page type. The app registers its factory with PageViewFactory.
 */
public abstract class BasePageFactory {

    /**
     * The page view for the type, or null for a type the factory does not know.
     */
    public abstract PageView createPage(Context context, int type);
}
