package com.belrazo.binder.ui.annotation.pageview;

/**
 * A page view that shows a page with its annotations.
 */
public interface AnnotationPageView {

    /**
     * The page control of a screen that annotates pages.
     */
    interface CommentSelectListener extends com.belrazo.binder.ui.annotation.pageview.listener.CommentSelectListener {
    }
}
