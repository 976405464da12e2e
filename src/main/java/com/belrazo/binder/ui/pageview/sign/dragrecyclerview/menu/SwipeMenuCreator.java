package com.belrazo.binder.ui.pageview.sign.dragrecyclerview.menu;

/**
 * Fills the menu of a swiped row.
 */
public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu menu);
}
