/*
 * Draws a clickable text span in one fixed color, or in the paint's own link color, with no
 * underline, shadow or background, and passes each click to a listener along with the span itself.
 */
package com.belrazo.binder.ui.base;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

public class LinkSpan extends ClickableSpan {
    private int color;
    private OnLinkClickListener listener;

    public LinkSpan(int color, OnLinkClickListener listener) {
        this.color = color;
        this.listener = listener;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // The value -206 selects the paint's linkColor rather than a fixed color.
        if (this.color == -206) {
            ds.setColor(ds.linkColor);
        } else {
            ds.setColor(this.color);
        }

        ds.clearShadowLayer();
        ds.setUnderlineText(false);
        ds.bgColor = 0;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            // The span passes itself so that one listener can serve several links.
            listener.onClick(widget, this);
        } else {
            Log.w("ClickableSpan", "listener was null");
        }
    }

    public interface OnLinkClickListener<T extends LinkSpan> {
        void onClick(View widget, T link);
    }
}
