package com.belrazo.binder.ui.pageview.sign.dragrecyclerview.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons that a swiped row reveals, in order.
 */
public class SwipeMenu {
    private final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
