package com.belrazo.binder.ui.annotation.model;

/**
 * Text style of the text and bubble tools: the drawers apply it to the elements they create.
 */
public class ShapeType {
    public String text;
    public Integer textColor;
    public Integer backgroundColor;
    public Integer borderColor;
    public float fontSize;
    public String fontFamily;
    /**
     * A Typeface style (NORMAL, BOLD, ITALIC or BOLD_ITALIC).
     */
    public int fontStyle;
    /**
     * Drawable id of the bubble icon, 0 for none.
     */
    public int icon;
}
