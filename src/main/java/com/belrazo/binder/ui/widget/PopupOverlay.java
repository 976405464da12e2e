package com.belrazo.binder.ui.widget;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A view shown over the screen, dismissed by a touch outside of it.
 */
public class PopupOverlay extends PopupWindow {
    private static final String TAG = "PopupOverlay";

    public PopupOverlay(View contentView) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }
}
