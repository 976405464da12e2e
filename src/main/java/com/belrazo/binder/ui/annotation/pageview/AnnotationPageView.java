package com.belrazo.binder.ui.annotation.pageview;

import android.graphics.RectF;
import android.graphics.Typeface;

/**
 * A page view that shows a page with its annotations.
 */
public interface AnnotationPageView {

    /**
     * The page control of a screen that annotates pages: besides the page control calls, the
     * popups and states that such a screen shows over the page. Each does nothing unless the
     * screen shows it.
     */
    interface CommentSelectListener extends com.belrazo.binder.ui.annotation.pageview.listener.CommentSelectListener {
        /**
         * Shows or hides the indicator of an audio bubble that plays, over the given bounds.
         */
        default void showBubblePlayIndicator(boolean isShow, RectF rectF) {
        }

        /**
         * Shows the text of a bubble at the given offset, in the given style.
         */
        default void showBubbleText(String text, float offsetX, float offsetY, Integer textColor, float textSize,
                                     Integer strokeColor, float strokeSize, Typeface typeface) {
        }

        default void showNetworkError() {
        }

        /**
         * The playing audio of a bubble reached the position, in milliseconds of the duration.
         */
        default void onAudioProgress(String url, long position, long duration) {
        }

        /**
         * The text style in use: its colour (null for none) and font size.
         */
        default void onWarning(Integer textColor, float fontSize) {
        }

        default void onTextChanged(String text) {
        }

        default void setUndoEnabled(boolean enable) {
        }

        default void setRedoEnabled(boolean enable) {
        }
    }
}
