package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A count on a tab or a button, such as unread messages; "99+" above 99, hidden at 0.
 */
public class BadgeView extends TextView {
    private static final String TAG = "BadgeView";
    private static final int MAX_SHOWN = 99;

    public BadgeView(Context context) {
        super(context);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBadgeCount(int count) {
        if (count <= 0) {
            setText("");
            setVisibility(View.GONE);
        } else {
            setText(count > MAX_SHOWN ? MAX_SHOWN + "+" : String.valueOf(count));
            setVisibility(View.VISIBLE);
        }
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
