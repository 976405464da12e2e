package com.belrazo.binder.ui.annotation.model;

/**
 * Style of the text element being edited, as the text style panel shows and changes it.
 */
public class TextTagData {
    public String fontName;
    public String fontFamily;
    public boolean bold;
    public boolean italic;
    public Integer strokeColor;
    public Integer fontColor;
    public float fontSize;
}
