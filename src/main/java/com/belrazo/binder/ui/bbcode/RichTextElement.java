package com.belrazo.binder.ui.bbcode;

/**
 * A part of a formatted message that the user can tap: a link, a picture or a button.
 */
public class RichTextElement {
    public static final int TYPE_LINK = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_BUTTON = 3;

    private final int type;
    private final String text;
    private final String value;

    /**
     * @param value the link's address, the picture's address, or what the button sends.
     */
    public RichTextElement(int type, String text, String value) {
        this.type = type;
        this.text = text;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }
}
