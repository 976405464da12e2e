package com.belrazo.binder.ui.annotation.pageview.base;

/**
 * The style that drawers apply to the elements they create.
 */
public interface DrawerBase {
    void setStrokeColor(Integer color);

    void setStrokeWidth(float width);

    void setFillColor(Integer color);

    void setFontSize(float fontSize);
}
