package com.belrazo.sdk.appearance.model;

/**
 * The colours of the chat screens' navigation bar. -1 means the app's own colour.
 */
public class ChatAppearance {

    private int navBackgroundColor = -1;
    private int navForegroundColor = -1;

    public int getNavBackgroundColor() {
        return navBackgroundColor;
    }

    public void setNavBackgroundColor(int navBackgroundColor) {
        this.navBackgroundColor = navBackgroundColor;
    }

    public int getNavForegroundColor() {
        return navForegroundColor;
    }

    public void setNavForegroundColor(int navForegroundColor) {
        this.navForegroundColor = navForegroundColor;
    }
}
