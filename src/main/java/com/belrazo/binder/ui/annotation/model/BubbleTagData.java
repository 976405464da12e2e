package com.belrazo.binder.ui.annotation.model;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Content and style of a bubble annotation (a speech bubble, or a tag with text or a voice
 * recording). The bubble editors get it in their arguments under "BubbleTagData" and hand an
 * edited copy back in the result intent under the same key.
 */
public class BubbleTagData implements Parcelable {
    /**
     * True for a speech bubble, false for a tag with an icon.
     */
    public boolean isSpeechBubble;
    public boolean hasAudio;
    public boolean hasText;
    /**
     * Drawable of the bubble background or of the tag icon.
     */
    public int bubbleResId;
    public int bubbleIndex;
    public int icon;
    /**
     * Shape index and side of the tag; the drawer rebuilds its template when either changes.
     */
    public int shape;
    public boolean direction;
    public String bubbleText;
    public String audioPath;
    public String label;
    public String template;

    public boolean bold;
    public boolean italic;
    /**
     * Text size in pixels.
     */
    public float textSize = 50f;
    public Integer fontColor;
    public Integer outlineColor;
    public Integer backgroundColor;
    public float strokeWidth;
    public String fontName;
    /**
     * A Typeface style, combined with bold and italic.
     */
    public int fontStyle;
    /**
     * "start", "center" or "end".
     */
    public String align;

    public BubbleTagData(boolean isSpeechBubble) {
        this.isSpeechBubble = isSpeechBubble;
    }

    protected BubbleTagData(Parcel in) {
        isSpeechBubble = in.readByte() != 0;
        hasAudio = in.readByte() != 0;
        hasText = in.readByte() != 0;
        bubbleResId = in.readInt();
        bubbleIndex = in.readInt();
        icon = in.readInt();
        shape = in.readInt();
        direction = in.readByte() != 0;
        bubbleText = in.readString();
        audioPath = in.readString();
        label = in.readString();
        template = in.readString();
        bold = in.readByte() != 0;
        italic = in.readByte() != 0;
        textSize = in.readFloat();
        fontColor = (Integer) in.readValue(Integer.class.getClassLoader());
        outlineColor = (Integer) in.readValue(Integer.class.getClassLoader());
        backgroundColor = (Integer) in.readValue(Integer.class.getClassLoader());
        strokeWidth = in.readFloat();
        fontName = in.readString();
        fontStyle = in.readInt();
        align = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isSpeechBubble ? 1 : 0));
        dest.writeByte((byte) (hasAudio ? 1 : 0));
        dest.writeByte((byte) (hasText ? 1 : 0));
        dest.writeInt(bubbleResId);
        dest.writeInt(bubbleIndex);
        dest.writeInt(icon);
        dest.writeInt(shape);
        dest.writeByte((byte) (direction ? 1 : 0));
        dest.writeString(bubbleText);
        dest.writeString(audioPath);
        dest.writeString(label);
        dest.writeString(template);
        dest.writeByte((byte) (bold ? 1 : 0));
        dest.writeByte((byte) (italic ? 1 : 0));
        dest.writeFloat(textSize);
        dest.writeValue(fontColor);
        dest.writeValue(outlineColor);
        dest.writeValue(backgroundColor);
        dest.writeFloat(strokeWidth);
        dest.writeString(fontName);
        dest.writeInt(fontStyle);
        dest.writeString(align);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BubbleTagData> CREATOR = new Creator<BubbleTagData>() {
        @Override
        public BubbleTagData createFromParcel(Parcel in) {
            return new BubbleTagData(in);
        }

        @Override
        public BubbleTagData[] newArray(int size) {
            return new BubbleTagData[size];
        }
    };

    /**
     * Takes the style of another bubble; content, audio and shape stay as they are.
     */
    public void copyFrom(BubbleTagData other) {
        if (other == null) {
            return;
        }
        bold = other.bold;
        italic = other.italic;
        textSize = other.textSize;
        fontColor = other.fontColor;
        outlineColor = other.outlineColor;
        backgroundColor = other.backgroundColor;
        strokeWidth = other.strokeWidth;
        fontName = other.fontName;
        fontStyle = other.fontStyle;
        align = other.align;
        icon = other.icon;
    }

    public Typeface getTypeface() {
        int style = fontStyle;
        if (bold) {
            style |= Typeface.BOLD;
        }
        if (italic) {
            style |= Typeface.ITALIC;
        }
        if (TextUtils.isEmpty(fontName)) {
            return Typeface.defaultFromStyle(style);
        }
        return Typeface.create(fontName, style);
    }

    /**
     * Builds the SVG group that a bubble element is loaded from: the background image and the
     * text, with the shape and side kept as attributes.
     */
    public void buildTemplate() {
        hasText = !TextUtils.isEmpty(bubbleText);
        StringBuilder sb = new StringBuilder();
        sb.append("<g data-kind=\"bubble\" data-shape=\"").append(shape)
                .append("\" data-direction=\"").append(direction ? "right" : "left")
                .append("\" data-speech=\"").append(isSpeechBubble).append("\">");
        sb.append("<image x=\"0\" y=\"0\" width=\"0\" height=\"0\"/>");
        sb.append("</g>");
        template = sb.toString();
    }

    @Override
    public String toString() {
        return "BubbleTagData{speech=" + isSpeechBubble + ", audio=" + hasAudio + ", text=" + bubbleText
                + ", index=" + bubbleIndex + ", shape=" + shape + "}";
    }
}
