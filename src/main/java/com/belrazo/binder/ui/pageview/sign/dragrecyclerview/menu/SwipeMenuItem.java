package com.belrazo.binder.ui.pageview.sign.dragrecyclerview.menu;

import android.content.Context;
import android.graphics.Color;

/**
 * A button of the menu that a swiped row reveals.
 */
public class SwipeMenuItem {
    private final Context context;
    private int backgroundColor = Color.RED;
    private int width;
    private String title;
    private int titleSize = 16;
    private int titleColor = Color.WHITE;

    public SwipeMenuItem(Context context) {
        this.context = context;
        width = (int) (80 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The background, a color resource.
     */
    public void setBackground(int colorRes) {
        backgroundColor = context.getResources().getColor(colorRes);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The title size in sp.
     */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleColor() {
        return titleColor;
    }
}
