package com.belrazo.binder.ui.util;

/**
 * The size of the display in pixels.
 */
public class ScreenSize {
    public int width;
    public int height;
}
