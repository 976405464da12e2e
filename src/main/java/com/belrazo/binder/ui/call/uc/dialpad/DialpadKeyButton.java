package com.belrazo.binder.ui.call.uc.dialpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A key of the dial pad: its number and letters are child views. A key may have a second
 * description, announced instead of its own while the pointer hovers over it for a long press's
 * time, e.g. "voicemail" for the one key.
 */
public class DialpadKeyButton extends FrameLayout {
    private CharSequence longHoverContentDescription;
    private CharSequence backupContentDescription;
    private boolean longHovered;

    private final Runnable longHoverRunnable = new Runnable() {
        @Override
        public void run() {
            longHovered = true;
            backupContentDescription = getContentDescription();
            setContentDescription(longHoverContentDescription);
        }
    };

    public DialpadKeyButton(Context context) {
        super(context);
    }

    public DialpadKeyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLongHoverContentDescription(CharSequence description) {
        longHoverContentDescription = description;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (longHoverContentDescription != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    postDelayed(longHoverRunnable, ViewConfiguration.getLongPressTimeout());
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    removeCallbacks(longHoverRunnable);
                    if (longHovered) {
                        setContentDescription(backupContentDescription);
                        longHovered = false;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onHoverEvent(event);
    }
}
