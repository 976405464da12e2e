package com.cpiz.android.bubbleview;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Stand-in for BubbleView's BubblePopupWindow, which no registry serves: a popup that shows its
 * content inside a bubble view, placed beside an anchor view.
 */
public class BubblePopupWindow extends PopupWindow {
    private final View bubbleView;

    public BubblePopupWindow(View contentView, BubbleStyle bubbleView) {
        super((View) bubbleView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.bubbleView = (View) bubbleView;
        ((ViewGroup) bubbleView).addView(contentView);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /** Closes the popup when it is tapped. */
    public void setCancelOnTouch(boolean cancel) {
        bubbleView.setOnTouchListener(!cancel ? null : new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                return true;
            }
        });
    }

    /** Closes the popup when the screen outside it is tapped. */
    public void setCancelOnTouchOutside(boolean cancel) {
        setOutsideTouchable(cancel);
        setFocusable(cancel);
    }

    public void showArrowTo(View anchor, RelativePos pos, int marginH, int marginV) {
        bubbleView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = bubbleView.getMeasuredWidth();
        int height = bubbleView.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int x;
        switch (pos.horizontalRelate) {
            case RelativePos.TO_LEFT_OF:
                x = location[0] - width - marginH;
                break;
            case RelativePos.TO_RIGHT_OF:
                x = location[0] + anchor.getWidth() + marginH;
                break;
            case RelativePos.ALIGN_LEFT:
                x = location[0] + marginH;
                break;
            case RelativePos.ALIGN_RIGHT:
                x = location[0] + anchor.getWidth() - width - marginH;
                break;
            default:
                x = location[0] + (anchor.getWidth() - width) / 2;
                break;
        }
        int y;
        switch (pos.verticalRelate) {
            case RelativePos.ABOVE:
                y = location[1] - height - marginV;
                break;
            case RelativePos.BELOW:
                y = location[1] + anchor.getHeight() + marginV;
                break;
            case RelativePos.ALIGN_TOP:
                y = location[1] + marginV;
                break;
            case RelativePos.ALIGN_BOTTOM:
                y = location[1] + anchor.getHeight() - height - marginV;
                break;
            default:
                y = location[1] + (anchor.getHeight() - height) / 2;
                break;
        }
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
