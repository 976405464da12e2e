package com.belrazo.binder.ui.annotation.pageview.listener;

/**
 * The page control of a screen that shows pages in a pager.
 */
public interface PageViewListener extends CommentSelectListener {
}
