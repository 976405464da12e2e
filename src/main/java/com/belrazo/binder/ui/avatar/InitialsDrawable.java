/*
 * Drawable that paints a text label, such as initials, centered on a gray disc inside two
 * concentric colored rings. The constructors convert ring sizes from dp to pixels and build all
 * paints once. Draw recomputes the text size and position from the current bounds on every call,
 * so the text follows bounds changes. The disc radius, in contrast, is fixed from the canvas size
 * at the first draw. Alpha and color filter apply to the text and disc paints only, leaving the
 * rings unchanged.
 */
package com.belrazo.binder.ui.avatar;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.SdkDelegate;

public class InitialsDrawable extends Drawable {
    private String text;
    /**
     * Percentage of the bounds height used as text size; values outside 0 to 100 are replaced with
     * 33 on the next draw.
     */
    private int textSizePercent;
    // text paint and backing circle paint
    private Paint textPaint, circlePaint;

    private String fallbackText;
    /**
     * Zero until the first draw, then half of the canvas's shorter side, e.g. 40 for an 80x96
     * canvas; later draws reuse it even if the canvas size changes.
     */
    private int radius;

    // text position
    private float textX;
    private float textY;

    private float borderWidth;
    private float borderMargin;
    private Paint outerBorderPaint;
    private Paint innerBorderPaint;

    public InitialsDrawable(String text, int borderOuterSize, int outerBorderColor, int borderInnerSize, int innerBorderColor) {
        // Defaults: text height one third of the bounds height, and "-" as fallback text.
        this(text, 33, "-", borderOuterSize, outerBorderColor, borderInnerSize, innerBorderColor);
    }

    public InitialsDrawable(String text, int fontSize, String fallbackText, int borderOuterSize, int outerBorderColor, int borderInnerSize, int innerBorderColor) {
        this.fallbackText = fallbackIfEmpty(fallbackText);
        this.text = TextUtils.isEmpty(text) ? this.fallbackText : text;
        this.textSizePercent = fontSize;

        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(Color.parseColor("white"));
        this.textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

        this.circlePaint = new Paint();
        this.circlePaint.setAntiAlias(true);
        this.circlePaint.setStyle(Paint.Style.FILL);
        this.circlePaint.setColor(SdkDelegate.getColor(android.R.color.darker_gray));

        this.borderWidth = (borderOuterSize * Resources.getSystem().getDisplayMetrics().density);
        this.borderMargin = (borderInnerSize * Resources.getSystem().getDisplayMetrics().density);

        this.outerBorderPaint = new Paint();
        this.outerBorderPaint.setDither(true);
        this.outerBorderPaint.setAntiAlias(true);
        this.outerBorderPaint.setColor(outerBorderColor);

        this.innerBorderPaint = new Paint();
        this.innerBorderPaint.setDither(true);
        this.innerBorderPaint.setAntiAlias(true);
        this.innerBorderPaint.setColor(innerBorderColor);
    }

    @Override
    public void draw(Canvas canvas) {
        updateTextPosition();

        if (radius <= 0) {
            radius = Math.min(canvas.getWidth(), canvas.getHeight()) / 2;
        }

        if (outerBorderPaint != null)
            canvas.drawCircle(radius, radius, radius, outerBorderPaint);

        if (innerBorderPaint != null)
            canvas.drawCircle(radius, radius, radius - borderWidth, innerBorderPaint);

        // The disc is inset by both ring widths, the same radii CircleTransform uses for its image
        // circle.
        canvas.drawCircle(radius, radius, radius - borderWidth - borderMargin, circlePaint);
        // Null or empty text was replaced by the fallback text at construction.
        if(!TextUtils.isEmpty(text))
            canvas.drawText(text, textX, textY, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        circlePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        textPaint.setColorFilter(filter);
        circlePaint.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private void updateTextPosition() {
        textPaint.setTextSize(computeTextSize());
        if(!TextUtils.isEmpty(text)) {
            textX = calculateTextX();
            textY = calculateTextY();
        }
    }

    private float calculateTextX() {
        float width = textPaint.measureText(text);
        // Left edge that centers the measured width: a 60 px wide label in 100 px wide bounds
        // starts at x = 20.
        return getBounds().width() / 2f - width / 2f;
    }

    private float calculateTextY() {
        // Baseline that centers the glyph box vertically; ascent is negative, so with ascent -22,
        // descent 6 and height 90 the baseline is 45 + 8 = 53.
        return getBounds().height() / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
    }

    private String fallbackIfEmpty(String fallbackText) {
        return TextUtils.isEmpty(fallbackText) ? "-" : fallbackText;
    }

    private float computeTextSize() {
        if(textSizePercent < 0 || textSizePercent > 100) textSizePercent = 33;
        // For bounds 90 px high at 33 percent the text size is 29.7 px.
        return (float) getBounds().height() * textSizePercent / 100f;
    }
}
