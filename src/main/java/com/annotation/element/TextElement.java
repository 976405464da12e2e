package com.annotation.element;

import android.graphics.Typeface;
import android.text.TextPaint;

import com.belrazo.binder.ui.annotation.model.AnnotationManager;

public class TextElement extends BaseTextElement {
    @Override
    public void layoutText() {
        if (AnnotationManager.getInstance().getMode() == 2 || AnnotationManager.getInstance().getMode() == 4) {
            if (textPaint == null) {
                textPaint = new TextPaint();
            }
            int type = Typeface.NORMAL;
            if (isBold() && isItalic()) {
                type = Typeface.BOLD_ITALIC;
            } else if (isBold()) {
                type = Typeface.BOLD;
            } else if (isItalic()) {
                type = Typeface.ITALIC;
            }
            hasStroke = false;
            // Text color falls back to stroke color; when both are null the paint keeps its
            // previous color.
            Integer color = getTextColor();
            if (color == null)
                color = getStrokeColor();
            if (color != null)
                textPaint.setColor(color);
            color = getStrokeColor();
            if (color != null && getStrokeWidth() > 0) {
                hasStroke = true;
            }

            if (fontFamily != null && !fontFamily.equals("")) {
                Typeface base = Typeface.create(fontFamily, type);
                textPaint.setTypeface(base);
                textPaint.setFakeBoldText(isBold());
                float slant = isItalic() ? -0.25f : 0;
                textPaint.setTextSkewX(slant);
            } else {
                textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, type));
            }
            float fontSize = getFontSize();
            // The display size restarts from the font size on every layout, so earlier shrinking
            // does not accumulate.
            setDisplayFontSize(fontSize);
            textPaint.setTextSize(getDisplayFontSize());

            // shrink the font until the text fits into the width
            while (textPaint.measureText(text) >= width && getDisplayFontSize() - 2 > 0) {
                // Each pass drops the size by 2 until the text is narrower than width or the next
                // step would not leave a positive size; starting at
                // 20, text that still fills the width at 20 and 18 ends at 16.
                setDisplayFontSize(getDisplayFontSize() - 2);
                textPaint.setTextSize(getDisplayFontSize());
            }
            textPaint.setAntiAlias(true);

        } else {
            super.layoutText();
        }
    }

    @Override
    public int getType() {
        return 80;
    }
}
