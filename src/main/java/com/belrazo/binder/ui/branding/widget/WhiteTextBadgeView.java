package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A count on a coloured badge, such as the people beyond those whose avatars are shown; its
 * text is white so that it reads on the badge.
 */
public class WhiteTextBadgeView extends AppCompatTextView {

    public WhiteTextBadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
    }

    public WhiteTextBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
    }

    public WhiteTextBadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTextColor(Color.WHITE);
    }
}
