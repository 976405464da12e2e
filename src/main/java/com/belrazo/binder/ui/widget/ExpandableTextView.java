package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text cut to a few lines that opens to its full length, and closes again, on toggle().
 */
public class ExpandableTextView extends TextView {
    private static final String TAG = "ExpandableTextView";
    private static final int COLLAPSED_LINES = 3;

    /**
     * Told when the text opens and closes.
     */
    public interface ExpandListener {
        void onExpand(ExpandableTextView view);

        void onCollapse(ExpandableTextView view);
    }

    private ExpandListener expandListener;
    private boolean expanded;

    public ExpandableTextView(Context context) {
        super(context);
        setMaxLines(COLLAPSED_LINES);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(COLLAPSED_LINES);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMaxLines(COLLAPSED_LINES);
    }

    public void setExpandListener(ExpandListener listener) {
        this.expandListener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Opens a closed text and closes an open one.
     */
    public void toggle() {
        expanded = !expanded;
        setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        if (expandListener != null) {
            if (expanded) {
                expandListener.onExpand(this);
            } else {
                expandListener.onCollapse(this);
            }
        }
    }

    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }
}
