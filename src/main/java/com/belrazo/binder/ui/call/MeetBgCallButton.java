package com.belrazo.binder.ui.call;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A button of the call screen: an icon over its label.
 */
public class MeetBgCallButton extends LinearLayout {
    private final ImageView iconView;
    private final TextView labelView;

    public MeetBgCallButton(Context context) {
        this(context, null);
    }

    public MeetBgCallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setClickable(true);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIcon(int drawableId) {
        iconView.setImageResource(drawableId);
    }

    public void setText(int stringId) {
        labelView.setText(stringId);
    }

    public void setTextColor(int color) {
        labelView.setTextColor(color);
    }

    /**
     * A disabled button looks dimmed, icon and label alike.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        iconView.setEnabled(enabled);
        labelView.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }
}
