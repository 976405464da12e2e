/*
 * A compound view for one sign-field choice: a drag indicator, an icon and a title inflated into
 * this FrameLayout. bind stores the text, the icon and both colors, then calls setEnabled, which
 * repaints every part from the stored colors. bind therefore has to run before the colors show up
 * in the enabled state.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.sdk.R;

public class SignFieldButton extends FrameLayout {
    private LayoutInflater inflater;

    private ImageView dragIndicator;
    private ImageView itemIcon;
    private TextView titleView;

    private View rootView;

    /**
     * Read only by setEnabled(true), as the fill and stroke color of the rounded background; like
     * indicatorColor it stays 0 until bind sets it.
     */
    private int fillColor;
    private int indicatorColor;

    public SignFieldButton(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        // Inflating with this view as root and attaching returns the root itself, so rootView is
        // this view and the backgrounds below land on the button; the null checks on the children
        // cover a layout that lacks those ids.
        rootView = inflater.inflate(R.layout.sign_filed_button_layout, this);
        dragIndicator = (ImageView) rootView.findViewById(R.id.drag_indicator);
        itemIcon = (ImageView) rootView.findViewById(R.id.filed_item_icon);
        titleView = (TextView) rootView.findViewById(R.id.sign_filed_title);
    }

    public void bind(String title, int iconId, int fill_color, int indicator_color, boolean enabled) {
        if (titleView != null) {
            titleView.setText(title);
        }
        if (itemIcon != null) {
            itemIcon.setImageResource(iconId);
        }
        fillColor = fill_color;
        indicatorColor = indicator_color;
        // setEnabled runs even when the state is unchanged, so a repeat bind with new colors still
        // repaints.
        setEnabled(enabled);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            if (rootView != null) {
                // A new drawable is built on each enable: the fill and the 1px stroke both use
                // fillColor, so the edge blends into the fill, and the corners are rounded by the
                // dimen_3 size.
                GradientDrawable background = new GradientDrawable();
                background.setColor(fillColor);
                background.setCornerRadius(SdkDelegate.getDimensionPixelSize(R.dimen.dimen_3));
                background.setStroke(1, fillColor);
                rootView.setBackgroundDrawable(background);
            }

            if (dragIndicator != null) {
                dragIndicator.setVisibility(VISIBLE);
                dragIndicator.setColorFilter(indicatorColor);
            }
            if (itemIcon != null) {
                itemIcon.setColorFilter(SdkDelegate.getColor(R.color.white));
            }
            if (titleView != null) {
                titleView.setTextColor(SdkDelegate.getColor(R.color.white));
            }
        } else {
            if (rootView != null) {
                rootView.setBackgroundResource(R.drawable.outline);
            }
            if (dragIndicator != null) {
                // INVISIBLE rather than GONE keeps the indicator's space in the layout while it is
                // hidden.
                dragIndicator.setVisibility(INVISIBLE);
            }
            if (itemIcon != null) {
                itemIcon.setColorFilter(SdkDelegate.getColor(R.color.transaction_step_disabled));
            }
            if (titleView != null) {
                titleView.setTextColor(SdkDelegate.getColor(R.color.transaction_step_disabled));
            }
        }
    }
}
