package com.coderhour.tooltip;

import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Stand-in for a tooltip library that no registry serves: a popup that shows its content next
 * to an anchor rectangle (in window coordinates), on the side that {@link #setPosition} names.
 */
public class Tooltip extends PopupWindow {
    public static final int LEFT = 1;
    public static final int TOP = 2;
    public static final int RIGHT = 3;
    public static final int BOTTOM = 4;

    private int position = BOTTOM;
    private RectF anchorRect = new RectF();

    public Tooltip(View content, int width, int height) {
        super(content, width, height);
    }

    public Tooltip setPosition(int position) {
        this.position = position;
        return this;
    }

    public Tooltip setAnchorRect(RectF anchorRect) {
        this.anchorRect = new RectF(anchorRect);
        return this;
    }

    public Tooltip setBackgroundColor(int color) {
        setBackgroundDrawable(new ColorDrawable(color));
        return this;
    }

    public Tooltip setBackgroundColorResource(int colorRes) {
        return setBackgroundColor(getContentView().getResources().getColor(colorRes));
    }

    public Tooltip setDismissOnTouchOutside(boolean dismiss) {
        setOutsideTouchable(dismiss);
        setFocusable(dismiss);
        return this;
    }

    public void showOn(View parent) {
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int x;
        int y;
        switch (position) {
            case LEFT:
                x = (int) anchorRect.left - width;
                y = (int) (anchorRect.centerY() - height / 2f);
                break;
            case TOP:
                x = (int) (anchorRect.centerX() - width / 2f);
                y = (int) anchorRect.top - height;
                break;
            case RIGHT:
                x = (int) anchorRect.right;
                y = (int) (anchorRect.centerY() - height / 2f);
                break;
            default:
                x = (int) (anchorRect.centerX() - width / 2f);
                y = (int) anchorRect.bottom;
                break;
        }
        showAtLocation(parent, Gravity.NO_GRAVITY, Math.max(x, 0), Math.max(y, 0));
    }
}
