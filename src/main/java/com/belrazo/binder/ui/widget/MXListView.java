package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list as tall as all of its rows, for short lists inside a scrolling form.
 */
public class MXListView extends ListView {
    private static final String TAG = "MXListView";

    public MXListView(Context context) {
        super(context);
    }

    public MXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MXListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
