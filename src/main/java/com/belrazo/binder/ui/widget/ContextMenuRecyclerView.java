package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

/**
 * A list whose rows open a context menu on a long press; the menu gets the row's position and id
 * as an AdapterView.AdapterContextMenuInfo.
 */
public class ContextMenuRecyclerView extends RecyclerView {
    private static final String TAG = "ContextMenuRecyclerView";

    private AdapterView.AdapterContextMenuInfo contextMenuInfo;

    public ContextMenuRecyclerView(Context context) {
        super(context);
    }

    public ContextMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContextMenuRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return contextMenuInfo;
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        View row = findContainingItemView(originalView);
        if (row == null) {
            return false;
        }
        int position = getChildAdapterPosition(row);
        if (position == NO_POSITION) {
            return false;
        }
        contextMenuInfo = new AdapterView.AdapterContextMenuInfo(row, position, getAdapter().getItemId(position));
        return super.showContextMenuForChild(originalView);
    }
}
