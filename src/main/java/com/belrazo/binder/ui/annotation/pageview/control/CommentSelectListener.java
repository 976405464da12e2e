package com.belrazo.binder.ui.annotation.pageview.control;

/**
 * The page control of a page view, as its host gives it.
 */
public interface CommentSelectListener extends com.belrazo.binder.ui.annotation.pageview.listener.CommentSelectListener {
}
