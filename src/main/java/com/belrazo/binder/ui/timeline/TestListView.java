/*
 * Behaves as a plain ListView, but around each layout pass it logs when the view's cached item
 * count disagrees with the adapter's current count. This helps trace adapter data that changed
 * without the list being notified.
 */
package com.belrazo.binder.ui.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;

public class TestListView extends ListView {
    private final static String TAG = TestListView.class.getName();

    public TestListView(Context context) {
        super(context);
    }

    public TestListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TestListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void layoutChildren() {

        // Skips the pre-layout check while no adapter is set.
        if (getAdapter() != null && getCount() != getAdapter().getCount()) {
            Log.d(TAG, "!!!!!!! pre mismatched mItemCount: " + getCount() + " ; adapter: " + getAdapter().getCount());
        }

        // ListView's layout throws IllegalStateException on such a mismatch. The exception is
        // logged with both counts and rethrown unchanged, so callers see the same failure as with
        // a plain ListView.
        try {
            super.layoutChildren();
        } catch (IllegalStateException e) {
            Log.d(TAG, "!!!!!!! mismatched mItemCount: " + getCount() + " ; adapter: " + getAdapter().getCount());
            throw e;
        }
    }
}
