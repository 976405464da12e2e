package com.gavin.com.library.listener;

import android.view.View;

/**
 * Stand-in for StickyDecoration's PowerGroupListener, which no registry serves: names the group
 * of a list position and gives the view that heads it.
 */
public interface PowerGroupListener {
    String getGroupName(int position);

    View getGroupView(int position);
}
